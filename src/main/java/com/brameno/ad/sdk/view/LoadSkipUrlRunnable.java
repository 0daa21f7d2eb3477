/*
 * Loads a skip button URL into a skip view's WebView when run. Any exception from loading goes to
 * the ad's exception reporter when those ad objects exist, and is otherwise dropped.
 */
package com.brameno.ad.sdk.view;

final class LoadSkipUrlRunnable implements Runnable {
	final RhythmSkipView skipView;
	final String url;
	LoadSkipUrlRunnable(RhythmSkipView rhythmSkipView, String skipButtonUrl) {
		skipView = rhythmSkipView;
		url = skipButtonUrl;
	}
	
	@Override
	public void run() {
		try {
			skipView.webview.loadUrl(url);
		} catch (Exception e) {
			if (skipView.rhythmVideoAdInternal != null && skipView.rhythmVideoAdInternal.rhythmVideoAd != null) {
				skipView.rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
			}
		}
	}
}
