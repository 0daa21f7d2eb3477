/*
 * Handles ad start: notifies the owner, clears the timeout flag and error timer, marks playback as
 * playing, reports "start" and AdVideoStart, then sets up the timer text, volume image and timer
 * view.
 */
package com.brameno.ad.sdk.view;

import com.brameno.ad.sdk.RhythmEvent;

final class VideoStartRunnable implements Runnable {
	final RhythmVideoAdInternal owner;
	final String url;
	
	VideoStartRunnable(final RhythmVideoAdInternal owner, final String url) {
			this.owner = owner;
			this.url = url;
		}
	
	public void run() 
	{
		try {
			owner.onAdStarted(this.url);
			// This undoes the timeOut flag and error timer that VpaidTemplateLoader sets when it
			// loads the template.
			owner.timeOut = false;
			owner.dismissErrorTimer();
			owner.currentState = RhythmVideoAdInternal.State.playing;

			owner.fireEvent("start");
			owner.dispatchEventToPublisher(RhythmEvent.AdVideoStart, this.url);
			owner.setTimerText();
			owner.setVolumeImage(); 
			if(owner.rhythmTimerView != null)
			{
				owner.rhythmTimerView.startTimer();
				owner.setTimerVisibility();
			}
		} catch (Exception e) {			
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}

	}  
}
