/*
 * Reports the midpoint: fires the owner's "midpoint" event, then dispatches AdVideoMidpoint to the
 * publisher with the stored url.
 */
package com.brameno.ad.sdk.view;

import com.brameno.ad.sdk.RhythmEvent;

final class MidpointEventRunnable implements Runnable {
    final RhythmVideoAdInternal owner;
    final String url;

    MidpointEventRunnable(final RhythmVideoAdInternal owner, final String url) {
        this.owner = owner;
        this.url = url;
    }
	
	public void run() 
	{
		try {
			owner.fireEvent("midpoint");
			owner.dispatchEventToPublisher(RhythmEvent.AdVideoMidpoint, this.url);

		} catch (Exception e) {			
			// Exceptions from either call end here; they reach rhythmVideoAd only when it is
			// non-null.
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}

	}  

}
