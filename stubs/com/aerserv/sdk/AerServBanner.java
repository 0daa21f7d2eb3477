// Stand-in for the AerServ banner ad view: serves no ad; it shows its placement name as a plain
// placeholder once configured and shown, and keeps whether it is playing.
package com.aerserv.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AerServBanner extends TextView {
    private AerServConfig config;
    private boolean playing;

    public AerServBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        if (config != null) {
            setText("Ad: " + config.placement);
            playing = true;
        }
    }

    public void play() {
        playing = config != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
