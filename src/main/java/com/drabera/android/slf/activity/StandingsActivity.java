/*
 * Shows the league standings table and polls for updates while the screen is visible. onResume
 * shows a progress indicator and schedules a Timer that fires after 1 ms and then once per refresh
 * interval. Each tick asks ContentService.refreshPT whether new data exists and, if so, starts
 * GetPointTableDataTask. handlePointTableData takes a loaded table or an error, stores the data
 * and renders it. Rendering reuses existing TableRows by position and inflates new ones only past
 * the end. Polling stops in onPause, and also once the table is reported final.
 */
package com.drabera.android.slf.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabera.android.es.R;
import com.drabera.android.slf.SlfApplication;
import com.drabera.android.slf.asynctask.GetPointTableDataTask;
import com.drabera.android.slf.model.PointTable;
import com.drabera.android.slf.model.PointTableEntry;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;
import com.drabera.android.slf.util.Settings;
import com.drabera.android.slf.util.Util;

import java.io.IOException;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class StandingsActivity extends Activity {

	private ContentService cs;
	private TableLayout pointTable = null;
	/**
	 * Null until the first successful load; the timer uses that null to force a first load even
	 * when refreshPT reports nothing new.
	 */
	private PointTable pointTableData;
	/**
	 * Created lazily by getTimer and set back to null by stopTimer, because a cancelled
	 * java.util.Timer cannot schedule tasks again.
	 */
	private Timer timer;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.pointtable);

		cs = ContentService.getInstance();
		pointTable = (TableLayout) findViewById(R.id.pointTableLayout);

		TextView pointTableHeaderforSeason = (TextView) findViewById(R.id.pointTableHeaderforSeason);
		// The season header comes from the loaded configuration, not a fixed string.
		pointTableHeaderforSeason.setText(cs.getConfiguration().getCurrentSeason());
		pointTableHeaderforSeason.setTextColor(Color.WHITE);

		// find and initialize the ad view
		AdView pointTableAdView = (AdView) findViewById(R.id.pointTableAdView);
		pointTableAdView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onBackPressed() {
		Util.performSpecialBack(this);
	}

	protected void startLoadingPointTable(boolean isRefresh) {
		// Loads asynchronously; handlePointTableData later receives an isRefresh flag, and when it
		// is true a connection error shows no alert.
		new GetPointTableDataTask(this, isRefresh).execute();
	}

	private Timer getTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		return timer;
	}

	@Override
	protected void onResume() {
		Debug.d("PT:IN RESUME");
		super.onResume();
		Tracker t = ((SlfApplication) getApplication()).getTracker(SlfApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Standings");

		String lig = Settings.getOriginalLigId();
		t.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, lig).build());

		// The indicator is stopped later, either by the first tick when nothing is new or by
		// handlePointTableData.
		Util.startProgressIndicator();
		startTimer();
	}

	@Override
	protected void onPause() {
		Debug.d("PT:IN PAUSE");
		super.onPause();
		// Cancelling here stops polling while the screen is hidden; onResume builds a fresh Timer.
		stopTimer();
	}

	private void startTimer() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own thread, which is why the indicator call is posted to the
				// UI thread. The first tick always loads, because pointTableData is still null;
				// later ticks load only when refreshPT returns true.
				if (!cs.refreshPT() && pointTableData != null) {
					// nothing new, just stop the loading indicator
					runOnUiThread(Util.StopLoadingIndicatorCall);
					return;
				}

				Debug.d("New pt data detected, data refreshed");

				// load data as new data is available
				startLoadingPointTable(true);

				// cancel the timer once the point table is final
				if (cs.isPTFinal()) {
					// Cancelling from inside the running task lets this run finish and prevents
					// any further runs; a later onResume starts polling again.
					stopTimer();
					Debug.d("point table is final, timer stopped");
				}
			}
		};

		Debug.d("PT:TIMER CREATED, SCHEDULE THE PERIODIC TASK");
		// Example: an interval of 30 seconds gives a first run after 1 ms, then one every 30000
		// ms. The 1000L keeps the multiplication in long.
		getTimer().schedule(task, 1, 1000L * cs.getPointTableRefreshIntervalSeconds());
		Debug.d("PT:TASK SCHEDULED");
	}

	private void stopTimer() {
		// Does nothing when no timer exists, so onPause can always call it.
		if (timer != null) {
			timer.cancel();
			timer = null;
			Debug.d("PT:TIMER CANCELED");
		}
	}

	private TableRow makeRow(PointTableEntry eachTeamRank, int pos) throws IOException {
		// Inflated without a parent; renderTable appends it to the table.
		TableRow tempTableRow = (TableRow) View.inflate(this, R.layout.pointtableentry, null);
		updateRow(tempTableRow, eachTeamRank, pos);
		return tempTableRow;
	}

	private void updateRow(TableRow tempTableRow, PointTableEntry teamRankData, int pos)
			throws IOException {
		// Row colours are keyed by zero-based position as a string and hold hex without '#'.
		// Example: pos 0 reads key "0", and a value "FF0000" becomes "#FF0000". Positions with no
		// entry alternate, with even positions dark red and odd positions light red.
		Properties prop = Settings.getPointTableColors();
		String color = prop.getProperty(pos + "");

		int textColor;
		// Entries flagged isOn get the live colour on every column; the rest are white.
		if (teamRankData.isOn()) {
			textColor = getResources().getColor(R.color.livecolor);
		} else {
			textColor = Color.WHITE;
		}

		if (color == null) {
			int tempColor;
			if (pos % 2 == 0) {
				tempColor = R.color.point_table_entry_dark_red;
			} else {
				tempColor = R.color.point_table_entry_light_red;
			}
			tempTableRow.setBackgroundResource(tempColor);
		} else {
			tempTableRow.setBackgroundColor(Color.parseColor("#" + color));
		}

		// setup the content of each column
		TextView rankColumn = (TextView) tempTableRow.getChildAt(0);
		rankColumn.setText((pos + 1) + ".");
		rankColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		rankColumn.setTextColor(textColor);
		rankColumn.setTypeface(Util.FONT_ARIAL_BOLD);

		TextView nameColumn = (TextView) tempTableRow.getChildAt(2);
		// The entry holds a team key; ContentService maps it to the team whose long name is shown.
		nameColumn.setText(cs.getTeam(teamRankData.getTeam()).getLongName());
		nameColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		nameColumn.setTextColor(textColor);
		nameColumn.setTypeface(Util.FONT_ARIAL_BOLD);

		TextView oColumn = (TextView) tempTableRow.getChildAt(3);
		oColumn.setText("" + teamRankData.getO());
		oColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		oColumn.setTextColor(textColor);
		oColumn.setTypeface(Util.FONT_ARIAL_BOLD);

		TextView gColumn = (TextView) tempTableRow.getChildAt(4);
		gColumn.setText("" + teamRankData.getG());
		gColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		gColumn.setTextColor(textColor);
		gColumn.setTypeface(Util.FONT_ARIAL_BOLD);

		TextView bColumn = (TextView) tempTableRow.getChildAt(5);
		bColumn.setText("" + teamRankData.getB());
		bColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		bColumn.setTextColor(textColor);
		bColumn.setTypeface(Util.FONT_ARIAL_BOLD);

		TextView mColumn = (TextView) tempTableRow.getChildAt(6);
		mColumn.setText("" + teamRankData.getM());
		mColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		mColumn.setTextColor(textColor);
		mColumn.setTypeface(Util.FONT_ARIAL_BOLD);

		TextView aColumn = (TextView) tempTableRow.getChildAt(7);
		aColumn.setText("" + teamRankData.getA());
		aColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		aColumn.setTextColor(textColor);
		aColumn.setTypeface(Util.FONT_ARIAL_BOLD);

		TextView yColumn = (TextView) tempTableRow.getChildAt(8);
		yColumn.setText("" + teamRankData.getY());
		yColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		yColumn.setTextColor(textColor);
		yColumn.setTypeface(Util.FONT_ARIAL_BOLD);

		TextView avColumn = (TextView) tempTableRow.getChildAt(9);
		avColumn.setText("" + teamRankData.getAv());
		avColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		avColumn.setTextColor(textColor);
		avColumn.setTypeface(Util.FONT_ARIAL_BOLD);

		TextView pColumn = (TextView) tempTableRow.getChildAt(10);
		pColumn.setText("" + teamRankData.getP());
		pColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		pColumn.setTextColor(textColor);
		pColumn.setTypeface(Util.FONT_ARIAL_BOLD);
	}

	/**
	 * Rows are matched by position: the row already at index pos is updated in place, and a new
	 * one is appended only when the table has fewer rows.
	 */
	private void renderTable() throws IOException {
		long st = System.currentTimeMillis();
		int pos = 0;
		for (PointTableEntry eachTeamRank : pointTableData.getEntries()) {
			boolean reuseRow = false;
			// Looks the table up again on each pass instead of relying only on the reference set
			// in onCreate.
			pointTable = (TableLayout) findViewById(R.id.pointTableLayout);
			TableRow tempTableRow = (TableRow) pointTable.getChildAt(pos);

			if (tempTableRow != null) {
				reuseRow = true;
			} else {
				// create a new row
				tempTableRow = makeRow(eachTeamRank, pos);
			}

			if (reuseRow) {
				updateRow(tempTableRow, eachTeamRank, pos);
			} else {
				// Add each team rank entry row
				pointTable.addView(tempTableRow);
			}
			pos++;
		}

		long et = System.currentTimeMillis();
		// Logs the render time in milliseconds.
		String msg = "\n\nRENDERING TABLE :::::: " + (et - st) + "\n\n";
		Debug.d(msg);
	}

	/**
	 * Touches views, so it must run on the UI thread. A failed load stops the indicator, alerts
	 * only for an IOException on a first load, and logs everything else. A successful load is
	 * stored before rendering. An IOException while rendering always alerts, even during a
	 * refresh.
	 */
	public void handlePointTableData(PointTable pointTableData, Exception ex, boolean isRefresh) {
		if (ex != null) {
			// show a dialog
			Util.stopProgressIndicator();
			if (ex instanceof IOException && !isRefresh) {
				Util.alertNoConnection(this);
			}
			Debug.e(null, ex);
			return;
		}

		this.pointTableData = pointTableData;

		// build the point table and display on screen
		try {
			renderTable();
		} catch (IOException e1) {
			// show a dialog
			Util.stopProgressIndicator();
			Debug.e(null, e1);
			Util.alertNoConnection(this);
			return;
		}

		Util.stopProgressIndicator();
	}
}
