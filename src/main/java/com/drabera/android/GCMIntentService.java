/*
 * Receives cloud push messages, turns each one into a status-bar notification that opens
 * SplashActivity, and passes registration tokens to ContentService. onMessage flattens the intent
 * extras into a map and reads the ticker, Alert and ng entries from it. It stores ng as the news
 * item to open first, then posts a single notification. SuperLig starts the registration whose
 * result arrives in onRegistered.
 */
package com.drabera.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.drabera.android.es.R;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;
import com.drabera.android.slf.util.Settings;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(Settings.getGCMSenderId());
	}

	@Override
	protected void onError(Context context, String errorId) {
		Debug.e("GCM error ::: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Map<String, String> params = new HashMap<String, String>();
		// Strip the "data." prefix from the extras keys
		for (String key : intent.getExtras().keySet()) {
			String value = intent.getExtras().getString(key);
			Debug.d("key:" + key + " value: " + value);
			// For example, the extra data.Alert becomes Alert. The 5 is the length of the data.
			// prefix, and keys without that prefix are kept as they are.
			if (key.startsWith("data.")) key = key.substring(5);
			params.put(key, value);
		}

		// If the key is missing, the string concatenation produces the text null rather than a
		// null reference.
		String title = "" + params.get("ticker");
		long when = System.currentTimeMillis();
		String noteText = "" + params.get("Alert");
		// The ng value is kept so the news tab can open that item first; SuperLig selects the news
		// tab whenever this value is set.
		if (params.get("ng") != null) {
			ContentService.getInstance().setInitialNewsGuid(params.get("ng"));
		}

		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.setComponent(ComponentName.unflattenFromString(context.getPackageName() + "/" + SplashActivity.class.getName()));
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		NotificationCompat.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder = new NotificationCompat.Builder(context, "9999");
		else
			builder = new NotificationCompat.Builder(context);

		builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.icon).setWhen(when)
				.setContentTitle(title)
				.setContentText(noteText);
		Notification notification = builder.build();

		notification.defaults = Notification.DEFAULT_ALL;
		// Because this runs after build, it replaces any flags the builder set, and the
		// notification dismisses itself when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// A fixed id means each new message replaces the previous notification instead of adding
		// another one.
		int NOTIFY_ME_ID = 1;
		mNotificationManager.notify(NOTIFY_ME_ID, notification);

	}

	@Override
	protected void onRegistered(Context context, String registration) {
		ContentService.getInstance().registerToken(registration);
	}

	@Override
	protected void onUnregistered(Context context, String registration) {
		ContentService.getInstance().unregisterToken(registration);
	}

}
