/*
 * Shows the selected game's home and away rosters and keeps them fresh while the screen is
 * visible. onResume starts a timer whose task asks the content service to refresh the game. When
 * data changed, or nothing has been shown yet, the task reloads the rosters and posts the two
 * texts to the UI thread. onPause cancels the timer. The timer task and the UI share the rosters
 * field and the two text views.
 */
package com.drabera.android.slf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.drabera.android.es.R;
import com.drabera.android.slf.model.Game;
import com.drabera.android.slf.model.GameRosters;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** The roster tab: the selected game's home and away rosters, refreshed while it is shown. */
public class GameRostersActivity extends Activity {

	private ContentService cs;
	private TextView txtHomeRoster, txtAwayRoster;
	private GameRosters rosters;
	private Timer timer;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.gamerosters);
		cs = ContentService.getInstance();
		txtHomeRoster = (TextView) findViewById(R.id.txtHomeRoster);
		txtAwayRoster = (TextView) findViewById(R.id.txtAwayRoster);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled Timer can't be reused, so each resume makes a new one. It first fires after
		// 1 ms, then once per refresh interval, e.g. 30 s gives 30000 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					Game game = cs.getSelectedGame();
					if (game == null) {
						return;
					}
					// The refresh result decides whether the rosters are reloaded. An IOException
					// here or below is only logged, and the next tick tries again.
					boolean refreshed = cs.refresh(game.getWeek(), game.getWeek().getNo(), game, game.getId(), 2);
					// rosters == null forces the first load even when nothing was refreshed.
					if (refreshed || rosters == null) {
						rosters = game.getGameRosters();
						final String home = rosterText(game.getHomeTeam().getName(), rosters.getHome());
						final String away = rosterText(game.getAwayTeam().getName(), rosters.getAway());
						// Views may only be touched on the UI thread, while this code runs on the
						// timer's thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								txtHomeRoster.setText(home);
								txtAwayRoster.setText(away);
							}
						});
					}
				} catch (IOException e) {
					Debug.e(null, e);
				}
			}
		}, 1, 1000L * cs.getGameRostersRefreshIntervalSeconds());
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
	}

	/**
	 * Builds the team's short name, a blank line, then one player per line. The team lookup goes
	 * through the service and may throw.
	 */
	private String rosterText(String team, List<String> players) throws IOException {
		return cs.getTeam(team).getShortName() + "\n\n" + TextUtils.join("\n", players);
	}
}
