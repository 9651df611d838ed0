// Stand-in for the Google Cloud Messaging client library (not available here): GCMRegistrar.
// The registration id lives in the app's SharedPreferences; register() reaches no server: it only
// starts the c2dm REGISTER intent (aimed at com.google.android.gsf), which nothing here answers.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {

	static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	static final String GSF_PACKAGE = "com.google.android.gsf";
	static final String EXTRA_SENDER = "sender";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra(EXTRA_SENDER, TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	static void clearRegistrationId(Context context) {
		preferences(context).edit().remove(KEY_REG_ID).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
