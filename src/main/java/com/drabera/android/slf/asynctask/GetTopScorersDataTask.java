/*
 * Loads the top scorers off the UI thread, then passes them to the activity on the UI thread along
 * with any error and the refresh flag.
 */
package com.drabera.android.slf.asynctask;

import android.os.AsyncTask;

import com.drabera.android.slf.activity.TopScorersActivity;
import com.drabera.android.slf.model.TopScorers;
import com.drabera.android.slf.service.ContentService;

public class GetTopScorersDataTask extends AsyncTask<Void, Void, TopScorers> {

	private final TopScorersActivity activity;
	private final boolean isRefresh;
	private Exception exception;

	public GetTopScorersDataTask(TopScorersActivity activity, boolean isRefresh) {
		this.activity = activity;
		this.isRefresh = isRefresh;
	}

	@Override
	protected TopScorers doInBackground(Void... params) {
		try {
			return ContentService.getInstance().getTopScorers();
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(TopScorers topScorers) {
		activity.handleTopScorerData(topScorers, exception, isRefresh);
	}
}
