/*
 * Logs through android.util.Log under one fixed tag, at debug, warning and error levels, with or
 * without a throwable. String.valueOf turns a null message into the text "null" before it reaches
 * Log.
 */
package com.drabera.android.slf.util;

import android.util.Log;

public class Debug {

	private static final String TAG = "slf";

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void d(String message, Throwable t) {
		Log.d(TAG, String.valueOf(message), t);
	}

	public static void w(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	public static void w(String message, Throwable t) {
		Log.w(TAG, String.valueOf(message), t);
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void e(String message, Throwable t) {
		Log.e(TAG, String.valueOf(message), t);
	}
}
