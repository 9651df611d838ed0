package com.drabera.android.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

// Replaces Robolectric's fake ActivityGroup shadow so the real LocalActivityManager code runs.
@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowActivity {
}
