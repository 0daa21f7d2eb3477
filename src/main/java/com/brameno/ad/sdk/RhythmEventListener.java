package com.brameno.ad.sdk;

import java.util.HashMap;

/**
 * Receives one kind of RhythmEvent, registered with BrameNoAd.addRhythmEventListener.
 */
public interface RhythmEventListener {
	/**
	 * When dispatchRhythmEvent calls this, extras is never null.
	 */
	void onEvent(RhythmEvent event, HashMap<String, String> extras);
}
