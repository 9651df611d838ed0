/*
 * Opens a game's details from a row tap. It reads the row's index and starts the progress
 * indicator. On a background thread it then looks up that game in the selected week and loads its
 * details. Finally it hands the game and any error to the handler on the UI thread.
 */
package com.drabera.android.slf.activity;

import android.os.AsyncTask;
import android.view.View;

import com.drabera.android.slf.handler.GameDetailsDataUIHandler;
import com.drabera.android.slf.model.Game;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Util;

/** A game row's click: the row's tag is the game's index in the selected week. */
public class GameClickHandler implements View.OnClickListener {

	private final GameDetailsDataUIHandler handler;

	public GameClickHandler(GameDetailsDataUIHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		// The tag must be an Integer index; another type or null fails here, before any work
		// starts.
		final int no = (Integer) v.getTag();
		Util.startProgressIndicator();
		new AsyncTask<Void, Void, Exception>() {
			private Game game;

			@Override
			protected Exception doInBackground(Void... params) {
				try {
					game = ContentService.getInstance().getSelectedWeekData().getGames().get(no);
					// Called for its side effect: the details are stored on the game, where the
					// handler can read them.
					game.getGameDetails();
					return null;
				} catch (Exception e) {
					// The error is returned, not thrown, so onPostExecute still runs; game stays
					// null if the lookup itself failed.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception e) {
				// Always passes false for silentError.
				handler.handleGameDetailsData(game, e, false);
			}
		}.execute();
	}
}
