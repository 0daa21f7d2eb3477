/*
 * Makes the owner's toolbar visible when showCloseBar allows it, reporting any exception to the
 * ad. As a Runnable it can be posted to run later.
 */
package com.brameno.ad.sdk.view;

import android.view.View;

final class ToolbarShowRunnable implements Runnable {

	// to accesss outer class data members
	final RhythmVideoAdInternal owner;

	ToolbarShowRunnable(RhythmVideoAdInternal owner) {
		this.owner = owner;
	}

	public final void run() {
		try {

			// When showCloseBar is false the run changes nothing.
			if (owner.showCloseBar) {
				new StringBuilder(
						" =========== showToolBar() heart beat event did not return within 1 sec======= ")
						.append(owner.isBridgeAlive);

				owner.toolbar.setVisibility(View.VISIBLE);
			}

		} catch (Exception ex) {
			if (owner.rhythmVideoAd != null)
				owner.rhythmVideoAd.reportException(ex);
		}
	}
}
