package com.brameno.ad.sdk.view;

import android.webkit.ValueCallback;

/**
 * Callback whose JavaScript result is ignored.
 */
final class RhythmVideoAdInternal$24 implements ValueCallback {
    final RhythmVideoAdInternal owner;

    RhythmVideoAdInternal$24(final RhythmVideoAdInternal owner) {
        this.owner = owner;
    }

	@Override
	public void onReceiveValue(Object value) {}
}
