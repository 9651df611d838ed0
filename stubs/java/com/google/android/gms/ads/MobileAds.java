// Stand-in for Google Mobile Ads (not available here): MobileAds, the start of the ad service.
// There is no ad server: initialization only notes the app id in the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

	private MobileAds() {
	}

	public static void initialize(Context context, String appId) {
		Log.d("MobileAds", "stand-in ad service started for " + appId + " (ads never fill)");
	}
}
