/*
 * Resets the owner's display state to DEFAULT and injects a mraid.internal.setProperties call. The
 * call reports the ad as ready and viewable, with its placement type, state, screen size and web
 * view screen settings.
 */
package com.brameno.ad.sdk.view;

final class MraidPropertiesUpdater implements Runnable {

	final RhythmVideoAdInternal owner;
	MraidPropertiesUpdater(RhythmVideoAdInternal owner) {
		this.owner = owner;
	}
	public final void run() {
		try {

			// Set before formatting, so the script reports the state as 'default'.
			owner.displayState = RhythmVideoAdInternal.DisplayState.DEFAULT;
			String elementValue = "mraid.internal.setProperties({ready:%s,viewable:%s,placementType:'%s',state:'%s',expandWidth: '%s',expandHeight: '%s',%s});";
			elementValue = String.format(elementValue, true, true, owner.getPlacementType(),
					owner.displayState.name().toLowerCase(), String.valueOf(owner.screenWidth),
					String.valueOf(owner.screenHeight), owner.getWebviewScreenSettings(owner.getProperties()));
			owner.injectJavaScriptWrapper(elementValue);

		} catch (Exception ex) {
			if (owner.rhythmVideoAd != null)
				owner.rhythmVideoAd.reportException(ex);
		}
	}

}
