package com.drabera.android.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

// Replaces Robolectric's fake TabActivity shadow so getTabHost() is the real, attached TabHost.
@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
