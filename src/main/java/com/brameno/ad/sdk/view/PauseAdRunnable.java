/*
 * Calls the owner's pause with the stored url, catching any exception and passing it to
 * rhythmVideoAd when that reference is non-null.
 */
package com.brameno.ad.sdk.view;

final class PauseAdRunnable implements Runnable {
    final RhythmVideoAdInternal owner;
    final String url;

    PauseAdRunnable(final RhythmVideoAdInternal owner, final String url) {
        this.owner = owner;
        this.url = url;
    }
	
	public void run() 
	{
		try {
			owner.pause(this.url);
		} catch (Exception e) {
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}		
	}
}
