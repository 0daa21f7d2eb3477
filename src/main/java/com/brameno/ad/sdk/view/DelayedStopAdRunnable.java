/*
 * Waits 500 ms on whatever thread runs it, then calls the owner's stopAd with an empty string.
 */
package com.brameno.ad.sdk.view;

final class DelayedStopAdRunnable implements Runnable {
    final RhythmVideoAdInternal owner;
    final int interval;

	DelayedStopAdRunnable(final RhythmVideoAdInternal owner) {
		this.owner = owner;
		this.interval = 500;
	}
	
	public void run() {

		try {
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			new StringBuilder("stopAdAfterInterval InterruptedException: ").append(e);   
		}

		// This still runs when the sleep is interrupted, only sooner.
		owner.stopAd("");
	}
}
