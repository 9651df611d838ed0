/*
 * Loads the point table off the UI thread, then hands it to the standings activity on the UI
 * thread along with any error and the refresh flag.
 */
package com.drabera.android.slf.asynctask;

import android.os.AsyncTask;

import com.drabera.android.slf.activity.StandingsActivity;
import com.drabera.android.slf.model.PointTable;
import com.drabera.android.slf.service.ContentService;

import java.io.IOException;

public class GetPointTableDataTask extends AsyncTask<Void, Void, PointTable> {

	private final StandingsActivity activity;
	private final boolean isRefresh;
	private Exception exception;

	public GetPointTableDataTask(StandingsActivity activity, boolean isRefresh) {
		this.activity = activity;
		this.isRefresh = isRefresh;
	}

	@Override
	protected PointTable doInBackground(Void... params) {
		PointTable pointTable = ContentService.getInstance().getPointTable();
		// The service signals failure with null, so a missing table becomes an IOException and the
		// handler gets it together with a null table.
		if (pointTable == null) {
			exception = new IOException("point table not available");
		}
		return pointTable;
	}

	@Override
	protected void onPostExecute(PointTable pointTable) {
		activity.handlePointTableData(pointTable, exception, isRefresh);
	}
}
