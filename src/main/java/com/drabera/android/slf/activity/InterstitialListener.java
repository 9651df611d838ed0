/*
 * Forwards a loaded interstitial to the results fragment, together with the flag fixed at
 * construction.
 */
package com.drabera.android.slf.activity;

import com.google.android.gms.ads.AdListener;

public class InterstitialListener extends AdListener {

	private final GameResultsFragment fragment;
	private final boolean dfp;

	public InterstitialListener(GameResultsFragment fragment, boolean dfp) {
		this.fragment = fragment;
		this.dfp = dfp;
	}

	@Override
	public void onAdLoaded() {
		fragment.handleInterstitialLoaded(dfp);
	}
}
