/*
 * Shows the owner's toolbar unless the ad is playing, stops its ad-remaining check timer, and
 * reports any exception to the ad.
 */
package com.brameno.ad.sdk.view;

import android.view.View;

final class ShowToolbarAndStopTimer implements Runnable {

	// to accesss outer class data members
	final RhythmVideoAdInternal owner;

	ShowToolbarAndStopTimer(RhythmVideoAdInternal owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			// The toolbar is shown only when not playing, but the remaining-time check timer is
			// stopped in either case.
			if (owner.currentState != RhythmVideoAdInternal.State.playing) {
				owner.toolbar.setVisibility(View.VISIBLE);
			}

			owner.stopAdRemainingcheckTimer();

		} catch (Exception ex) {
			if (owner.rhythmVideoAd != null)
				owner.rhythmVideoAd.reportException(ex);
		}

	}

}
