/*
 * Resumes the owner's timer view and, if the owner was not already playing, marks it playing and
 * reports "resume" plus AdPlaying to the publisher.
 */
package com.brameno.ad.sdk.view;

import com.brameno.ad.sdk.RhythmEvent;

final class ResumeAdRunnable implements Runnable {
    final RhythmVideoAdInternal owner;
    final String url;

    ResumeAdRunnable(final RhythmVideoAdInternal owner, final String url) {
        this.owner = owner;
        this.url = url;
    }
	
	/**
	 *  resume ad view
	 */
	public void run() 
	{
		try {
			if (owner.rhythmTimerView != null) {
				owner.rhythmTimerView.resumeTimer();
			}
			// The state check keeps repeated resumes from repeating events: a second run still
			// resumes the timer but emits no duplicate "resume" or AdPlaying.
			if (owner.currentState != RhythmVideoAdInternal.State.playing) {
				owner.currentState = RhythmVideoAdInternal.State.playing;
				owner.fireEvent("resume");
				owner.dispatchEventToPublisher(RhythmEvent.AdPlaying, this.url);
			}
		} catch (Exception e) {			
			if(null != owner.rhythmVideoAd){             
				owner.rhythmVideoAd.reportException(e);
			}
		}
	}
}
