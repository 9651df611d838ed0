/*
 * Holds process-wide state for the app. onCreate stores the application instance for the static
 * context getters and, on Android O and later, creates the notification channel the push service
 * posts on. Static fields pass the main tab activity, the splash activity, a progress bar and a
 * splash-shown flag between screens through plain setters and getters, so a reader sees null or
 * false until some screen has set them. Analytics trackers are built lazily, one per tracker name,
 * and cached.
 */
package com.drabera.android.slf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.drabera.android.SuperLig;
import com.drabera.android.es.R;

import java.util.HashMap;
import java.util.Map;

public class SlfApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private static SlfApplication instance;
	private static SuperLig mainActivity;
	private static Activity splashActivity;
	private static ProgressBar progressBar;
	private static boolean splashShown;

	private final Map<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// This must run before any static getter is used: until then getAppContext returns null
		// and getTheBaseContext throws a NullPointerException.
		instance = this;
		// the channel that GCMIntentService posts its notifications on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("9999", getString(R.string.full_app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static Context getAppContext() {
		return instance;
	}

	public static Context getTheBaseContext() {
		return instance.getBaseContext();
	}

	/**
	 * Synchronized so that two threads asking for the same name can't both build a tracker. The
	 * first call builds one from the configured tracking id, and later calls return the cached
	 * one.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
		}
		return trackers.get(trackerId);
	}

	public static SuperLig getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(SuperLig activity) {
		mainActivity = activity;
	}

	public static void setSplashActivity(Activity activity) {
		splashActivity = activity;
	}

	public static ProgressBar getProgressBar() {
		return progressBar;
	}

	public static void setProgressBar(ProgressBar bar) {
		progressBar = bar;
	}

	public static boolean isSplashShown() {
		return splashShown;
	}

	public static void setSplashShown(boolean shown) {
		splashShown = shown;
	}
}
