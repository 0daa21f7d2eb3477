/*
 * Reports a pause: fires the owner's "pause" event, then dispatches AdPaused to the publisher with
 * the stored url.
 */
package com.brameno.ad.sdk.view;

import com.brameno.ad.sdk.RhythmEvent;

final class PauseEventRunnable implements Runnable {
    final RhythmVideoAdInternal owner;
    final String url;

    PauseEventRunnable(final RhythmVideoAdInternal owner, final String url) {
        this.owner = owner;
        this.url = url;
    }
	
	public void run() 
	{
		try {
			// This only notifies; currentState is not changed here, unlike in ResumeAdRunnable.
			owner.fireEvent("pause");
			owner.dispatchEventToPublisher(RhythmEvent.AdPaused, this.url);
		} catch (Exception e) {			
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}

	}  
}
