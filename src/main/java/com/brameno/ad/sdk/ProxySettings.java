/*
 * Keeps one saved copy of the four proxy properties in static state. bypassProxy and restoreProxy
 * must alternate: the bypassed flag turns a repeated call of either into a no-op.
 */
package com.brameno.ad.sdk;

import android.content.Context;

/**
 * Clears the JVM proxy properties for a request and puts them back afterwards.
 */
public final class ProxySettings {
	private static final String[] KEYS = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" };
	private static final String[] saved = new String[KEYS.length];
	private static boolean bypassed = false;

	public static synchronized void bypassProxy(Context context, BrameNoAd brameNoAd) {
		// A second bypass before a restore returns here, so the saved values are not overwritten
		// with cleared ones.
		if (bypassed)
			return;
		for (int i = 0; i < KEYS.length; i++) {
			saved[i] = System.getProperty(KEYS[i]);
			System.clearProperty(KEYS[i]);
		}
		bypassed = true;
	}

	public static synchronized void restoreProxy(Context context, BrameNoAd brameNoAd) {
		if (!bypassed)
			return;
		for (int i = 0; i < KEYS.length; i++) {
			// A property that was unset before the bypass stays unset.
			if (saved[i] != null)
				System.setProperty(KEYS[i], saved[i]);
		}
		bypassed = false;
	}
}
