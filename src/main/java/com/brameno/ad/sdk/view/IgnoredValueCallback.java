/*
 * A WebView ValueCallback whose onReceiveValue ignores the value handed to it, so passing it
 * discards the result.
 */
package com.brameno.ad.sdk.view;

import android.webkit.ValueCallback;

final class IgnoredValueCallback implements ValueCallback {
    final RhythmVideoAdInternal owner;

    IgnoredValueCallback(final RhythmVideoAdInternal owner) {
        this.owner = owner;
    }

	@Override
	public void onReceiveValue(Object value) {}
}
