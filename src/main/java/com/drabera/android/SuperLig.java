/*
 * Main screen that hosts each section as an embedded activity in a tab and keeps two lists of tab
 * names in step with the TabHost. allTabs records every tab in the order it was added, which is
 * also its child index in the tab widget. visibleTabs holds the names currently shown. addTab and
 * removeTab never delete a tab: removing hides its indicator, and adding an existing name shows it
 * again. onCreate builds the tab set, picks the starting tab and starts push registration, whose
 * token reaches GCMIntentService.onRegistered.
 */
package com.drabera.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.drabera.android.es.R;
import com.drabera.android.slf.SlfApplication;
import com.drabera.android.slf.activity.GameRostersActivity;
import com.drabera.android.slf.activity.InfoActivity;
import com.drabera.android.slf.activity.NewsActivity;
import com.drabera.android.slf.activity.SearchVideosActivity;
import com.drabera.android.slf.activity.StandingsActivity;
import com.drabera.android.slf.activity.TopScorersActivity;
import com.drabera.android.slf.activity.WeeksActivity;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;
import com.drabera.android.slf.util.Settings;
import com.drabera.android.slf.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SuperLig extends TabActivity implements TabHost.OnTabChangeListener {

	private List<String> visibleTabs = new ArrayList<String>();
	private List<String> allTabs = new ArrayList<String>();


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d("lc", "superlig:onCreate");
		super.onCreate(savedInstanceState);

		// This thread policy permits all operations, such as disk or network access, on the main
		// thread. The check limits it to API levels above Gingerbread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Util.syncConfigLocaleWithUserPreference();

		ContentService contentService = ContentService.getInstance();
		contentService.resetBoardMessagesTimer();


		setContentView(R.layout.main);

		SlfApplication.setMainActivity(this);
		SlfApplication.setProgressBar((ProgressBar)findViewById(R.id.pBar));

		TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		// Index 2 is the currentweek tab, because tabs are added in this order: news or week, then
		// standings, then currentweek. A pending news item from a push message moves the start to
		// the news tab at 0.
		int selectedTab = 2;

		if (Settings.isNewsOn()) {
			if (ContentService.getInstance().getInitialNewsGuid() != null) {
				selectedTab = 0;
			}

			addTab("news", getResources().getString(R.string.haberler), R.drawable.iconnews, NewsActivity.class, null, null);

		}else

			addTab("week", getResources().getString(R.string.haftanin_maclari), R.drawable.weekson61, WeeksActivity.class, null, null);

		addTab("standings", getResources().getString(R.string.puan_tablosu), R.drawable.icopuandurumu, StandingsActivity.class, null, null);
		addTab("currentweek", getResources().getString(R.string.bu_hafta), R.drawable.iconcurrentweek, WeeksActivity.class, null, "currentweek");

		addTab("kadro", getResources().getString(R.string.kadro), R.drawable.icokadro, GameRostersActivity.class, null, null);
		addTab("topscorers", getResources().getString(R.string.gol_kralligi_short), R.drawable.icongolkrali, TopScorersActivity.class, null, null);
		addTab("info", getResources().getString(R.string.hakkimizda), R.drawable.icobilgi, InfoActivity.class, null, null);
		addTab("youtube", "YouTube", R.drawable.icoyoutube, SearchVideosActivity.class, null, null);

		// Both tabs are added first so they exist in allTabs and in the widget, then hidden. A
		// later addTab with either name only shows it again.
		removeTab("kadro");
		removeTab("youtube");
		if (Settings.isNewsOn()) {

			tabHost.setCurrentTab(selectedTab);

		}else{

			// With news off, the first tab is the week list, which also hosts WeeksActivity.
			tabHost.setCurrentTab(0);

		}

		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) { // Automatically registers application on startup.
			GCMRegistrar.register(this, Settings.getGCMSenderId());
		} else { // Device is already registered on GCM.
			Debug.d("Already registered " + regId);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Debug.d("@@@ SuperLig.java, onConfigurationChanged called");
		super.onConfigurationChanged(newConfig);

		// kadro
		Activity rosterActivity = getLocalActivityManager().getActivity("kadro");
		// getActivity returns null for a tab whose activity has not been created yet, such as a
		// tab that was never opened.
		if (rosterActivity != null) {
			rosterActivity.onConfigurationChanged(newConfig);
		}

		// info
		Activity infoActivity = getLocalActivityManager().getActivity("info");
		if (infoActivity != null) {
			infoActivity.onConfigurationChanged(newConfig);
		}

		// week
		Activity weekActivity = getLocalActivityManager().getActivity("week");
		if (weekActivity != null) {
			weekActivity.onConfigurationChanged(newConfig);
		}

		// news
		Activity newsActivity = getLocalActivityManager().getActivity("news");
		if (newsActivity != null) {
			newsActivity.onConfigurationChanged(newConfig);
		}

	}

	public boolean tabVisible(String tabName) {
		return visibleTabs.contains(tabName);
	}

	@SuppressWarnings("rawtypes")
	public synchronized void addTab(final String name, String title, int drawable, Class activity, Integer pos, String extraData) {
		// Names already shown are ignored, so visibleTabs never holds duplicates.
		if (tabVisible(name)) return;

		// showTab returns true for a tab that was added earlier and then hidden. Only a name that
		// was never added gets a new indicator and TabSpec.
		if (!showTab(name)) {
			LinearLayout view = (LinearLayout) View.inflate(this, R.layout.tab, null);

			ImageView img = (ImageView) view.getChildAt(0);
			img.setImageDrawable(getResources().getDrawable(drawable));
			TextView tv = (TextView) view.getChildAt(1);
			tv.setText(title);
			tv.setTypeface(Util.FONT_CALIBRI);
			Intent intent = new Intent().setClass(this, activity);
			// Among the tabs added in onCreate, only currentweek sets this extra.
			if (extraData != null) intent.putExtra("com.drabera.tabpage.extra", extraData);
			TabHost tabHost = getTabHost();
			TabHost.TabSpec spec = tabHost.newTabSpec(name).setIndicator(view).setContent(intent);
			tabHost.addTab(spec);

			allTabs.add(name);

			if ("currentweek".equals(name)) {
				View v = findAnyTabByName("currentweek");

				// This listener replaces the tab widget's own click handling on the indicator, so
				// the switch happens here. Index 0 is the week tab when news is off, and index 2
				// is the currentweek tab when news is on. Both host WeeksActivity, and the cast
				// below depends on that before it reloads the current week.
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						boolean isNewsOn = Settings.isNewsOn();

						if (!isNewsOn) {

							SlfApplication.getMainActivity().getTabHost().setCurrentTab(0);

						} else {

							SlfApplication.getMainActivity().getTabHost().setCurrentTab(2);
						}


						WeeksActivity activity = (WeeksActivity)SlfApplication.getMainActivity().getLocalActivityManager().getCurrentActivity();
						Debug.d("Current activity id " + SlfApplication.getMainActivity().getLocalActivityManager().getCurrentId());
						activity.loadCurrentWeek();

					}
				});
			}

		}

		// pos inserts the name at that index in visibleTabs, and null appends it; every call in
		// onCreate passes null.
		if (pos == null) visibleTabs.add(name);
		else visibleTabs.add(pos.intValue(), name);
	}

	public synchronized void removeTab(final String name) {
		// For an unknown name hideTab returns false, so visibleTabs is left unchanged.
		if (hideTab(name)) visibleTabs.remove(name);
	}

	private View findVisibleTabByName(final String name) {
		TabHost tabHost = getTabHost();
		int i = 0;
		for (String tab : visibleTabs) {
			if (name.equals(tab)) return tabHost.getTabWidget().getChildTabViewAt(i);
			i++;
		}

		return null;
	}

	private View findAnyTabByName(final String name) {
		TabHost tabHost = getTabHost();
		int i = 0;
		for (String tab : allTabs) {
			// This depends on allTabs order matching the widget's child order. That holds because
			// each new tab is appended to both lists and none is ever removed.
			if (name.equals(tab)) return tabHost.getTabWidget().getChildAt(i);
			i++;
		}

		return null;
	}

	private boolean showTab(final String name) {
		View v = findAnyTabByName(name);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
			return true;
		} else return false;
	}

	private boolean hideTab(final String name) {
		View v = findAnyTabByName(name);
		if (v != null) {
			// GONE is used rather than INVISIBLE so the remaining indicators close the gap.
			v.setVisibility(View.GONE);
			return true;

		} else return false;
	}

	@Override
	public void onTabChanged(String tabId) {
		Util.setTabColor(getTabHost());
		// The YouTube tab starts a video search each time it is selected. The cast assumes the
		// current activity is the one hosted by that tab.
		if ("youtube".equals(tabId)) {
			SearchVideosActivity activity = (SearchVideosActivity) SlfApplication.getMainActivity().getLocalActivityManager().getCurrentActivity();
			activity.searchVideos();
		}
	}
}
