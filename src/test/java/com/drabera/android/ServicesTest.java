/*
 * Runs the app under Robolectric against a LeagueBackend that each test starts and stops in a
 * finally block. It covers first-start preferences and cache cleanup, interstitial placement
 * rules, push notifications, push registration and the stored locale. Push intents reach
 * GCMIntentService through deliver. Outcomes are read from the backend's tokens, ShadowLog lines
 * under the slf tag, the notification manager's shadow and the views, with AppDriver.waitUntil
 * polling for asynchronous results. InterstitialManager and ContentService are shared singletons,
 * so state left by one test is visible to the next.
 */
package com.drabera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TableLayout;

import backend.LeagueBackend;

import com.drabera.android.es.R;
import com.drabera.android.slf.activity.GameDetailsFragment;
import com.drabera.android.slf.activity.NewsActivity;
import com.drabera.android.slf.activity.WeeksActivity;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.InterstitialManager;
import com.drabera.android.slf.util.Settings;
import com.drabera.android.slf.util.Util;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

/** Push messages and registration, interstitial rules, preferences and locale. Util's preferences load once per
 *  JVM, so the first-start test must run first: methods run in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServicesTest {

	/**
	 * Shared prefix of the push intent actions; RECEIVE, REGISTER and REGISTRATION are appended to
	 * it.
	 */
	private static final String C2DM = "com.google.android.c2dm.intent.";

	@Test
	public void firstStartWritesPreferencesWithAClientIdSentInChecksAndCleansTheCacheOnce() throws Exception {
		LeagueBackend backend = AppDriver.startBackend();
		try {
			File home = RuntimeEnvironment.getApplication().getFilesDir();
			File prefs = new File(home, "prefs/preferences.properties"), old = new File(home, "app_cache/old");
			assertFalse(prefs.exists());
			old.getParentFile().mkdirs();
			old.createNewFile();
			AppDriver.launch();
			assertFalse(old.exists());
			String id = load(prefs).getProperty("client.id");
			assertNotNull(id);
			assertEquals("true", load(prefs).getProperty("board.messages"));
			AppDriver.waitUntil(() -> logged("/check/_3.0.7/_" + id + "/es/"));

			old.getParentFile().mkdirs();
			old.createNewFile();
			// Clearing the log means the next wait can only succeed on a check sent by the second
			// launch, not on the line left by the first.
			ShadowLog.clear();
			AppDriver.launch();
			assertTrue(old.exists());
			assertEquals(id, load(prefs).getProperty("client.id"));
			AppDriver.waitUntil(() -> logged("/check/_3.0.7/_" + id + "/es/"));
		} finally {
			backend.stop();
		}
	}

	@Test
	public void interstitialShowsOnlyForAnOnPlacementOutsideTheIntervalWithALoadedAd() throws Exception {
		LeagueBackend backend = AppDriver.startBackend();
		try {
			// interval 60 s; placements: forward to details off, back from them on
			AppDriver.edit("leagues/es/interstitial_config_android.properties", "60,1|1", "60,0|1");
			SuperLig main = AppDriver.launch();
			WeeksActivity week = (WeeksActivity) main.getLocalActivityManager().getCurrentActivity();
			InterstitialManager manager = InterstitialManager.getInstance();
			String details = GameDetailsFragment.class.getSimpleName();
			// Placements are looked up by the screen's simple class name. GameDetailsFragment has
			// both a forward and a back placement, while a name with none, such as NewsActivity,
			// yields -1 in both directions.
			assertEquals(InterstitialManager.FWD_GAME_RESULTS_TO_GAME_DETAILS, manager.findInterstitialIdByForwardAction(details));
			assertEquals(InterstitialManager.BACK_GAME_DETAILS_TO_GAME_RESULTS, manager.findInterstitialIdByBackAction(details));
			assertEquals(-1, manager.findInterstitialIdByForwardAction("NewsActivity"));
			assertEquals(-1, manager.findInterstitialIdByBackAction("NewsActivity"));

			// no ad loaded (the stand-in never fills): back, though on, goes on at once
			openAndGoBack(week);
			AppDriver.waitUntil(() -> !showsDetails(week));
			// a loaded ad: placements that are off go on at once
			FilledAd ad = fill(manager);
			final boolean[] closed = {false};
			// The lookup above gave -1 for NewsActivity, so there is no placement to honour and
			// the callback runs before showAd returns, even with a loaded ad.
			manager.showAd(manager.findInterstitialIdByForwardAction("NewsActivity"), () -> closed[0] = true, "x");
			assertTrue(closed[0]);
			// back is on: the ad shows and the results wait for its close
			openAndGoBack(week);
			AppDriver.waitUntil(() -> ad.shows == 1);
			assertTrue(showsDetails(week));
			// The close is signalled by hand, because FilledAd.show only counts and never reports
			// a close.
			manager.onAdClosed();
			AppDriver.waitUntil(() -> !showsDetails(week));
			// the last ad closed within the interval: back goes on at once, no ad
			FilledAd ad2 = fill(manager);
			openAndGoBack(week);
			AppDriver.waitUntil(() -> !showsDetails(week));
			assertEquals(0, ad2.shows);
		} finally {
			backend.stop();
		}
	}

	@Test
	public void pushMessagePostsANotificationOnItsChannelOpeningTheNewsOfItsGuidOnce() throws Exception {
		LeagueBackend backend = AppDriver.startBackend();
		try {
			AppDriver.newProcess(); // woken by the push
			// The ticker becomes the notification title, Alert becomes its text, and ng is the
			// guid later passed to the news page as id.
			deliver(new Intent(C2DM + "RECEIVE").putExtra("data.ticker", "Gol del Madrid")
					.putExtra("data.Alert", "R. Madrid 2 - 1 Barcelona").putExtra("data.ng", "n42"));
			Application app = RuntimeEnvironment.getApplication();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			AppDriver.waitUntil(() -> shadowOf(nm).size() == 1);
			Notification n = shadowOf(nm).getNotification(1);
			assertEquals("9999", n.getChannelId());
			assertNotNull(nm.getNotificationChannel("9999"));
			assertEquals("Gol del Madrid", n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("R. Madrid 2 - 1 Barcelona", n.extras.getString(Notification.EXTRA_TEXT));
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

			// the user taps it: the news tab opens on the guid, once
			SuperLig main = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class, open).setup().get());
			assertEquals("news", main.getTabHost().getCurrentTabTag());
			NewsActivity news = (NewsActivity) main.getLocalActivityManager().getCurrentActivity();
			WebView browser = (WebView) news.findViewById(R.id.newsBrowser);
			// The guid from the push shows up as the id parameter of the first news page load.
			AppDriver.waitUntil(() -> String.valueOf(shadowOf(browser).getLastLoadedUrl()).endsWith("ol=es&id=n42"));
			// A refresh loads the page without the id, so the guid is used for one load only.
			news.onRefresh();
			assertTrue(shadowOf(browser).getLastLoadedUrl().endsWith("ol=es"));
		} finally {
			backend.stop();
		}
	}

	@Test
	public void registrationSendsTheTokenToTheBackendUnregistrationDropsItAndAnErrorIsLogged() throws Exception {
		LeagueBackend backend = AppDriver.startBackend();
		try {
			Application app = RuntimeEnvironment.getApplication();
			AppDriver.launch();
			// With no registration id stored, launch starts a REGISTER service intent whose sender
			// comes from the gcmSenderId resource.
			Intent register = shadowOf(app).getNextStartedService();
			assertEquals(C2DM + "REGISTER", register.getAction());
			assertEquals(app.getString(R.string.gcmSenderId), register.getStringExtra("sender"));

			// The token's colon is URL-encoded as %3A in the signup request, while the backend
			// stores the decoded value.
			deliver(new Intent(C2DM + "REGISTRATION").putExtra("registration_id", "APA91:b-x_1"));
			AppDriver.waitUntil(() -> logged("/apns/signup.jsp?t=APA91%3Ab-x_1&l=es&ur=0"));
			assertEquals(Collections.singleton("APA91:b-x_1"), backend.getTokens());
			AppDriver.launch(); // an id is stored: no new registration
			assertNull(shadowOf(app).getNextStartedService());

			// An unregistered extra holding the package name leads to the token being dropped,
			// leaving the backend's set empty.
			deliver(new Intent(C2DM + "REGISTRATION").putExtra("unregistered", app.getPackageName()));
			AppDriver.waitUntil(() -> backend.getTokens().isEmpty());
			deliver(new Intent(C2DM + "REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
			AppDriver.waitUntil(() -> logged("GCM error ::: SERVICE_NOT_AVAILABLE"));
		} finally {
			backend.stop();
		}
	}

	@Test
	public void storedLocaleIsAppliedByTheSplashAndSuperLigAndChoosesTheBoardMessages() throws Exception {
		LeagueBackend backend = AppDriver.startBackend();
		try {
			Util.setPrefBool("use.system.locale", false); // the system's is en
			Util.setPrefLocale("locale.preference", new Locale("es"));
			SplashActivity splash = AppDriver.splash();
			assertEquals("es", Settings.getLocale().getLanguage());
			// Switching the shared configuration to US between the splash and SuperLig checks that
			// SuperLig applies the stored locale again instead of keeping the system's.
			Resources res = RuntimeEnvironment.getApplication().getResources();
			Configuration conf = res.getConfiguration();
			conf.locale = Locale.US;
			res.updateConfiguration(conf, res.getDisplayMetrics());
			AppDriver.follow(splash);
			assertEquals("es", Settings.getLocale().getLanguage());
			// Board messages load in the background; the first must be the Spanish text, showing
			// that the stored locale also picks the message set.
			AppDriver.waitUntil(() -> !ContentService.getInstance().getBoardMessages().isEmpty());
			assertEquals("Bienvenido a la Liga 2026-2027", ContentService.getInstance().getBoardMessages().get(0));
		} finally {
			backend.stop();
		}
	}

	/** Hands an intent to the GCM service the way the system does: onStartCommand, then its worker thread. */
	private static void deliver(Intent intent) {
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Matches a substring of any message under the slf tag. ShadowLog keeps lines until cleared,
	 * so lines from earlier steps still match.
	 */
	private static boolean logged(String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("slf")) {
			if (item.msg.contains(part)) return true;
		}
		return false;
	}

	/**
	 * The preferences file is stored as XML, so loadFromXML is used; a plain-format file would
	 * fail with InvalidPropertiesFormatException. Each call rereads the file from disk.
	 */
	private static Properties load(File file) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.loadFromXML(in);
		}
		return p;
	}

	/** Taps the first game (its details open at once) and presses back. */
	private static void openAndGoBack(WeeksActivity week) {
		AppDriver.waitUntil(() -> AppDriver.gameRows(week).size() == 4);
		((TableLayout) week.findViewById(R.id.weekResultsTable)).getChildAt(0).performClick();
		AppDriver.waitUntil(() -> showsDetails(week));
		week.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean showsDetails(WeeksActivity week) {
		return week.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof GameDetailsFragment;
	}

	/** Puts a filled ad in the manager, as if the ad SDK had loaded one. */
	private static FilledAd fill(InterstitialManager manager) throws Exception {
		FilledAd ad = new FilledAd();
		// The private interstitial field is swapped by reflection. Each call replaces the previous
		// ad, so show counts are kept per FilledAd.
		Field f = InterstitialManager.class.getDeclaredField("interstitial");
		f.setAccessible(true);
		f.set(manager, ad);
		return ad;
	}

	/**
	 * An ad built with a null context that reports itself loaded and counts show calls. It never
	 * reports a close, so tests call onAdClosed themselves.
	 */
	private static class FilledAd extends InterstitialAd {
		volatile int shows;

		FilledAd() {
			super(null);
		}

		@Override
		public boolean isLoaded() {
			return true;
		}

		@Override
		public void show() {
			shows++;
		}
	}
}
