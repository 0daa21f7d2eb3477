package com.brameno.ad.sdk.util;

import android.content.pm.ActivityInfo;

/**
 * MRAID forceOrientation values with the matching ActivityInfo orientation; NONE is not forced.
 */
public enum MraidOrientation {
	/**
	 * -1 is the value ActivityInfo uses for an unspecified orientation.
	 */
	NONE(-1),
	LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
	PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	public int mActivityInfoOrientation;

	MraidOrientation(int activityInfoOrientation) {
		mActivityInfoOrientation = activityInfoOrientation;
	}
}
