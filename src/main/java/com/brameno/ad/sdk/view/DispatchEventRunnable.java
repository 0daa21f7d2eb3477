/*
 * Holds one event and URL so that the owner's dispatchEventToPublisher can run later as a posted
 * Runnable. Any exception is passed to the ad's reportException.
 */
package com.brameno.ad.sdk.view;

import com.brameno.ad.sdk.RhythmEvent;

final class DispatchEventRunnable implements Runnable {

	// to accesss outer class data members
	final RhythmVideoAdInternal owner;

	final RhythmEvent rhythmEvent;
	final String url;

	DispatchEventRunnable(RhythmVideoAdInternal owner, RhythmEvent rhythmEvent, String url) {
		this.owner = owner;
		this.rhythmEvent = rhythmEvent;
		this.url = url;
	}

	public final void run() {
		try {
			owner.dispatchEventToPublisher(rhythmEvent, url);
		} catch (Exception ex) {
			if (owner.rhythmVideoAd != null)
				owner.rhythmVideoAd.reportException(ex);
		}
	}
}
