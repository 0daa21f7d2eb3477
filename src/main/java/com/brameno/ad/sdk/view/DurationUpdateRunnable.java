/*
 * Pushes a new duration string into the owner's timer view and tells the publisher
 * AdDurationChange with the stored url.
 */
package com.brameno.ad.sdk.view;

import com.brameno.ad.sdk.RhythmEvent;

final class DurationUpdateRunnable implements Runnable {
	final RhythmVideoAdInternal owner;
	final String duration;
	final String url;
    
	/**
	 *  updating duration/timer value
	 */
	public void run() 
	{
		try {
			
			// Without a timer view, neither the duration update nor the AdDurationChange event
			// happens.
			if(owner.rhythmTimerView != null)
			{
				owner.rhythmTimerView.updateDuration(duration); 
				owner.dispatchEventToPublisher(RhythmEvent.AdDurationChange, url);
			}

		} catch (Exception e) {			
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}

	}  
    
	DurationUpdateRunnable(final RhythmVideoAdInternal owner, final String duration, final String url) {
		this.owner = owner;
		this.duration = duration;
		this.url = url;
	}
	
}
