/*
 * Loads the URL from an intent's "url" extra into a landing page view's WebView, trimming
 * surrounding whitespace first; it is meant to be posted as a Runnable.
 */
package com.brameno.ad.sdk.view;

import android.content.Intent;

public final class LoadLandingPageUrlRunnable implements Runnable {

	final RhythmLandingPageView landingPageView;
	final Intent intent;

	public LoadLandingPageUrlRunnable(RhythmLandingPageView rhythmLandingPageView, Intent intent) {
		this.landingPageView = rhythmLandingPageView;
		this.intent = intent;
	}

	@Override
	public void run() {
		// A missing "url" extra gives null here, and the trim calls below then throw
		// NullPointerException.
		String url = intent.getStringExtra("url");
		new StringBuilder("=================setUp landingPage==").append(url.trim());
		landingPageView.rhythmWebView.loadUrl(url.trim());
	}
}
