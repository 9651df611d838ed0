/*
 * Builds one team's history. It walks weeks 1 up to the season's week count and keeps the first
 * game in each week that the team plays. It reports progress after every week and finally gives
 * the list to the fragment.
 */
package com.drabera.android.slf.asynctask;

import android.os.AsyncTask;

import com.drabera.android.slf.activity.GameDetailsFragment;
import com.drabera.android.slf.model.Game;
import com.drabera.android.slf.model.Week;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Collects the team's game of every week that the service has. */
public class GetTeamHistoryDataTask extends AsyncTask<Void, Double, List<Game>> {

	private final GameDetailsFragment fragment;
	private final String teamName;

	public GetTeamHistoryDataTask(GameDetailsFragment fragment, Game game, boolean isHomeTeam) {
		this.fragment = fragment;
		// Only the team's name is kept, so games are matched by name in every week.
		this.teamName = isHomeTeam ? game.getHomeTeam().getName() : game.getAwayTeam().getName();
	}

	@Override
	protected List<Game> doInBackground(Void... params) {
		ContentService cs = ContentService.getInstance();
		int weekCount = cs.getWeekCount(cs.getSeason());
		List<Game> games = new ArrayList<Game>();
		// Weeks are numbered from 1; a week count of 0 or less leaves the list empty and publishes
		// no progress.
		for (int i = 1; i <= weekCount; i++) {
			try {
				Week week = cs.getWeekData(i);
				for (Game game : week.getGames()) {
					if (teamName.equals(game.getHomeTeam().getName()) || teamName.equals(game.getAwayTeam().getName())) {
						games.add(game);
						// Only the first matching game of a week is kept, so the list holds at
						// most one game per week.
						break;
					}
				}
			} catch (IOException e) {
				// A week that can't be read is skipped rather than failing the whole history.
				Debug.d("no data for week " + i);
			}
			// Fraction done, e.g. week 3 of 30 gives 0.1. It is published for skipped weeks too,
			// so the last week gives 1.0.
			publishProgress((double) i / weekCount);
		}
		return games;
	}

	@Override
	protected void onProgressUpdate(Double... progress) {
		fragment.updateProgressDialog(progress[0]);
	}

	@Override
	protected void onPostExecute(List<Game> games) {
		fragment.handleTeamHistoryData(games);
	}
}
