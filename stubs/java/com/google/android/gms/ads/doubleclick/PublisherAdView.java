// Stand-in for Google Mobile Ads (not available here): PublisherAdView, a DFP banner view.
// The stand-in ad service never fills, so the banner stays an empty frame and its listener is not called.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class PublisherAdView extends FrameLayout {

	private String adUnitId;
	private AdListener adListener;
	private AdSize[] adSizes;

	public PublisherAdView(Context context) {
		super(context);
	}

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Kept for the caller; the stand-in never has anything to report to it. */
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	/**
	 * Skips the SDK's IllegalStateException when sizes or unit id are unset.
	 */
	public void loadAd(PublisherAdRequest request) {
		Log.d("PublisherAdView", "banner request for " + adUnitId + " " + Arrays.toString(adSizes) + " " + request + ": no fill");
	}
}
