/*
 * Hides the owner's skip bar when it should not show; for a fullscreen display ad it also resets
 * the close timer and calls showSkip.
 */
package com.brameno.ad.sdk.view;

import android.view.View;

final class SkipBarVisibilityUpdater implements Runnable {
    final RhythmVideoAdInternal owner;

    SkipBarVisibilityUpdater(final RhythmVideoAdInternal owner) {
        this.owner = owner;
    }
	
	public void run() {
		try{
			Boolean isVisible = false;
			new StringBuilder(" ============== Ad is skippable to set delay ").append(owner.isSkippable);
			if(null != owner.skipBar){	
				// Display ads that are not fullscreen leave isVisible false and are hidden;
				// fullscreen ones show unless a timer duration is set and the ad is not skippable;
				// video ads follow isSkippable.
				if (owner.isDisplayAd) {				
					if (owner.isFullscreen) {
						if(owner.adHasTimerDuration) {
							isVisible = owner.isSkippable;
						}else {
							isVisible = true;
						}					
						owner.resetCloseTimer();
						owner.showSkip();
					}
				}else {
					isVisible = owner.isSkippable;
				}
				if(!isVisible) {
					owner.skipBar.setVisibility(View.GONE);
				}
			}
		}catch (Exception e) {
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}   		
	}
}
