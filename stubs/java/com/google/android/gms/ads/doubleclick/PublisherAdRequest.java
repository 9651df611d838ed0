// Stand-in for Google Mobile Ads (not available here): PublisherAdRequest, a DFP ad request
// that can carry extras for the ad networks.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublisherAdRequest {

	private final List<NetworkExtras> networkExtras;

	private PublisherAdRequest(List<NetworkExtras> networkExtras) {
		this.networkExtras = Collections.unmodifiableList(networkExtras);
	}

	@Override
	public String toString() {
		return "PublisherAdRequest" + networkExtras;
	}

	public static class Builder {

		private final List<NetworkExtras> networkExtras = new ArrayList<NetworkExtras>();

		public Builder addNetworkExtras(NetworkExtras extras) {
			networkExtras.add(extras);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(new ArrayList<NetworkExtras>(networkExtras));
		}
	}
}
