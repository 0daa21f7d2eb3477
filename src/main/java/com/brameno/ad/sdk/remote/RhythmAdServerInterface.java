/*
 * Callbacks for a loaded video session, or for the reason that no ad loaded.
 */
package com.brameno.ad.sdk.remote;

import com.brameno.ad.sdk.media.VideoAdSession;
import com.brameno.ad.sdk.util.NoAdReason;

public interface RhythmAdServerInterface {
	public void videoSessionLoaded(final VideoAdSession vas);
	public void dataNotLoaded(final NoAdReason ar);
}
