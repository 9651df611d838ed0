package com.drabera.android.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// No SDK sandbox under Robolectric (SDK 34+): the real check NPEs on a null system context when a tab starts its activity.
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Every intent counts as an ordinary activity intent, so starting a tab's activity takes
		// the normal path.
		return false;
	}
}
