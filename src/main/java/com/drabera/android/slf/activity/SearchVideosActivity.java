/*
 * Sends a highlights search for the selected game to the YouTube app, falling back to a browser
 * search URL. Every onResume records an analytics screen view and calls searchVideos. While the
 * static jump flag is true, the method builds a query from both long team names and the score,
 * clears jump, and starts the search. When jump is false, it acts as Back and switches the parent
 * tab host to tab 0. The flag is public and static, so it is shared by all instances; this class
 * only ever sets it to false.
 */
package com.drabera.android.slf.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabera.android.es.R;
import com.drabera.android.slf.SlfApplication;
import com.drabera.android.slf.model.Game;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;
import com.drabera.android.slf.util.Settings;
import com.drabera.android.slf.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchVideosActivity extends Activity {

	/**
	 * Gates searchVideos: true starts a search, false makes a resume go back to tab 0 instead of
	 * searching again.
	 */
	public static Boolean jump = true;

	private ContentService cs;
	private WebView browser;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.searchview);

		cs = ContentService.getInstance();
		browser = (WebView) findViewById(R.id.youtubeBrowser);

		// find and initialize the ad view
		AdView youtubeAdView = (AdView) findViewById(R.id.youtubeAdView);
		youtubeAdView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onBackPressed() {

		TabActivity parent = (TabActivity) this.getParent();
		parent.getTabHost().setCurrentTab(0);
	}

	public void searchVideos() {

		if (jump) {
			Game selectedGame;
			try {
				selectedGame = cs.getSelectedGame();
				// Returning here leaves jump true, so the next resume tries again.
				if (selectedGame == null) {
					Debug.w("no selected game");
					return;
				}

			} catch (IOException e) {
				Debug.e(null, e);
				Util.alertNoConnection(this);
				return;
			}

			// Index 0 is a search URL template containing "[QUERY_STRING]"; index 1 is a suffix
			// read only for the current week. So the list needs one entry, or two in the current
			// week.
			List<String> youtubeUrls = cs.retrieveYoutubeLinks();
			String youtubeSearchUrl = youtubeUrls.get(0);
			String longHomeTeamName;
			String longAwayTeamName;
			try {
				longHomeTeamName = Util.getLongTeamName(selectedGame.getHomeTeam().getName());
				longAwayTeamName = Util.getLongTeamName(selectedGame.getAwayTeam().getName());
			} catch (IOException e) {
				Debug.e(null, e);
				Util.alertNoConnection(this);
				return;
			}

			// Example: long names "A" and "B" with scores 2 and 1 give the web query "A+2-1+B" and
			// the voice query "A 2-1 B". URL encoding below turns each '+' into "%2B" and any
			// spaces inside the names into '+'.
			String score = selectedGame.getHomeTeam().getScore() + "-"
					+ selectedGame.getAwayTeam().getScore();

			String youtubeSearchQueryString = longHomeTeamName + "+" + score + "+" + longAwayTeamName;
			String voiceSearchQueryString = longHomeTeamName + " " + score + " " + longAwayTeamName;

			try {
				youtubeSearchQueryString = URLEncoder.encode(youtubeSearchQueryString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the unencoded query is put into the URL.
				Debug.w(null, e);
			}

			youtubeSearchUrl = youtubeSearchUrl.replace("[QUERY_STRING]", youtubeSearchQueryString);

			if (cs.getCurrentWeek() == cs.getSelectedWeekNo()) {
				// Add the code only to the current week
				youtubeSearchUrl += youtubeUrls.get(1);
			}

			Debug.d("URL ADDRESS : " + youtubeSearchUrl);

			// An ACTION_SEARCH aimed at the YouTube package, carrying the spoken-style query and a
			// "time" extra of "today".
			Intent intent = new Intent(Intent.ACTION_SEARCH);
			intent.setPackage("com.google.android.youtube");
			intent.putExtra("query", voiceSearchQueryString);
			intent.putExtra("time", "today");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Cleared before starting either intent, so returning from the search goes back to tab
			// 0 whichever app handled it.
			jump = false;
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no YouTube app: search in a browser
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeSearchUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}

		} else {
			// Same tab switch as a Back press: tab 0 of the parent TabActivity.
			onBackPressed();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Tracker t = ((SlfApplication) getApplication()).getTracker(SlfApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Search View");

		String lig = Settings.getOriginalLigId();
		t.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, lig).build());

		// Runs on every resume, which is how coming back from a search lands on the jump == false
		// branch.
		searchVideos();
	}
}
