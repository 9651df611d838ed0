package com.drabera.android.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

// Replaces Robolectric's fake TabHost.TabSpec shadow so the real indicator/content code runs.
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
