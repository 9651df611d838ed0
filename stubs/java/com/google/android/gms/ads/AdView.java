// Stand-in for Google Mobile Ads (not available here): AdView, a banner view inflated from the layouts.
// The stand-in ad service never fills, so the banner stays an empty frame.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Skips the SDK's IllegalStateException when ad size or unit id is unset.
	 */
	public void loadAd(AdRequest request) {
		Log.d("AdView", "banner request: no fill");
	}
}
