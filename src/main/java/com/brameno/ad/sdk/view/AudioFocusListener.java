/*
 * Listens for audio focus changes on behalf of the owning video ad, but ignores every change it
 * receives.
 */
package com.brameno.ad.sdk.view;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

	// to accesss outer class data members
	final RhythmVideoAdInternal owner;

	AudioFocusListener(RhythmVideoAdInternal owner) {
		this.owner = owner;
	}

	public final void onAudioFocusChange(int focusChange) {
	}

}
