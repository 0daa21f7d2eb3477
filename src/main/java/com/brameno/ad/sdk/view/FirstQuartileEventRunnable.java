/*
 * Reports the first quartile: fires the owner's "firstQuartile" event, then dispatches
 * AdVideoFirstQuartile to the publisher with the stored url.
 */
package com.brameno.ad.sdk.view;

import com.brameno.ad.sdk.RhythmEvent;

final class FirstQuartileEventRunnable implements Runnable {
    final RhythmVideoAdInternal owner;
    final String url;

    FirstQuartileEventRunnable(final RhythmVideoAdInternal owner, final String url) {
        this.owner = owner;
        this.url = url;
    }
	
	public void run() 
	{
		try {
			// The tracking event goes first; if it throws, the publisher dispatch is skipped and
			// the exception is only reported.
			owner.fireEvent("firstQuartile");
			owner.dispatchEventToPublisher(RhythmEvent.AdVideoFirstQuartile, this.url);
		} catch (Exception e) {			
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}

	}  

}
