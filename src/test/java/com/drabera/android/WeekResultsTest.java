/*
 * Tests the this-week tab's WeeksActivity: game rows and their styling, the classic and modern
 * layouts, the week slider, the refresh timer, board messages, the league panel, the custom ad and
 * the this-week tab button. Each test starts a LeagueBackend and sets the default time zone in
 * @Before. @After restores the zone, the league override and the backend. launch opens SuperLig
 * and waits for the four rows of the current week. Helpers read rows and views of the activity
 * held in week, and click idles the main looper so the click's effects are in place when it
 * returns.
 */
package com.drabera.android;

import static com.drabera.android.AppDriver.gameRows;
import static com.drabera.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import backend.LeagueBackend;

import com.drabera.android.es.R;
import com.drabera.android.slf.activity.GameDetailsFragment;
import com.drabera.android.slf.activity.GameResultsFragment;
import com.drabera.android.slf.activity.WeeksActivity;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WeekResultsTest {

	/**
	 * Backend file of the current week, rewritten to change minutes, scores, versions and the
	 * final flag.
	 */
	private static final String W3 = "leagues/data/es/2026-2027/3";
	/**
	 * The JVM's default zone before the test, put back in stop because setDefault is process-wide.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private LeagueBackend backend;
	private SuperLig main;
	private Activity week;

	@Before
	public void start() throws Exception {
		backend = AppDriver.startBackend();
		// a device in Spain: game times (apptimezone_es) are shown as they are in the data
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
	}

	@After
	public void stop() {
		// Clears any league override so a league chosen in one test does not carry into the next.
		Settings.setOverwriteLigId(null);
		TimeZone.setDefault(zone);
		backend.stop();
	}

	private void launch() {
		main = AppDriver.launch();
		week = main.getLocalActivityManager().getCurrentActivity();
		waitUntil(() -> gameRows(week).size() == 4);
	}

	/** Each row's visible texts, in layout order (modern: date, home, legs and score, away; classic: home ... date). */
	private List<String> rows() {
		return AppDriver.rows((TableLayout) week.findViewById(R.id.weekResultsTable));
	}

	private View row(int i) {
		return ((TableLayout) week.findViewById(R.id.weekResultsTable)).getChildAt(i);
	}

	private void click(int id) {
		week.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Button weekButton(int no) {
		// Slider children are in week order, so week n is child n - 1.
		return (Button) ((ViewGroup) week.findViewById(R.id.linearWeekScrollBar)).getChildAt(no - 1);
	}

	private int background(View v) {
		// Compares by the resource id the drawable was inflated from, matching R.drawable
		// constants.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowsShowTheWeekAndTheClassicModernButtonSwitchesTheLayout() {
		launch();
		assertEquals(Arrays.asList("05.12 Sat 21:00 CET R. Madrid 2 - 1 Barcelona", "06.12 Sun 16:00 CET Atletico 1 - 1 Sevilla",
				"06.12 Sun 16:30 CET Valencia 0 - 0 Betis", "06.12 Sun 21:00 CET Athletic - R. Sociedad"), rows());
		TextView home = (TextView) row(0).findViewById(R.id.homeTeamName);
		TextView away = (TextView) row(0).findViewById(R.id.awayTeamName);
		// The home side won 2-1, so its name takes the winner color in bold while the loser stays
		// plain white.
		assertEquals(week.getResources().getColor(R.color.winner), home.getCurrentTextColor());
		assertTrue(bold(home));
		assertEquals(0xFFFFFFFF, away.getCurrentTextColor());
		assertFalse(bold(away));
		TextView live = (TextView) row(1).findViewById(R.id.score);
		assertEquals(week.getResources().getColor(R.color.livecolor), live.getCurrentTextColor());
		assertTrue(bold(live));
		// The first home team has its own logo; the fourth falls back to generic_logo.
		assertNotEquals(R.drawable.generic_logo, logo(0, R.id.imgHomeTeamLogo));
		assertEquals(R.drawable.generic_logo, logo(3, R.id.imgHomeTeamLogo));

		Button toggle = (Button) week.findViewById(R.id.btnClassicModern);
		assertEquals(week.getString(R.string.klasik), toggle.getText().toString());
		// Each tap flips the button's label and moves the date between the front and the end of
		// each row, keeping four rows.
		click(R.id.btnClassicModern);
		assertEquals(week.getString(R.string.modern), toggle.getText().toString());
		assertEquals("R. Madrid 2 - 1 Barcelona 05.12 Sat 21:00 CET", rows().get(0));
		assertEquals(4, rows().size());
		click(R.id.btnClassicModern);
		assertEquals(week.getString(R.string.klasik), toggle.getText().toString());
		assertEquals("05.12 Sat 21:00 CET R. Madrid 2 - 1 Barcelona", rows().get(0));
	}

	private static boolean bold(TextView v) {
		// A null typeface counts as not bold.
		return v.getTypeface() != null && v.getTypeface().getStyle() == Typeface.BOLD;
	}

	private int logo(int row, int id) {
		return shadowOf(((ImageView) row(row).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void weekSliderLoadsTheTappedWeekAndSpecialWeeksShowFirstLegs() {
		launch();
		ViewGroup slider = (ViewGroup) week.findViewById(R.id.linearWeekScrollBar);
		// 39 week buttons; the last, labelled C, opens a special week, and the current week 3
		// starts selected.
		assertEquals(39, slider.getChildCount());
		assertEquals("C", weekButton(39).getText().toString());
		assertEquals(R.drawable.sonselected_new, background(weekButton(3)));
		TextView header = (TextView) week.findViewById(R.id.weekHeaderforSeason);
		assertEquals("2026-2027", header.getText().toString());

		weekButton(1).performClick();
		waitUntil(() -> gameRows(week).get(0).equals("R. Madrid 3 - 1 Valencia"));
		// Selection moves with the tap: week 1 takes the selected background and week 3 goes back
		// to normal.
		assertEquals(R.drawable.sonselected_new, background(weekButton(1)));
		assertEquals(R.drawable.sonnormal_new, background(weekButton(3)));

		weekButton(39).performClick();
		// The special week replaces the season header with its own title and lists both legs of
		// each tie, the later leg first.
		waitUntil(() -> header.getText().toString().equals("Copa - Semifinal"));
		assertEquals(Arrays.asList("04.03 Thu 21:00 CET Sevilla - R. Madrid", "03.03 Wed 21:00 CET Atletico (1) 1 - 1 (2) Barcelona",
				"04.02 Thu 21:00 CET R. Madrid 1 - 0 Sevilla", "03.02 Wed 21:00 CET Barcelona 2 - 1 Atletico"), rows());
		click(R.id.btnClassicModern);
		assertEquals("Atletico (1) 1 - 1 (2) Barcelona 03.03 Wed 21:00 CET", rows().get(1));

		// Week 5 cannot be loaded from the backend, which raises the no-connection dialog.
		weekButton(5).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(week.getString(R.string.no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theTimerBringsMinutesThenNewScoresAndStopsOnceTheWeekIsFinal() throws Exception {
		launch();
		backend.setRefreshSeconds(1);
		// Only the minute changes, with no version bump. It reaches the model, while the row text,
		// which shows no minute, stays the same.
		AppDriver.edit(W3, "minute=\"67\"", "minute=\"70\"");
		AppDriver.retab(main, "currentweek");
		waitUntil(() -> ContentService.getInstance().getCurrentWeekData().getGames().get(1).getMinute() == 70);
		assertEquals("Atletico 1 - 1 Sevilla", gameRows(week).get(1));

		// A version bump with a new score reaches the visible row.
		AppDriver.edit(W3, "version=\"3\"", "version=\"4\"");
		AppDriver.edit(W3, "<home name=\"ATM\" score=\"1\"/>", "<home name=\"ATM\" score=\"2\"/>");
		AppDriver.retab(main, "currentweek");
		waitUntil(() -> gameRows(week).get(1).equals("Atletico 2 - 1 Sevilla"));

		// final is set in the same bump that changes the score, and the timer alone brings it in.
		AppDriver.edit(W3, "version=\"4\" final=\"false\"", "version=\"5\" final=\"true\"");
		AppDriver.edit(W3, "<away name=\"SEV\" score=\"1\"/>", "<away name=\"SEV\" score=\"2\"/>");
		waitUntil(() -> gameRows(week).get(1).equals("Atletico 2 - 2 Sevilla"));
		AppDriver.edit(W3, "version=\"5\"", "version=\"6\"");
		AppDriver.edit(W3, "<away name=\"SEV\" score=\"2\"/>", "<away name=\"SEV\" score=\"3\"/>");
		// The real sleep lets the timer's background work happen. Idling the main looper for two
		// seconds then runs anything it posted, yet the score must stay at 2-2.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Atletico 2 - 2 Sevilla", gameRows(week).get(1));
	}

	@Test
	public void leavingTheWeekWhileItsTimerWaitsForTheBackendEndsTheTimerWithoutACrash() throws Exception {
		launch();
		AppDriver.tab(main, "info"); // the tab's own timer stops
		List<ActivityController<WeeksActivity>> weeks = new ArrayList<ActivityController<WeeksActivity>>();
		// The first callback opens a separate WeeksActivity and the second pauses, stops and
		// destroys it; the Throwables the helper returns must form an empty list.
		assertEquals(new ArrayList<Throwable>(), AppDriver.crashesLeavingWhileTheBackendWaits(backend, GameResultsFragment.class,
				() -> weeks.add(Robolectric.buildActivity(WeeksActivity.class).setup()), () -> weeks.get(0).pause().stop().destroy()));
	}

	@Test
	public void boardMessagesAreLoadedSavedAndAChangedListIsNews() throws Exception {
		launch();
		File saved = new File(week.getFilesDir(), "board.messages.xml");
		// The board messages are saved to board.messages.xml in the files directory once fetched.
		waitUntil(() -> saved.exists() && read(saved).contains("Week 3: Real Madrid"));
		ContentService cs = ContentService.getInstance();
		// Preset to true, so a false afterwards shows that loadBoardMessages wrote it for an
		// unchanged list.
		boolean[] news = {true};
		cs.resetBoardMessagesTimer();
		cs.loadBoardMessages(news);
		assertFalse(news[0]);
		// Changing the served messages makes the next load report news, return the new entry and
		// rewrite the saved file.
		AppDriver.edit("leagues/messages/es/en", "Week 3", "Week 4");
		cs.resetBoardMessagesTimer();
		assertEquals("Week 4: Real Madrid 2 - 1 Barcelona", cs.loadBoardMessages(news).get(1));
		assertTrue(news[0]);
		assertTrue(read(saved).contains("Week 4"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void theLeaguePanelOpensClosesAndSwitchesToTr() {
		launch();
		View panel = week.findViewById(R.id.rLayoutSelectLeague);
		ViewGroup logos = (ViewGroup) week.findViewById(R.id.linearSelectLeagueButtonHolder);
		assertEquals(View.GONE, panel.getVisibility());
		click(R.id.btnSelectLeague);
		assertEquals(View.VISIBLE, panel.getVisibility());
		List<Object> tags = new ArrayList<Object>(), names = new ArrayList<Object>();
		for (int i = 0; i < logos.getChildCount(); i += 2) { // each league's logo button, then its name under it
			tags.add(logos.getChildAt(i).getTag());
			names.add(((TextView) logos.getChildAt(i + 1)).getText().toString());
		}
		// Each logo's tag is the league id from globalLeagueSelectionIds, in resource order.
		assertEquals(Arrays.asList(week.getResources().getStringArray(R.array.globalLeagueSelectionIds)), tags);
		assertEquals(Arrays.asList("Süper Lig", "1. Lig", "Bundesliga", "Eredivisie", "La Liga", "Serie A", "Premier League", "Ligue 1"), names);
		click(R.id.btnCloseSelectLeague);
		assertEquals(View.GONE, panel.getVisibility());
		click(R.id.btnSelectLeague);
		// A tap on the panel's scroller also closes it.
		click(R.id.scrollerOfSelectLeague);
		assertEquals(View.GONE, panel.getVisibility());

		int[] interstitials = ContentService.getInstance().getInterstitialConfig();
		click(R.id.btnSelectLeague);
		logos.getChildAt(0).performClick();
		assertEquals("tr", Settings.getLigId());
		// Identity check: the interstitial config array is the same object after the switch, so
		// choosing a league does not replace it.
		assertTrue(interstitials == ContentService.getInstance().getInterstitialConfig());
		Intent next = shadowOf(week).getNextStartedActivity();
		assertEquals(SuperLig.class.getName(), next.getComponent().getClassName());
		// Robolectric only records the started intent, so the new SuperLig is built from it by
		// hand.
		main = Robolectric.buildActivity(SuperLig.class, next).setup().get();
		week = main.getLocalActivityManager().getCurrentActivity();
		// The tr league's current week has two games.
		waitUntil(() -> gameRows(week).size() == 2);
		assertEquals(Arrays.asList("Galatasaray 2 - 0 Fenerbahce", "Besiktas - Trabzonspor"), gameRows(week));
		assertEquals("Ligas - Süper Lig", ((Button) week.findViewById(R.id.btnSelectLeague)).getText().toString());
	}

	@Test
	public void anEnabledCustomAdLoadsTheAdServiceAddress() throws Exception {
		// The flag is set before launch so the results screen reads it as it starts.
		AppDriver.edit("leagues/remote-config/es", "customAd=\"0\"", "customAd=\"1\"");
		launch();
		android.webkit.WebView ad = (android.webkit.WebView) week.findViewById(R.id.gameResultsCustomAdWebView);
		waitUntil(() -> shadowOf(ad).getLastLoadedUrl() != null);
		// The expected address includes the web view's own width and height, read after loading,
		// and the device's en language and US country.
		assertEquals("http://localhost:18080/customad?ol=es&l=es&a=1&w=" + ad.getWidth() + "&h=" + ad.getHeight()
				+ "&f=slf&v=307&lng=en&cty=US", shadowOf(ad).getLastLoadedUrl());
	}

	@Test
	public void tappingTheThisWeekTabLoadsTheCurrentWeekAlsoFromADetail() {
		launch();
		// Child 2 of the tab widget is the this-week tab.
		View thisWeekTab = main.getTabHost().getTabWidget().getChildAt(2);
		weekButton(1).performClick();
		waitUntil(() -> gameRows(week).get(0).equals("R. Madrid 3 - 1 Valencia"));
		// Tapping it while on week 1 goes back to the current week.
		thisWeekTab.performClick();
		waitUntil(() -> gameRows(week).get(0).equals("R. Madrid 2 - 1 Barcelona"));

		weekButton(1).performClick();
		waitUntil(() -> gameRows(week).get(0).equals("R. Madrid 3 - 1 Valencia"));
		row(0).performClick();
		WeeksActivity weeks = (WeeksActivity) week;
		waitUntil(() -> weeks.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof GameDetailsFragment);
		// From game details, the same tap also returns to the results and reloads the current
		// week.
		thisWeekTab.performClick();
		waitUntil(() -> gameRows(week).size() == 4 && gameRows(week).get(0).equals("R. Madrid 2 - 1 Barcelona"));
	}
}
