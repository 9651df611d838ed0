// Stand-in for Google Mobile Ads (not available here): InterstitialAd, a full screen ad.
// The stand-in ad service never fills: loadAd calls back nothing and isLoaded() stays false,
// so callers go on at once without showing an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Kept for the caller; the stand-in never has anything to report to it. */
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Skips the SDK's IllegalStateException for an unset unit id.
	 */
	public void loadAd(AdRequest request) {
		Log.d("InterstitialAd", "interstitial request for " + adUnitId + ": no fill");
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Log.w("InterstitialAd", "show() without a loaded interstitial " + adUnitId + ": nothing shown");
	}
}
