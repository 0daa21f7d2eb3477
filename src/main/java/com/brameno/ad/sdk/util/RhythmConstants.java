package com.brameno.ad.sdk.util;

/**
 * String keys and tags that must match their other side exactly. Changing a value stops lookups
 * from matching.
 */
public final class RhythmConstants {
	// Bridge query keys
	public static final String AD_DURATION = "adDuration";
	public static final String SKIPPABLE_BRIDGE_KEY = "adSkippableState";
	// Config key: true bypasses the proxy while the ad runs
	public static final String BYPASS_PROXY = "bypassProxy";
	// View tags
	public static final String UI_TAG_AD_WEBVIEW = "adWebView";
	public static final String UI_TAG_SKIP_WEBVIEW = "skipWebView";
	public static final String UI_TAG_TIMER_WEBVIEW = "timerWebView";
}
