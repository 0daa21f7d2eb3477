package com.brameno.ad.sdk.view;

/**
 * Told when the landing page closes; openVideo true resumes the ad.
 */
public interface RhythmLandingPageViewListener {
	/**
	 * Called once the landing page has closed.
	 */
	void didDismissLandingPageView(boolean openVideo);
}
