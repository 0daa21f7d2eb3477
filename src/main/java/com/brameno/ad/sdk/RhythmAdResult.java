package com.brameno.ad.sdk;

/**
 * The caller's callback: "AdStopped" with an empty code, or "AdError" with the reason's code.
 */
public interface RhythmAdResult {
	/**
	 * For AdError, errorCode is a NoAdReason name such as "NO_AD".
	 */
	void onEvent(String event, String errorCode);
}
