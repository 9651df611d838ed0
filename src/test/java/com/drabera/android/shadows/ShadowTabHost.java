package com.drabera.android.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

// Replaces Robolectric's fake TabHost shadow so real tabs start their activities.
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
