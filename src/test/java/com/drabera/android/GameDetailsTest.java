/*
 * Checks the game details screen end to end through the week tab, with each test running against a
 * fresh copy of the backend data that it may edit. Tests launch through the splash, wait for the
 * week's four game rows, tap a row, then read the shown fragment's views by id. Helpers flatten
 * event rows, history rows and drawable resource ids into strings and ints, so assertions compare
 * plain lists. Edited data is picked up when a tab is left and re-entered, which makes the screen
 * fetch again.
 */
package com.drabera.android;

import static com.drabera.android.AppDriver.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import backend.LeagueBackend;

import com.drabera.android.es.R;
import com.drabera.android.slf.activity.GameDetailsFragment;
import com.drabera.android.slf.activity.GameResultsFragment;
import com.drabera.android.slf.activity.WeeksActivity;
import com.drabera.android.slf.service.ContentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest {

	/**
	 * Path of the week 3 file inside the data copy, relative to AppDriver.dataDir; tests edit it
	 * to change a game's status or minute.
	 */
	private static final String W3 = "leagues/data/es/2026-2027/3";
	private LeagueBackend backend;
	private SuperLig main;
	private WeeksActivity week;

	@Before
	public void backend() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the device's zone: game times (21:00 Madrid) show as 20:00
		// A fresh copy for each test, so one test's edits never reach the next.
		backend = AppDriver.startBackend();
	}

	@After
	public void stop() {
		backend.stop();
	}

	private void launch() {
		main = AppDriver.launch();
		week = (WeeksActivity) main.getLocalActivityManager().getCurrentActivity();
		// Four rows means the current week's games have arrived, so every test starts from the
		// same loaded list.
		AppDriver.waitUntil(() -> AppDriver.gameRows(week).size() == 4);
	}

	/**
	 * Whatever the week container holds right now: the results list or a game's details.
	 */
	private Fragment shown() {
		return week.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private View d() {
		return shown().getView();
	}

	private String t(int id) {
		return text(d(), id);
	}

	/** Taps the row of the shown week's game list and waits for the game's details. */
	private void open(int row) {
		((TableLayout) week.findViewById(R.id.weekResultsTable)).getChildAt(row).performClick();
		// Waiting for a non-empty home team name ensures the details have been filled from data,
		// not merely attached.
		AppDriver.waitUntil(() -> shown() instanceof GameDetailsFragment && d() != null && t(R.id.txtHomeTeamName).length() > 0);
	}

	private void back() {
		week.onBackPressed();
		// Four rows again shows the list has reloaded after the pop, not only come back into view.
		AppDriver.waitUntil(() -> shown() instanceof GameResultsFragment && AppDriver.gameRows(week).size() == 4);
	}

	private void tab(String tag) {
		AppDriver.tab(main, tag);
	}

	/** Detail rows: plain text, or "H|A minute player". */
	private List<String> events() {
		List<String> out = new ArrayList<String>();
		TableLayout t = (TableLayout) d().findViewById(R.id.gameDetailTable);
		for (int i = 0; i < t.getChildCount(); i++) {
			// Each row's first child is either a TextView (half-time score or message) or an event
			// layout; an event layout whose first child is an ImageView counts as a home event,
			// any other as away.
			View c = ((ViewGroup) t.getChildAt(i)).getChildAt(0);
			if (c instanceof TextView) out.add(((TextView) c).getText().toString());
			else out.add((((ViewGroup) c).getChildAt(0) instanceof ImageView ? "H " : "A ") + text(c, R.id.tbEventMinute) + " " + text(c, R.id.tbEventScorerName));
		}
		return out;
	}

	private static boolean bold(TextView v) {
		// A null typeface counts as not bold.
		return v.getTypeface() != null && v.getTypeface().getStyle() == Typeface.BOLD;
	}

	private static int resId(Drawable drawable) {
		// The shadow records which resource a drawable was created from, so tests compare ids
		// instead of pixels.
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void aGameOpensWithItsDetailsTheDetailChoiceIsKeptTheRosterTabShowsAndBackReturns() throws Exception {
		launch();
		((TableLayout) week.findViewById(R.id.weekResultsTable)).getChildAt(0).performClick();
		// the roster tab takes the this-week tab's place without holding up the screen
		long swap = 0;
		// Polls up to 1000 times for the roster label and keeps the length of the last looper
		// pass. That pass must stay under 300 ms (300000000 ns), so the tab swap can't hold up the
		// main thread.
		for (int i = 0; i < 1000 && !AppDriver.visibleTabLabels(main).contains("Plantillas"); i++, Thread.sleep(20)) {
			long t = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			swap = System.nanoTime() - t;
		}
		assertTrue(swap / 1000000 + " ms", swap < 300000000L);
		// Opening the game pushed one entry, named after the details class as WeeksActivity names
		// it.
		assertEquals(GameDetailsFragment.class.getSimpleName(), week.getSupportFragmentManager().getBackStackEntryAt(0).getName());
		assertEquals(asList("Jornada 3", "2 - 1", "05 December 2026", "Saturday", "20:00 (CET)", "Final", "R. Madrid", "Barcelona"),
				asList(t(R.id.weekHeaderforCurrentWeek), t(R.id.txtScore), t(R.id.txtGameDate), t(R.id.txtDayName), t(R.id.txtGameTime),
						t(R.id.txtGameState), t(R.id.txtHomeTeamName), t(R.id.txtAwayTeamName)));
		// A regular league week has no first-leg score to show.
		assertNotEquals(View.VISIBLE, d().findViewById(R.id.txtScore1stLeg).getVisibility());
		TextView home = (TextView) d().findViewById(R.id.txtHomeTeamName), away = (TextView) d().findViewById(R.id.txtAwayTeamName);
		// The home side won 2 - 1, so only its name is bold and in the winner color.
		assertTrue(bold(home));
		assertFalse(bold(away));
		assertEquals(week.getResources().getColor(R.color.winner), home.getCurrentTextColor());
		assertNotEquals(R.drawable.generic_logo, resId(((ImageView) d().findViewById(R.id.imgHomeTeamLogo)).getDrawable()));
		View toggle = d().findViewById(R.id.btnToggleDetail);
		// The choice is kept across launches, so the toggle is first forced to red whatever state
		// it starts in.
		if (resId(toggle.getBackground()) == R.drawable.detailgreen) toggle.performClick();
		assertEquals(R.drawable.detailred, resId(toggle.getBackground()));
		// Red lists only goals and the half-time score.
		assertEquals(asList("H 12' Mbappe", "Descanso 1 - 0", "A 55' Lewandowski", "H 88' Bellingham"), events());
		assertEquals(R.drawable.goal, resId(((ImageView) d().findViewById(R.id.imgRowEvent)).getDrawable()));
		toggle.performClick();
		// Green lists every event and ends with the full-time message.
		assertEquals(R.drawable.detailgreen, resId(toggle.getBackground()));
		assertEquals(asList("H 12' Mbappe", "A 30' Pedri", "Descanso 1 - 0", "A 55' Lewandowski", "H 70' Rodrygo - Vinicius Jr",
				"A 78' Araujo", "H 88' Bellingham", "Full time"), events());
		// Once a game is opened, the roster tab's label appears third among the visible tabs.
		AppDriver.waitUntil(() -> AppDriver.visibleTabLabels(main).equals(asList("Noticias", "Clasificación", "Plantillas", "Goleadores", "Acerca de")));

		back();
		assertEquals(0, week.getSupportFragmentManager().getBackStackEntryCount());
		// Row 2 is a game at half time, and the test expects the generic logo for its home team.
		open(2);
		assertEquals(asList("Descanso", "Valencia", "Betis"), asList(t(R.id.txtGameState), t(R.id.txtHomeTeamName), t(R.id.txtAwayTeamName)));
		assertEquals(R.drawable.generic_logo, resId(((ImageView) d().findViewById(R.id.imgHomeTeamLogo)).getDrawable()));
		// The green choice made on the first game carries over to the next one opened.
		assertEquals(R.drawable.detailgreen, resId(d().findViewById(R.id.btnToggleDetail).getBackground()));
		// At half time the list ends with the half-time message rather than the full-time one.
		assertEquals(asList("H 22' Gaya", "Descanso 0 - 0", "Half time"), events());
	}

	@Test
	public void aLiveGameShowsNewEventsWhenTheDetailsVersionRisesAndOtherwiseTheNewMinute() throws Exception {
		launch();
		open(1);
		assertEquals("67'", t(R.id.txtGameState));
		// Only the minute changes here, so only the state line updates; minute 93 shows as "90 +
		// 3'".
		AppDriver.edit(W3, "minute=\"67\"", "minute=\"93\"");
		// Leaving the tab and coming back lets the screen's timer fetch again at once.
		tab("standings");
		tab("currentweek");
		AppDriver.waitUntil(() -> t(R.id.txtGameState).equals("90 + 3'"));
		// The refresh must not add a second child to the linear_DFP container.
		assertEquals(1, ((ViewGroup) d().findViewById(R.id.linear_DFP)).getChildCount());
		// Event lists reload only when the details version rises, so the version is raised before
		// a new event is appended.
		AppDriver.edit("leagues/data/es/2026-2027/w3/32", "version=\"3\"", "version=\"4\"");
		AppDriver.edit("leagues/data/es/2026-2027/w3/32", "</details>", "<event type=\"1\" teamType=\"3\" player=\"Sow\" minute=\"94\" image=\"goal\"/></details>");
		tab("standings");
		tab("currentweek");
		AppDriver.waitUntil(() -> events().contains("A 94' Sow"));
	}

	/** History rows as "week home score away", the followed team's name marked with *. */
	private List<String> history(int table) {
		List<String> out = new ArrayList<String>();
		ViewGroup t = (ViewGroup) d().findViewById(table);
		int winner = week.getResources().getColor(R.color.winner);
		for (int i = 0; i < t.getChildCount(); i++) {
			View r = t.getChildAt(i);
			TextView h = (TextView) r.findViewById(R.id.txtHomeTeamNameForHistory), a = (TextView) r.findViewById(R.id.txtAwayTeamNameForHistory);
			out.add(text(r, R.id.txtGameWeekNameForHistory) + " " + h.getText() + (h.getCurrentTextColor() == winner ? "*" : "") + " "
					+ text(r, R.id.txtScoreForHistory) + " " + a.getText() + (a.getCurrentTextColor() == winner ? "*" : ""));
		}
		return out;
	}

	private void openHistory(int logo) {
		d().findViewById(logo).performClick();
		// Tapping a logo shows a progress dialog while the history loads; once it closes, the
		// history panel must be visible.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		AppDriver.waitUntil(() -> !progress.isShowing());
		assertEquals(View.VISIBLE, d().findViewById(R.id.rLayoutTeamHistoryView).getVisibility());
	}

	@Test
	public void aTeamLogoOpensTheTeamHistoryWhoseRowsOpenThatGameAndTheViewCloses() {
		launch();
		open(0);
		openHistory(R.id.imgHomeTeamLogo);
		// Each half of the history has its own title and its own table of rows.
		assertEquals(asList("Partidos : 1 - 2", "Partidos : 3 - 4"), asList(t(R.id.txtTeamFirstHalfHistoryTitle), t(R.id.txtTeamSecondHalfHistoryTitle)));
		assertEquals(asList("Jornada 1 R. Madrid* 3 - 1 Valencia", "Jornada 2 Betis 2 - 2 R. Madrid*"), history(R.id.tblTeamFirstHalfHistory));
		// An unplayed game's score text is " - ", which is why the row shows doubled spaces around
		// the dash.
		assertEquals(asList("Jornada 3 R. Madrid* 2 - 1 Barcelona", "Jornada 39 Sevilla  -  R. Madrid*"), history(R.id.tblTeamSecondHalfHistory));
		((ViewGroup) d().findViewById(R.id.tblTeamFirstHalfHistory)).getChildAt(0).performClick();
		// Tapping a history row loads that game into the same details fragment and hides the
		// panel.
		AppDriver.waitUntil(() -> t(R.id.weekHeaderforCurrentWeek).equals("Jornada 1"));
		assertEquals(View.GONE, d().findViewById(R.id.rLayoutTeamHistoryView).getVisibility());
		assertEquals(asList("3 - 1", "R. Madrid", "Valencia"), asList(t(R.id.txtScore), t(R.id.txtHomeTeamName), t(R.id.txtAwayTeamName)));
		assertTrue(events().contains("A 60' Hugo Duro"));

		// The away logo opens the other team's history in the same panel.
		openHistory(R.id.imgAwayTeamLogo);
		assertEquals(asList("Partidos : 1 - 1", "Partidos : 2 - 3"), asList(t(R.id.txtTeamFirstHalfHistoryTitle), t(R.id.txtTeamSecondHalfHistoryTitle)));
		assertEquals(asList("Jornada 1 R. Madrid 3 - 1 Valencia*"), history(R.id.tblTeamFirstHalfHistory));
		assertEquals(asList("Jornada 2 Valencia* 1 - 2 Barcelona", "Jornada 3 Valencia* 0 - 0 Betis"), history(R.id.tblTeamSecondHalfHistory));
		// Tapping the panel itself closes it.
		d().findViewById(R.id.rLayoutTeamHistoryView).performClick();
		assertEquals(View.GONE, d().findViewById(R.id.rLayoutTeamHistoryView).getVisibility());
	}

	private Intent nextStarted() {
		// Every start request reaches the application's shadow, so this reads the next intent the
		// app started, or null when none is waiting.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theRosterTabFollowsTheGameAndTheVideoTabSearchesYoutubeOncePerOpenedGame() throws Exception {
		launch();
		open(0);
		tab("kadro");
		final Activity rosters = main.getLocalActivityManager().getCurrentActivity();
		// A roster's text is the team name, a blank line, then one numbered player per line.
		AppDriver.waitUntil(() -> text(rosters.getWindow().getDecorView(), R.id.txtHomeRoster).startsWith("R. Madrid\n\n1 Courtois\n2 Carvajal"));
		assertTrue(text(rosters.getWindow().getDecorView(), R.id.txtAwayRoster).startsWith("Barcelona\n\n13 Joan Garcia\n23 Kounde"));
		// As with details, a roster reloads only when its version rises.
		AppDriver.edit("leagues/data/es/2026-2027/w3/k31", "version=\"3\"", "version=\"4\"");
		AppDriver.edit("leagues/data/es/2026-2027/w3/k31", "1 Courtois", "13 Lunin");
		tab("standings");
		tab("kadro");
		AppDriver.waitUntil(() -> text(rosters.getWindow().getDecorView(), R.id.txtHomeRoster).startsWith("R. Madrid\n\n13 Lunin"));

		File links = new File(AppDriver.dataDir, "leagues/youtube_links2.jsp"), away = new File(links.getPath() + ".away");
		// With the links file moved away, the backend can't serve the game's links, so the video
		// tab falls back to a search.
		assertTrue(links.renameTo(away));
		tab("youtube");
		Intent search = nextStarted();
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		assertEquals("com.google.android.youtube", search.getPackage());
		assertEquals("Real Madrid CF 2-1 FC Barcelona", search.getStringExtra("query"));
		// Starting the search sends the tab host back to the first tab instead of leaving the
		// video tab selected.
		assertEquals(0, main.getTabHost().getCurrentTab());
		tab("youtube");
		// A second visit for the same opened game starts nothing.
		assertNull(nextStarted());
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(away.renameTo(links));
		tab("currentweek");
		tab("youtube");
		// After a pass through the this-week tab, the same game's search is started again.
		assertEquals("Real Madrid CF 2-1 FC Barcelona", nextStarted().getStringExtra("query"));
		assertEquals(0, main.getTabHost().getCurrentTab());

		// without the YouTube app the search opens in a browser
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Registers a browser activity for http views; with activity checks on, the YouTube
		// package has no activity, so the app opens the web search instead.
		ComponentName browser = new ComponentName("browser", "browser.Main");
		IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
		http.addCategory(Intent.CATEGORY_DEFAULT);
		http.addDataScheme("http");
		shadowOf(week.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(week.getPackageManager()).addIntentFilterForActivity(browser, http);
		tab("currentweek");
		tab("youtube");
		// In the query, the spaces around the score become encoded plus signs while the other
		// spaces become +, and uploaded=w narrows the results.
		assertEquals("http://m.youtube.com/results?search_type=videos&q=Real+Madrid+CF%2B2-1%2BFC+Barcelona&uploaded=w", nextStarted().getDataString());
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	/** Opens the first game in a week screen of its own, besides the tabs. */
	private ActivityController<WeeksActivity> openInAWeekScreen() {
		launch();
		AppDriver.tab(main, "info"); // the tab's own timer stops
		// Built directly, outside the tab host, so the test drives this screen's lifecycle itself.
		ActivityController<WeeksActivity> weeks = Robolectric.buildActivity(WeeksActivity.class).setup();
		week = weeks.get();
		AppDriver.waitUntil(() -> AppDriver.gameRows(week).size() == 4);
		open(0);
		return weeks;
	}

	@Test
	public void leavingADetailWhileItsTimerWaitsForTheBackendEndsTheTimerWithoutACrash() throws Exception {
		ActivityController<WeeksActivity> weeks = openInAWeekScreen();
		// back while the timer waits: its answer comes before the details are gone, its update after
		assertEquals(asList(), AppDriver.crashesLeavingWhileTheBackendWaits(backend, GameDetailsFragment.class,
				() -> weeks.pause().resume(), week::onBackPressed));
		// The helper stopped the backend, so a new one is started on the same copy before the game
		// is reopened.
		backend = LeagueBackend.start(LeagueBackend.PORT, AppDriver.dataDir);
		AppDriver.waitUntil(() -> shown() instanceof GameResultsFragment && AppDriver.gameRows(week).size() == 4);
		open(0);
		// Second case: the screen is destroyed, not backed out of, while the timer waits.
		assertEquals(asList(), AppDriver.crashesLeavingWhileTheBackendWaits(backend, GameDetailsFragment.class,
				() -> weeks.pause().resume(), () -> weeks.pause().stop().destroy()));
	}

	@Test
	public void aWeekTabRestoredInANewProcessShowsOnlyTheDetailAndSaysNoConnectionWhenItsGameCantLoad() {
		ActivityController<WeeksActivity> weeks = openInAWeekScreen();
		AppDriver.newProcess(); // it reads the league's config but knows no selected game
		ContentService.getInstance().getCurrentWeek();
		// recreate saves and restores state, so the fragment manager brings the details fragment
		// back on top.
		week = weeks.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof GameDetailsFragment);
		// A single view in the container means the results list isn't shown beneath the details.
		assertEquals(1, ((ViewGroup) week.findViewById(R.id.fragmentContainer)).getChildCount());
		// The restored details have no game to load, so they report no connection.
		assertEquals(week.getString(R.string.no_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void statusShowsPostponedOrADashForAnInvalidMinuteAndASpecialWeekShowsItsTitleAndFirstLeg() throws Exception {
		// In the data, status MT replaces DA for the game in row 2, and the screen is expected to
		// show it as "Aplazado".
		AppDriver.edit(W3, "status=\"DA\"", "status=\"MT\"");
		// Game 34 gets status MB and minute 130, which the screen is expected to show as a dash.
		AppDriver.edit(W3, "<game id=\"34\"", "<game id=\"34\" status=\"MB\" minute=\"130\"");
		// The configured timezone label is the suffix shown after game times.
		AppDriver.edit("leagues/remote-config/es", "timezone=\"CET\"", "timezone=\"WET\"");
		launch();
		open(2);
		assertEquals("Aplazado", t(R.id.txtGameState));
		back();
		open(3);
		assertEquals("-", t(R.id.txtGameState));
		back();
		// The week selector for week 39 is found by its tag, the week number.
		week.getWindow().getDecorView().findViewWithTag(39).performClick();
		AppDriver.waitUntil(() -> AppDriver.gameRows(week).get(1).equals("Atletico 1 - 1 Barcelona"));
		open(1);
		// A special week shows its title in place of a week number, plus the first leg's score in
		// parentheses.
		assertEquals(asList("Copa - Semifinal", "1 - 1", "(1 - 2)", "20:00 (WET)"),
				asList(t(R.id.weekHeaderforCurrentWeek), t(R.id.txtScore), t(R.id.txtScore1stLeg), t(R.id.txtGameTime)));
		assertEquals(View.VISIBLE, d().findViewById(R.id.txtScore1stLeg).getVisibility());
	}
}
