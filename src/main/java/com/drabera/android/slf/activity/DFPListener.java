/*
 * Logs each failed load of the banner it listens to as a warning, naming the fragment and the
 * error code.
 */
package com.drabera.android.slf.activity;

import com.google.android.gms.ads.AdListener;
import com.drabera.android.slf.util.Debug;

/** Listens to the game details' DFP banner. */
public class DFPListener extends AdListener {

	private final GameDetailsFragment fragment;

	public DFPListener(GameDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Debug.w("DFP banner of " + fragment + " failed to load: " + errorCode);
	}
}
