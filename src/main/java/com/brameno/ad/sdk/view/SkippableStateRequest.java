/*
 * Asks whether skipping is allowed: display ads are marked skippable at once through
 * onSkipAvailable("true"), while video ads query the VPAID creative through injected JavaScript.
 */
package com.brameno.ad.sdk.view;

public final class SkippableStateRequest implements Runnable {
    public SkippableStateRequest(final RhythmVideoAdInternal owner) {
	this.owner = owner;
    }

	@Override
	public void run() {
		try{
			if(owner.isDisplayAd){
				owner.onSkipAvailable("true");
			}else {
				owner.injectJavaScriptWrapper("net.rnmd.vpaid.getAdSkippableState();");
			}
		}catch (Exception e) {			
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}

	}
	
	final RhythmVideoAdInternal owner;
}
