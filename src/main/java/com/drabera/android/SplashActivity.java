/*
 * Startup screen that sets up ads, the display language and an optional cache purge, then loads
 * week data in the background before opening the main tab screen. onCreate runs GetWeekDataTask
 * with this activity as its result handler. handleWeekData then either schedules a no-connection
 * alert or starts SuperLig. restart finishes this screen and launches a new one, which runs the
 * whole sequence again.
 */
package com.drabera.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.drabera.android.es.R;
import com.drabera.android.slf.SlfApplication;
import com.drabera.android.slf.asynctask.GetWeekDataTask;
import com.drabera.android.slf.handler.GameResultsDataUIHandler;
import com.drabera.android.slf.model.Week;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;
import com.drabera.android.slf.util.InterstitialManager;
import com.drabera.android.slf.util.Settings;
import com.drabera.android.slf.util.Util;

import java.io.IOException;
import java.util.Locale;

public class SplashActivity extends Activity implements GameResultsDataUIHandler{

	private Handler handler = new Handler();
	/**
	 * Kept so the delayed Runnable in handleWeekData can hand the activity to the alert.
	 */
	private Activity self;

	private Boolean cleanCache = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {


		Log.d("lc", "splash:onCreate");
		super.onCreate(savedInstanceState);
		self = this;

		ContentService contentService = ContentService.getInstance();
		//Initialize Mobile ads SDK for AdMob
		MobileAds.initialize(this, getString(R.string.adMobAppId));

		boolean inters3Enabled = contentService.getInterstitialAdType() == 3;

		InterstitialManager.getInstance().initialize(this, Settings.getAdMobInterstitialId(), inters3Enabled);



		Locale locale;

		if(contentService.useSystemLocale()){

			locale = contentService.getSystemLocale();

		}else{

			locale = contentService.getCurrentLocale();

		}

		// The configuration is updated before setContentView so the splash layout loads its
		// resources in the chosen locale. A null locale leaves the system default in place.
		if (locale != null) {
			Configuration conf = getBaseContext().getResources()
					.getConfiguration();
			conf.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							conf,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}

		setContentView(R.layout.splash);


		SlfApplication.setSplashActivity(this);

		cleanCache = Util.getPrefBool("app.cashdelete_version307");

		Debug.d("Clean cash variable check if exist");

		if(cleanCache) {

			Debug.d("Clean cash variable true will clear the cash.");

			Util.clearAppCacheIfNeeded();
		}


		new GetWeekDataTask(this, -1, false).execute();

	}


	@Override
	public void handleWeekData(Week week, Exception e, boolean silentError) {
		if (e != null) {
			// Only an IOException that is not silent stops the flow: the alert appears one second
			// later and SuperLig is not started. Any other error, or a silent one, is only logged,
			// and the app goes on even without week data.
			if (e instanceof IOException && !silentError) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						Util.alertNoConnection(self);
					}
				}, 1000);

				return;

			}

			Debug.e(null, e);

		}

		startActivity(new Intent(this, SuperLig.class));

	}

	public void restart() {
		finish();
		startActivity(new Intent(this, SplashActivity.class));
	}

}
