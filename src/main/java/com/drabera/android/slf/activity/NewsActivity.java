/*
 * Shows the news page in a WebView inside a swipe-to-refresh container, with an ad banner and an
 * analytics screen hit on each resume. onCreate sets up the WebView: JavaScript is on, a
 * NewsJSInterface is exposed to page scripts, and a WebViewClient routes links. Mailto links
 * become a send-email intent, outside http and market links open in other apps, and "js:" links
 * are signals from the page. After a delay, loadNews builds the news URL and loads it. A
 * "js:loaded" signal then hides the progress bar and ends the refresh spinner, and the onChildPage
 * flag, set from page signals, decides what Back does.
 */
package com.drabera.android.slf.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabera.android.es.R;
import com.drabera.android.slf.SlfApplication;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;
import com.drabera.android.slf.util.Settings;

public class NewsActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

	public static Boolean jump = true;

	private SwipeRefreshLayout swipeContainer;
	private ScrollView newsScroller;
	private WebView browser;
	private ProgressBar progressBar;

	/**
	 * Created when the activity is constructed on the main thread, so the delayed runnable in
	 * onCreate runs on the UI thread and may touch views.
	 */
	public Handler handler = new Handler();

	/**
	 * Starts false; the page sets it true with js:childPageLoaded and false again with
	 * js:mainPageLoaded, and onBackPressed reads it.
	 */
	private boolean onChildPage;

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.newsview);

		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		newsScroller = (ScrollView) findViewById(R.id.newsScroller);
		browser = (WebView) findViewById(R.id.newsBrowser);

		progressBar = (ProgressBar) findViewById(R.id.newsProgressBar);

		TextView newsHeaderForSeason = (TextView) findViewById(R.id.newsHeaderForSeason);
		newsHeaderForSeason.setText("2016-2017");

		// find and initialize the ad view
		AdView newsAdView = (AdView) findViewById(R.id.newsAdView);
		newsAdView.loadAd(new AdRequest.Builder().build());

		// Setup refresh listener which triggers new data loading
		swipeContainer.setOnRefreshListener(this);

		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		browser.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the bridge object under the name "droid".
		browser.addJavascriptInterface(new NewsJSInterface(this), "droid");

		browser.setWebChromeClient(new WebChromeClient());

		browser.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					String mailsTo = mt.getTo();
					Debug.d("email :: " + mailsTo);
					Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);
					sendEmail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					sendEmail.setType("text/plain");
					sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailsTo });
					startActivity(sendEmail);
					return true;
				}

				// The "http" prefix also matches https. Links under the news base URL return false
				// and stay in this WebView; any other web or market link is handed to ACTION_VIEW
				// and not loaded here.
				if (url.startsWith("market:") || url.startsWith("http")) {
					if (url.startsWith(ContentService.getInstance().getNewsBaseUrl())) {
						return false;
					}
					Intent goToMarket = new Intent(Intent.ACTION_VIEW);
					goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					goToMarket.setData(Uri.parse(url));
					startActivity(goToMarket);
					return true;
				}

				// "js:" links are a signal channel from the page, not navigation. Unknown signal
				// names are still consumed by the return true, so they never load.
				if (url.startsWith("js:")) {
					url = url.replace("js:", "");
					if (url.equals("loaded")) {
						jscbBrowserLoadedSuccessfully();
					} else if (url.equals("childPageLoaded")) {
						onChildPage = true;
						Debug.d("CHILD PAGE LOADED");
					} else if (url.equals("mainPageLoaded")) {
						onChildPage = false;
						Debug.d("MAIN PAGE LOADED");
					}
					return true;
				}
				// Any other scheme is left to the WebView to load as usual.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				return;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		// Starts blank so nothing shows until loadNews runs after the delay.
		browser.loadUrl("about:blank");

		// show the progress bar and load the news after a short delay
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
				loadNews();
			}
		}, 500);
	}

	@JavascriptInterface
	public void jscbBrowserLoadedSuccessfully() {

		// The view changes are posted to the UI thread, so this method works whichever thread
		// calls it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				swipeContainer.setRefreshing(false);
			}
		});
	}

	@Override
	public void onBackPressed() {

		// On the main news page, Back switches the hosting TabActivity to tab index 2; the cast
		// needs this activity to be hosted as a tab. On a child page, it instead calls the page's
		// own gotoMainPage() function.
		if (!onChildPage) {
			TabActivity parent = (TabActivity) this.getParent();
			parent.getTabHost().setCurrentTab(2);
		} else {
			browser.loadUrl("javascript:gotoMainPage();");
		}
	}

	public void loadNews() {
		ContentService cs = ContentService.getInstance();
		// Example: with base "B", league id "X" and pending guid "G", the URL is
		// "B/news.html?a=t&ol=X&id=G". With no guid, the "&id=" part is left out.
		String idstr = cs.getInitialNewsGuid() != null ? "&id=" + cs.getInitialNewsGuid() : "";
		String finalUrl = cs.getNewsBaseUrl() + "/news.html?a=t&ol=" + Settings.getOriginalLigId()
				+ idstr;
		browser.loadUrl(finalUrl);
		// The guid is used once: clearing it means later refreshes load the plain news page.
		cs.setInitialNewsGuid(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Tracker t = ((SlfApplication) getApplication()).getTracker(SlfApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("News View");

		String lig = Settings.getOriginalLigId();
		// Custom dimension 1 carries the value of Settings.getOriginalLigId() with the screen
		// view.
		t.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, lig).build());

	}

	@Override
	public void onRefresh() {
		// Reloads the page; the refresh spinner is only stopped when the page sends js:loaded.
		loadNews();

	}
}
