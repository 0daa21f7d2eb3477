package com.brameno.ad.sdk.settings;

import android.content.Context;
import android.os.Handler;
import android.database.ContentObserver;

/**
 * Observes system settings (the volume); subclasses act in onChange.
 */
public class SettingsContentObserver extends ContentObserver {
    /**
     * Kept for subclasses. onChange runs on the given handler's thread.
     */
    protected final Context context;

    public SettingsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }
}
