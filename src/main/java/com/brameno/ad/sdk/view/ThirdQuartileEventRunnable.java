/*
 * Reports the third quartile: fires "thirdQuartile" on the owner, then dispatches
 * AdVideoThirdQuartile to the publisher with the stored url.
 */
package com.brameno.ad.sdk.view;

import com.brameno.ad.sdk.RhythmEvent;

final class ThirdQuartileEventRunnable implements Runnable {
    final RhythmVideoAdInternal owner;
    final String url;

    ThirdQuartileEventRunnable(final RhythmVideoAdInternal owner, final String url) {
        this.owner = owner;
        this.url = url;
    }
	
	public void run() 
	{
		try {      
			owner.fireEvent("thirdQuartile");
			owner.dispatchEventToPublisher(RhythmEvent.AdVideoThirdQuartile, this.url);
		} catch (Exception e) {			
			// A failure in the tracking call skips the publisher dispatch; the exception goes to
			// rhythmVideoAd if set.
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}

	}  

}
