/*
 * Runs the owner's parseVASTTemplate on the stored url; an exception is handed to rhythmVideoAd
 * when present and otherwise swallowed, so no Exception escapes run.
 */
package com.brameno.ad.sdk.view;

final class ParseVastTemplateRunnable implements Runnable {
    final RhythmVideoAdInternal owner;
    final String url;

    ParseVastTemplateRunnable(final RhythmVideoAdInternal owner, final String url) {
        this.owner = owner;
        this.url = url;
    }
	/**
	 *  parsing VAST template
	 */
	public void run() 
	{
		try {
			owner.parseVASTTemplate(this.url);
		} catch (Exception exception) {
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(exception);
			}
		}   
	}  
    
}
