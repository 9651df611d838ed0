/*
 * Runs the week fetch off the main thread and delivers its outcome to the handler on the main
 * thread: either the week with a null exception, or null with the exception the fetch threw. The
 * silentError flag passes through unchanged, and the handler uses it to decide how to report a
 * failure.
 */
package com.drabera.android.slf.asynctask;

import android.os.AsyncTask;

import com.drabera.android.slf.handler.GameResultsDataUIHandler;
import com.drabera.android.slf.model.Week;
import com.drabera.android.slf.service.ContentService;

/** Loads a week (-1: the current week) in the background and hands it to the handler. */
public class GetWeekDataTask extends AsyncTask<Void, Void, Week> {

	private final GameResultsDataUIHandler handler;
	private final int weekNo;
	private final boolean silentError;
	private Exception exception;

	public GetWeekDataTask(GameResultsDataUIHandler handler, int weekNo, boolean silentError) {
		this.handler = handler;
		this.weekNo = weekNo;
		this.silentError = silentError;
	}

	@Override
	protected Week doInBackground(Void... params) {
		ContentService cs = ContentService.getInstance();
		try {
			return weekNo == -1 ? cs.getCurrentWeekData() : cs.getWeekData(weekNo);
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Week week) {
		handler.handleWeekData(week, exception, silentError);
	}
}
