/*
 * Reads the countdown timer settings from the owner's UI map, sizes the timer against the screen,
 * and creates the owner's timer view. It then positions the view and starts the countdown with the
 * session duration. It writes isCountDownTimerSetVisible and rhythmTimerView on the shared owner.
 * Every failure is passed to the ad's reportException instead of being thrown.
 */
package com.brameno.ad.sdk.view;

import android.util.DisplayMetrics;

import com.brameno.ad.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

final class CountDownTimerSetup implements Runnable {

	final RhythmVideoAdInternal owner;

	CountDownTimerSetup(RhythmVideoAdInternal owner) {
		this.owner = owner;
	}

	public final void run() {
		try {

			owner.isCountDownTimerSetVisible = Util.parseBooleanValue(owner.uiHashMap
					.get("countDownTimerVisible"));
			new StringBuilder("=============isCountDownTimerSetVisible============")
					.append(owner.isCountDownTimerSetVisible);
			// screen size

			int width = 0, height = 0;
			DisplayMetrics dMetrics = Util.getDisplayMetrics(owner.context);

			int screenWidth = dMetrics.widthPixels;
			int screenHeight = dMetrics.heightPixels;

			// width - height of timer

			if (!owner.uiHashMap.containsKey("countDownTimerSize")) {
				// Without a size entry no timer view is made, although the visibility flag above
				// has already been stored.
				return;
			}

			try {
				String timerSize = owner.uiHashMap.get("countDownTimerSize");
				if (!Util.isNull(timerSize)) {
					JSONObject sizeObject = new JSONObject(timerSize);
					if (sizeObject.has("width")) {
						String w = sizeObject.getString("width").trim();
						width = owner.getWidgetSize(w, screenWidth);
					}

					// the height comes from "height", or from "width" when the size has no height
					String heightKey = sizeObject.has("height") ? "height" : "width";
					// When neither key exists, height stays 0. With only a width, the same width
					// text is passed to getWidgetSize again, this time against screenHeight.
					if (sizeObject.has(heightKey)) {
						String h = sizeObject.getString(heightKey).trim();
						height = owner.getWidgetSize(h, screenHeight);
					}
					new StringBuilder("=============TIMER WIDTH and Height ============").append(width).append(",")
							.append(height);
				}

			} catch (JSONException jsonEx) {
				// A parse failure is reported but not fatal: the view below is still built with
				// whatever sizes were read, possibly 0.
				if (owner.rhythmVideoAd != null)
					owner.rhythmVideoAd.reportException(jsonEx);

			} catch (Exception ex) {
				if (owner.rhythmVideoAd != null)
					owner.rhythmVideoAd.reportException(ex);
			}

			try {
				owner.rhythmTimerView = new RhythmTimerView(owner.context, owner, width, height);
				owner.updateTimerPosition();

				// The view is created and positioned for any size, but the countdown is set up
				// only when both sides came out positive.
				if (width > 0 && height > 0) {

					owner.rhythmTimerView.setUpTimer(owner.videoSession.duration,
							owner.uiHashMap.get("countDownTimerUrl"));
				}

			} catch (Exception ex) {
				if (owner.rhythmVideoAd != null)
					owner.rhythmVideoAd.reportException(ex);
			}

		} catch (Exception ex) {
			if (owner.rhythmVideoAd != null)
				owner.rhythmVideoAd.reportException(ex);
		}
	}
}
