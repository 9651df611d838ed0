/*
 * Checks the app's start. With a LeagueBackend running, launch ends on SuperLig, whose current tab
 * is WeeksActivity listing the current week's four games under five visible tabs. With no backend,
 * the splash shows the no-connection dialog and goes no further.
 */
package com.drabera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import backend.LeagueBackend;

import com.drabera.android.es.R;
import com.drabera.android.slf.activity.WeeksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchReachesSuperLigAndTheThisWeekTabListsTheCurrentWeek() throws Exception {
		LeagueBackend backend = AppDriver.startBackend();
		try {
			SuperLig main = AppDriver.launch();
			final Activity week = main.getLocalActivityManager().getCurrentActivity();
			assertTrue(week instanceof WeeksActivity);
			// Rows arrive from a background request, so the test waits for all four before
			// comparing texts.
			AppDriver.waitUntil(() -> AppDriver.gameRows(week).size() == 4);
			assertEquals(Arrays.asList("R. Madrid 2 - 1 Barcelona", "Atletico 1 - 1 Sevilla", "Valencia 0 - 0 Betis",
					"Athletic - R. Sociedad"), AppDriver.gameRows(week));
			assertEquals(Arrays.asList("Noticias", "Clasificación", "Esta jornada", "Goleadores", "Acerca de"),
					AppDriver.visibleTabLabels(main));
		} finally {
			backend.stop();
		}
	}

	@Test
	public void withoutTheBackendTheSplashShowsTheNoConnectionDialog() {
		// No backend is started here, so the splash's request fails.
		SplashActivity splash = AppDriver.splash();
		AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(splash.getString(R.string.no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No next activity means the splash stayed put after the failure.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
