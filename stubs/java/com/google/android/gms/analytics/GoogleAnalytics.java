// Stand-in for Google Analytics (not available here): GoogleAnalytics, the source of trackers.
// Its trackers send nothing anywhere; they keep the last screen name and hit and log them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
