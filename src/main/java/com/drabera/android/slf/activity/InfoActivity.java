/*
 * Shows the app name and package version on a static screen, and routes the back key through a
 * shared helper.
 */
package com.drabera.android.slf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.drabera.android.es.R;
import com.drabera.android.slf.util.Settings;
import com.drabera.android.slf.util.Util;

/** The about tab: the app's full name and version. */
public class InfoActivity extends Activity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.info);
		((TextView) findViewById(R.id.txtAppName)).setText(Settings.getAppName());
		((TextView) findViewById(R.id.txtAppVersion)).setText(Util.getPackageVersionName());
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling; super is not called, so the activity is not finished
		// here.
		Util.performSpecialBack(this);
	}
}
