/*
 * Runs the owner's parseCreativeJSON on the stored url, passing any exception to the owner's
 * rhythmVideoAd when that is set instead of letting it escape run.
 */
package com.brameno.ad.sdk.view;

final class ParseCreativeJsonRunnable implements Runnable {
	final RhythmVideoAdInternal owner;
	final String url;
   
	ParseCreativeJsonRunnable(final RhythmVideoAdInternal owner, final String url) {
		this.owner = owner;
		this.url = url;
	}
	
	/**
	 *  parsing creative JSON
	 */
	public void run() {
		try {
			owner.parseCreativeJSON(this.url);

		} catch (Exception e) {			
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}
	}  
    
}
