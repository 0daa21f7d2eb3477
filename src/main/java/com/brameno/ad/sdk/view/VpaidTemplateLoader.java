/*
 * Prepares the owner's VPAID WebView and loads the template into it. It removes earlier creatives,
 * configures the WebView for script-driven media playback, lets a custom VPAID url override the
 * template, then loads it and starts the timeout, init and general timers. Nothing loads when the
 * WebView is null or the template is empty.
 */
package com.brameno.ad.sdk.view;

import android.os.Build;
import android.view.View;

import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.util.NoAdReason;
import com.brameno.ad.sdk.util.Util;

/**
* method to load Vpaid template into webview
*/
public final class VpaidTemplateLoader implements Runnable {
    public VpaidTemplateLoader(final RhythmVideoAdInternal owner) {
	this.owner = owner;
    }
	
	public void run() 
	{
		try {

			owner.removeCreatives();// placeholder ads i.e., anchor

			if (null != owner.rhythmVpaidAdView) {
				owner.loadingFirstTime = true;
				owner.rhythmVpaidAdView.setVisibility(View.VISIBLE);
				// Clearing history and cache before each load keeps a previous creative's pages
				// and cached files from being reused.
				owner.rhythmVpaidAdView.clearHistory();
				owner.rhythmVpaidAdView.clearCache(true);

				RhythmVideoAdInternal.AppWebViewClient webViewClient = owner.new AppWebViewClient();

				owner.rhythmVpaidAdView.setWebViewClient(webViewClient);

				owner.rhythmVpaidAdView.setWebChromeClient(new VpaidWebChromeClient(this));
				
				owner.rhythmVpaidAdView.setHorizontalScrollBarEnabled(false);

				owner.rhythmVpaidAdView.setVerticalScrollBarEnabled(false);

				owner.rhythmVpaidAdView.getSettings().setNeedInitialFocus(false);

				// set a useragent here
				owner.rhythmVpaidAdView.getSettings().setUserAgentString(owner.userAgent);

				owner.rhythmVpaidAdView.getSettings().setJavaScriptEnabled(true);

				owner.rhythmVpaidAdView.getSettings().setDomStorageEnabled(true);
				owner.rhythmVpaidAdView.getSettings().setLoadWithOverviewMode(true);
				
				Util.enableChromeDebugging();
				
				if(Build.VERSION.SDK_INT >= 17){
					// This lets the template start media without a user tap; the setting exists
					// only from API 17, hence the check.
					owner.rhythmVpaidAdView.getSettings().setMediaPlaybackRequiresUserGesture(false);
				}

				// The custom url is used only when it is non-null and not blank; otherwise the
				// owner's existing vpaidTemplate stays.
				if (null != RhythmAdParameters.getValidString(owner.rhythmAdParameters.customVpaidUrl) && RhythmAdParameters.getValidString(owner.rhythmAdParameters.customVpaidUrl).trim().length() > 0){
					owner.vpaidTemplate = RhythmAdParameters.getValidString(owner.rhythmAdParameters.customVpaidUrl);
				}
				new StringBuilder("=================loading vpaid template ==").append(owner.vpaidTemplate);
				if(!Util.isNull(owner.vpaidTemplate)){
					owner.rhythmVpaidAdView.loadUrl(owner.vpaidTemplate);
					owner.timeOut = true;
					// The timeout is parsed as a double from the "vpaidTimeoutSeconds" entry, for
					// example "10.5"; a missing or non-numeric value throws and is reported after
					// the url is already loading and timeOut is true.
					owner.startErrorTimer(Double.parseDouble(owner.uiHashMap.get("vpaidTimeoutSeconds")), NoAdReason.VPAID_TEMPLATE_TIMEOUT_ERROR.toString());
					owner.startInitTimer();
					owner.startTimer();
				}
			}

		} catch (Exception e) {
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}
		}
	}// end of run()
	
	final RhythmVideoAdInternal owner;
}
