/*
 * Callback pair that delivers either the loaded ad parameters or a failure reason from config
 * loading.
 */
package com.brameno.ad.sdk.config;

import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.util.NoAdReason;

public interface RhythmServerConfigInterface {

    void configLoaded(RhythmAdParameters rhythmAdParameters);

    void configError(NoAdReason configError);
}
