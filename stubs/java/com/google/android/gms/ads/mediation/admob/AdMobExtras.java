// Stand-in for Google Mobile Ads (not available here): AdMobExtras, key/value extras for the AdMob network.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {

	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}

	@Override
	public String toString() {
		return "AdMobExtras" + extras;
	}
}
