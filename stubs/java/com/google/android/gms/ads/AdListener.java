// Stand-in for Google Mobile Ads (not available here): AdListener, the callbacks of an ad.
// Every callback does nothing by default; subclasses override the ones they need.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
