package com.brameno.ad.sdk;

/**
 * The events an ad sends to its listeners; the name is the event string the publisher receives.
 */
public enum RhythmEvent {
	AdClickThru,
	AdClosed,
	AdClosedLandingPage,
	AdCompleted,
	AdDurationChange,
	AdError,
	AdExpanded,
	AdImpression,
	AdLoaded,
	AdOpenedExternalApp,
	AdOpenedLandingPage,
	AdPaused,
	AdPlaying,
	AdRemainingTimeChange,
	AdSkippableStateChange,
	AdSkippableStateReturn,
	AdSkipped,
	AdStarted,
	/**
	 * AdStopped and AdError end an ad. AdError carries "errorCode" in its extras.
	 */
	AdStopped,
	AdUnExpanded,
	AdUserClose,
	AdVideoComplete,
	AdVideoFirstQuartile,
	AdVideoMidpoint,
	AdVideoStart,
	AdVideoThirdQuartile,
	DeviceBackButtonPressed
}
