package com.drabera.android.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

// Robolectric's ShadowActivity fakes getParent() (null in a tab); a tab's activity has its TabActivity as parent.
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		// Returns the real mParent, so a tab's startActivity goes through its TabActivity, where
		// the tests look for started intents.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
