// Stand-in for Google Analytics (not available here): Tracker. Nothing leaves the device:
// it keeps the last screen name and the last hit (for tests) and logs them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private static final String TAG = "Tracker";

	private final String trackingId;
	private volatile String screenName;
	private volatile Map<String, String> lastHit;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
		Log.d(TAG, trackingId + " screen: " + screenName);
	}

	public void send(Map<String, String> hit) {
		lastHit = Collections.unmodifiableMap(new HashMap<String, String>(hit));
		Log.d(TAG, trackingId + " hit on '" + screenName + "': " + lastHit);
	}

	public String getScreenName() {
		return screenName;
	}

	/** The last hit sent, or null before the first one. */
	public Map<String, String> getLastHit() {
		return lastHit;
	}
}
