/*
 * Reports video completion: fires the owner's "complete" event, then dispatches AdVideoComplete to
 * the publisher with the stored url.
 */
package com.brameno.ad.sdk.view;

import com.brameno.ad.sdk.RhythmEvent;

final class CompleteEventRunnable implements Runnable {
    final RhythmVideoAdInternal owner;
    final String url;

    CompleteEventRunnable(final RhythmVideoAdInternal owner, final String url) {
        this.owner = owner;
        this.url = url;
    }
	
	public void run() 
	{
		try {
			owner.fireEvent("complete");
			owner.dispatchEventToPublisher(RhythmEvent.AdVideoComplete, this.url);
		} catch (Exception e) {			
			// When the reporter is unset, the exception is dropped rather than rethrown.
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}

	}  

}
