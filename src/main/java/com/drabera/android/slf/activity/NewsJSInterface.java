package com.drabera.android.slf.activity;

import android.webkit.JavascriptInterface;

/** What the news page's script may call, as window.droid. */
public class NewsJSInterface {

	private final NewsActivity activity;

	public NewsJSInterface(NewsActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void jscbBrowserLoadedSuccessfully() {
		activity.jscbBrowserLoadedSuccessfully();
	}
}
