// Stand-in for Google Analytics (not available here): HitBuilders, builders of hit parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	private HitBuilders() {
	}

	/** A screen view hit; custom dimension n goes in as key "&cdn". */
	public static class AppViewBuilder {

		private final Map<String, String> params = new HashMap<String, String>();

		public AppViewBuilder() {
			params.put("&t", "screenview");
		}

		public AppViewBuilder setCustomDimension(int index, String dimension) {
			params.put("&cd" + index, dimension);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}
}
