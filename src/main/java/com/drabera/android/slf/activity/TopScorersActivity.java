/*
 * Shows the top scorers list and polls for updates while the screen is visible, in the same way as
 * the standings screen. onResume shows a progress indicator and schedules a Timer; each tick asks
 * ContentService whether new data exists and, if so, starts GetTopScorersDataTask.
 * handleTopScorerData takes the result, stores it and renders the rows, reusing existing rows by
 * position. Unlike standings, only onPause stops the polling. Rows left over from a longer earlier
 * list are removed, and any IOException while loading shows an alert, even during a refresh.
 */
package com.drabera.android.slf.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabera.android.es.R;
import com.drabera.android.slf.SlfApplication;
import com.drabera.android.slf.asynctask.GetTopScorersDataTask;
import com.drabera.android.slf.model.Scorer;
import com.drabera.android.slf.model.TopScorers;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;
import com.drabera.android.slf.util.Settings;
import com.drabera.android.slf.util.Util;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class TopScorersActivity extends Activity {

	private ContentService cs;
	private TableLayout topScorersTable = null;
	/**
	 * Null until the first successful load, which makes the first timer tick load unconditionally.
	 */
	private TopScorers topScorers;
	/**
	 * Created lazily and set back to null when cancelled, since a cancelled Timer cannot be
	 * reused.
	 */
	private Timer timer;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.topscorers);

		cs = ContentService.getInstance();
		topScorersTable = (TableLayout) findViewById(R.id.topScorersTable);

		// find and initialize the ad view
		AdView topScorersAdView = (AdView) findViewById(R.id.topScorersAdView);
		topScorersAdView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onBackPressed() {
		Util.performSpecialBack(this);
	}

	protected void startLoadingTopScorers(boolean isRefresh) {
		// Loads asynchronously; handleTopScorerData receives an isRefresh flag, but its error
		// alert does not depend on it.
		new GetTopScorersDataTask(this, isRefresh).execute();
	}

	private Timer getTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		return timer;
	}

	@Override
	protected void onResume() {
		Debug.d("TS:IN RESUME");
		super.onResume();
		Tracker t = ((SlfApplication) getApplication()).getTracker(SlfApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Top Scorers");

		String lig = Settings.getOriginalLigId();
		t.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, lig).build());

		// Stopped later by the first tick or by handleTopScorerData.
		Util.startProgressIndicator();
		startTimer();
	}

	@Override
	protected void onPause() {
		Debug.d("TS:IN PAUSE");
		super.onPause();
		// Stops polling while hidden; onResume schedules a fresh Timer.
		stopTimer();
	}

	private void startTimer() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread. The first tick loads because topScorers is null; later
				// ticks load only when refresh returns true. Nothing here cancels the timer, so it
				// keeps running until onPause.
				if (!cs.refresh(null, 1, null, -1, 3) && topScorers != null) {
					// nothing new, just stop the loading indicator
					runOnUiThread(Util.StopLoadingIndicatorCall);
					return;
				}

				Debug.d("New ts data detected, data refreshed");

				// load data as new data is available
				startLoadingTopScorers(true);
			}
		};

		Debug.d("TS:TIMER CREATED, SCHEDULE THE PERIODIC TASK");
		// Example: a 60-second interval gives a first run after 1 ms, then one every 60000 ms;
		// 1000L keeps the product in long.
		getTimer().schedule(task, 1, 1000L * cs.getTopScorersRefreshIntervalSeconds());
		Debug.d("TS:TASK SCHEDULED");
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			Debug.d("TS:TIMER CANCELED");
		}
	}

	private TableRow makeRow(Scorer scorerData, int pos) throws IOException {
		// Inflated without a parent; renderTable appends it.
		TableRow tempTableRow = (TableRow) View.inflate(this, R.layout.scorerrow, null);
		updateRow(tempTableRow, scorerData, pos);
		return tempTableRow;
	}

	private void updateRow(TableRow summaryRow, Scorer scorerData, int pos) throws IOException {
		// The row's first child is a RelativeLayout whose children 0 to 3 are the rank, player,
		// team and goal count.
		RelativeLayout scorerRow = (RelativeLayout) summaryRow.getChildAt(0);

		int textColor;
		if (scorerData.isOn()) {
			textColor = getResources().getColor(R.color.livecolor);
		} else {
			textColor = Color.WHITE;
		}

		TextView scorerRank = (TextView) scorerRow.getChildAt(0);
		// The rank is 1-based: pos 0 shows "1.".
		scorerRank.setText((pos + 1) + ".");
		scorerRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
		scorerRank.setTypeface(Util.FONT_ARIAL_BOLD);
		scorerRank.setTextColor(textColor);

		TextView playerName = (TextView) scorerRow.getChildAt(1);
		playerName.setText(scorerData.getName());
		playerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
		playerName.setTypeface(Util.FONT_ARIAL_BOLD);
		playerName.setTextColor(textColor);

		TextView teamName = (TextView) scorerRow.getChildAt(2);
		// The scorer carries a team object; its name is looked up again in ContentService to get
		// the long name.
		teamName.setText(cs.getTeam(scorerData.getTeam().getName()).getLongName());
		teamName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		teamName.setTypeface(Util.FONT_CALIBRI);
		teamName.setTextColor(textColor);

		TextView goals = (TextView) scorerRow.getChildAt(3);
		goals.setText("" + scorerData.getCount());
		goals.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
		goals.setTypeface(Util.FONT_ARIAL_BOLD);
		goals.setTextColor(textColor);
	}

	private void renderTable() throws IOException {
		long st = System.currentTimeMillis();

		// After the loop, pos equals the number of scorers and marks where leftover rows start.
		// Example: 12 old rows and 10 scorers remove 2 rows from index 10; an empty list removes
		// every row.
		int pos = 0;
		for (Scorer scorerData : topScorers.getTopScorers()) {
			boolean reuseRow = false;

			// The row at the same position is reused when present, so the table is only extended
			// past its end.
			TableRow tempTableRow = (TableRow) topScorersTable.getChildAt(pos);

			if (tempTableRow != null) {
				reuseRow = true;
			} else {
			// Create a new row to be added.
				
					tempTableRow = makeRow(scorerData ,pos);
				
			}

			if (reuseRow) {
				updateRow(tempTableRow, scorerData, pos);
			} else {
				topScorersTable.addView(tempTableRow);
			}
			pos++;
		}
		// a shorter list leaves no rows of the one before
		topScorersTable.removeViews(pos, topScorersTable.getChildCount() - pos);
		long et = System.currentTimeMillis();
		// Logs the render time in milliseconds.
		String msg = "\n\nRENDERING TABLE :::::: " + (et - st) + "\n\n";
		Debug.d(msg);
	}

	/**
	 * Touches views, so it must run on the UI thread. An IOException alerts even on a refresh, and
	 * other errors are only logged.
	 */
	public void handleTopScorerData(TopScorers topScorers, Exception ex, boolean isRefresh) {
		if (ex != null) {
			// show a dialog
			Util.stopProgressIndicator();
			if (ex instanceof IOException) {
				Util.alertNoConnection(this);
			}
			Debug.e(null, ex);
			return;
		}

		// Stored before rendering, so later timer ticks see loaded data and skip reloading when
		// nothing is new.
		this.topScorers = topScorers;

		// build the ranks table and display on screen
		try {
			renderTable();
		} catch (IOException e1) {
			// show a dialog
			Util.stopProgressIndicator();
			Debug.e(null, e1);
			// A render failure always alerts, whether or not this was a refresh.
			Util.alertNoConnection(this);
			return;
		}

		Util.stopProgressIndicator();
	}
}
