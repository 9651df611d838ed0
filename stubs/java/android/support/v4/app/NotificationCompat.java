// Stand-in for android.support.v4.app.NotificationCompat (support-v4 r7's has no channel constructor
// and no build()): replaces r7's class on the classpath. Its Builder builds a real android.app.Notification
// through android.app.Notification.Builder, with the channel id on API 26+.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

	private NotificationCompat() {
	}

	public static class Builder {

		private final Notification.Builder builder;

		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		@SuppressWarnings("deprecation")
		public Builder(Context context, String channelId) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				builder = new Notification.Builder(context, channelId);
			else
				builder = new Notification.Builder(context);
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setWhen(long when) {
			builder.setWhen(when);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/**
		 * Needs API 16 for Notification.Builder.build(); the support library also builds below it.
		 */
		public Notification build() {
			return builder.build();
		}
	}
}
