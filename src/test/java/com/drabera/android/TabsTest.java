/*
 * Drives the standings, top scorers, news and about tabs of SuperLig with a LeagueBackend started
 * before and stopped after each test. Data changes are made by rewriting the backend's files with
 * AppDriver.edit. AppDriver.retab re-enters a tab so it checks again, and setRefreshSeconds
 * shortens the refresh timers. Leaving a tab with back returns to the tab at index 2.
 */
package com.drabera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TableLayout;
import android.widget.TextView;

import backend.LeagueBackend;

import com.drabera.android.es.R;
import com.drabera.android.slf.activity.NewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The standings, top scorers, news and about tabs, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * Backend file paths that AppDriver.edit rewrites for the standings and top scorers data.
	 */
	private static final String PT = "leagues/data/es/2026-2027/puandurumu";
	private static final String TS = "leagues/topscorers/es/2026-2027";
	/**
	 * The exact page address the news tab must load, both at start and on pull-to-refresh.
	 */
	private static final String NEWS = "http://localhost:18080/news/news.html?a=t&ol=es";
	private LeagueBackend backend;
	private SuperLig main;

	@Before
	public void start() throws Exception {
		backend = AppDriver.startBackend();
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void standingsShowTheTableFollowNewVersionsAndStopPollingOnceFinal() throws Exception {
		// The season label is changed in the league config only, so the header check below shows
		// the label comes from the config.
		AppDriver.edit("leagues_config.properties", "current_season=2026-2027", "current_season=2026/27");
		backend.setRefreshSeconds(1); // the point table timer's period once the first check has answered
		main = AppDriver.launch();
		final Activity standings = AppDriver.tab(main, "standings");
		final TableLayout table = (TableLayout) standings.findViewById(R.id.pointTableLayout);
		// Eight rows, one per team, appear once the background load finishes.
		AppDriver.waitUntil(() -> table.getChildCount() == 8);
		assertEquals("2026/27", text(standings, R.id.pointTableHeaderforSeason));
		assertEquals(Arrays.asList("1. Real Madrid CF 3 2 1 0 7 4 3 7", "2. FC Barcelona 3 2 0 1 5 3 2 6",
				"3. Atletico de Madrid 2 1 1 0 4 2 2 4", "4. Real Sociedad 2 1 0 1 3 3 0 3", "5. Sevilla FC 2 1 0 1 1 2 -1 3",
				"6. Athletic Club 2 0 1 1 1 2 -1 1", "7. Real Betis Balompie 2 0 1 1 2 4 -2 1", "8. Valencia CF 2 0 0 2 2 5 -3 0"),
				AppDriver.rows(table));
		// Expected RGB background per rank; the check below ORs in full alpha because
		// ColorDrawable.getColor returns ARGB.
		int[] backgrounds = { 0x1E6B2F, 0x1E6B2F, 0x1E6B2F, 0x1E6B2F, 0x1F4E8C, 0x1F4E8C, 0x3A1010, 0x4E1A1A };
		for (int i = 0; i < 8; i++) {
			View row = table.getChildAt(i);
			assertEquals(0xFF000000 | backgrounds[i], ((ColorDrawable) row.getBackground()).getColor());
			// Only the third row's name cell has a text color other than white.
			assertEquals(i == 2 ? 0xFFFFD600 : Color.WHITE, ((TextView) ((ViewGroup) row).getChildAt(2)).getCurrentTextColor());
		}

		// The version is raised along with the points so the change is served as a new version of
		// the table.
		AppDriver.edit(PT, "version=\"3\"", "version=\"4\"");
		AppDriver.edit(PT, "p=\"7\"", "p=\"9\"");
		AppDriver.retab(main, "standings");
		AppDriver.waitUntil(() -> AppDriver.rows(table).get(0).endsWith(" 9"));

		// The table is marked final in the same version bump. No retab follows, so the one-second
		// timer alone must bring the 10.
		AppDriver.edit(PT, "version=\"4\" final=\"false\"", "version=\"5\" final=\"true\"");
		AppDriver.edit(PT, "p=\"9\"", "p=\"10\"");
		AppDriver.waitUntil(() -> AppDriver.rows(table).get(0).endsWith(" 10"));
		// final: the timer has stopped, so a later version no longer comes
		AppDriver.edit(PT, "version=\"5\"", "version=\"6\"");
		AppDriver.edit(PT, "p=\"10\"", "p=\"11\"");
		// 2.5 seconds of real time covers more than two timer periods, enough for a still-running
		// timer to have fetched version 6.
		long end = System.currentTimeMillis() + 2500;
		AppDriver.waitUntil(() -> System.currentTimeMillis() > end);
		assertTrue(AppDriver.rows(table).get(0).endsWith(" 10"));

		standings.onBackPressed();
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test
	public void topScorersFollowNewVersionsAndAboutShowsNameAndVersion() throws Exception {
		main = AppDriver.launch();
		final Activity scorers = AppDriver.tab(main, "topscorers");
		final TableLayout table = (TableLayout) scorers.findViewById(R.id.topScorersTable);
		// Five scorer rows appear once the load finishes.
		AppDriver.waitUntil(() -> table.getChildCount() == 5);
		assertEquals(Arrays.asList("1. Mbappe Real Madrid CF 4", "2. Lewandowski FC Barcelona 3",
				"3. Griezmann Atletico de Madrid 3", "4. Oyarzabal Real Sociedad 2", "5. Yamal FC Barcelona 2"), AppDriver.rows(table));
		for (int i = 0; i < 5; i++) {
			// The player's name sits two levels down: the first child of the row, then its second
			// child.
			TextView name = (TextView) ((ViewGroup) ((ViewGroup) table.getChildAt(i)).getChildAt(0)).getChildAt(1);
			assertEquals(i == 2 ? 0xFFFFD600 : Color.WHITE, name.getCurrentTextColor());
		}

		AppDriver.edit(TS, "version=\"2\"", "version=\"3\"");
		// Version and count change together, as for the standings.
		AppDriver.edit(TS, "count=\"4\"", "count=\"5\"");
		AppDriver.retab(main, "topscorers");
		AppDriver.waitUntil(() -> AppDriver.rows(table).get(0).equals("1. Mbappe Real Madrid CF 5"));
		scorers.onBackPressed();
		assertEquals(2, main.getTabHost().getCurrentTab());

		Activity info = AppDriver.tab(main, "info");
		assertEquals("Liga Española - Resultados", text(info, R.id.txtAppName));
		assertEquals("3.0.7", text(info, R.id.txtAppVersion));
		info.onBackPressed();
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test
	public void withoutTheBackendTheTopScorersTabSaysNoConnection() {
		main = AppDriver.launch();
		// The backend stops after launch, so only the tab's own request fails and raises the
		// dialog.
		backend.stop();
		Activity scorers = AppDriver.tab(main, "topscorers");
		AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(scorers.getString(R.string.no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void newsLoadsTheLeaguePageKeepsItsOwnLinksAndHandsOthersOn() {
		main = AppDriver.launch();
		final NewsActivity news = (NewsActivity) AppDriver.tab(main, "news");
		final WebView browser = (WebView) news.findViewById(R.id.newsBrowser);
		AppDriver.waitUntil(() -> NEWS.equals(shadowOf(browser).getLastLoadedUrl()));
		// The progress bar stays visible until the page reports js:loaded.
		assertEquals(View.VISIBLE, news.getProgressBar().getVisibility());
		WebViewClient client = shadowOf(browser).getWebViewClient();
		// js: URLs are signals from the page; the client consumes them, returning true, instead of
		// loading them.
		assertTrue(client.shouldOverrideUrlLoading(browser, "js:loaded"));
		AppDriver.waitUntil(() -> news.getProgressBar().getVisibility() == View.GONE);

		// A mailto link becomes an ACTION_SEND intent with the address in EXTRA_EMAIL, started
		// from the SuperLig activity.
		assertTrue(client.shouldOverrideUrlLoading(browser, "mailto:news@example.com"));
		Intent mail = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Arrays.asList("news@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		// Links off the news host open outside the app as ACTION_VIEW with the URL as data,
		// whether they are web or market links.
		for (String url : new String[] { "http://example.com/a.html", "market://details?id=x" }) {
			assertTrue(client.shouldOverrideUrlLoading(browser, url));
			Intent view = shadowOf((Activity) main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse(url), view.getData());
		}
		// A link on the news host stays in the WebView: false is returned and no activity is
		// started.
		assertFalse(client.shouldOverrideUrlLoading(browser, "http://localhost:18080/news/item.html"));
		assertNull(shadowOf((Activity) main).getNextStartedActivity());

		// After js:childPageLoaded, back runs gotoMainPage in the page and the news tab, index 0,
		// stays current.
		client.shouldOverrideUrlLoading(browser, "js:childPageLoaded");
		news.onBackPressed();
		assertEquals("javascript:gotoMainPage();", shadowOf(browser).getLastLoadedUrl());
		assertEquals(0, main.getTabHost().getCurrentTab());
		// pulling down reloads the page; its js:loaded ends the refresh
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) news.findViewById(R.id.swipeContainer);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag from y 10 to 300 at a fixed x of 50 is long enough to trigger the swipe
		// refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } })
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		assertTrue(swipe.isRefreshing());
		assertEquals(NEWS, shadowOf(browser).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(browser, "js:loaded");
		AppDriver.waitUntil(() -> !swipe.isRefreshing());
		// js:mainPageLoaded puts the page back on its main page, so back now leaves the news tab
		// for tab 2.
		client.shouldOverrideUrlLoading(browser, "js:mainPageLoaded");
		news.onBackPressed();
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
