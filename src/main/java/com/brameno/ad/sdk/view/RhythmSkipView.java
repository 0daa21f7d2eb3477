/*
 * Hosts the ad's skip button as a transparent, non-scrolling WebView of fixed width and height,
 * nested in two LinearLayouts. setImage records the page URL and loads it on the UI thread through
 * LoadSkipUrlRunnable; when that exact URL finishes, AppWebViewClient runs the page's initSkip
 * script. The page reports back through the JavaScript bridge. A clickSkip message with
 * skipped=true either removes an expanded display ad or skips the ad, then clears the ad's busy
 * state. Exceptions on these paths go to the ad's exception reporter when it exists.
 */
package com.brameno.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brameno.ad.sdk.util.RhythmConstants;
import com.brameno.ad.sdk.util.Util;

/**
 *This is the instance class for view for showing Skip button
 *
 */

public final class RhythmSkipView extends RelativeLayout  {
	WebView webview = null;
	RhythmVideoAdInternal rhythmVideoAdInternal;
	int height;
	int width;
	private LinearLayout parentLinearLayout;
	LinearLayout webviewLinearLayout;
	/**
	 * Name under which JavaScript in the skip page calls WebSkipInterface.
	 */
	private final String SKIP_BRIDGE_NAME = "rnmdBridgeCalls";
	/**
	 * Each finished URL is compared with this value, so initSkip runs only for the skip page
	 * itself and not for pages it navigates to.
	 */
	String skipButtonUrl="";
	public RhythmSkipView(Context context, RhythmVideoAdInternal rhythmVideoAdInternal, int width, int height) {
		super(context);
		this.height = height;
		this.width = width;
		this.rhythmVideoAdInternal = rhythmVideoAdInternal;
		parentLinearLayout = new LinearLayout(context);
		webviewLinearLayout = new LinearLayout(context);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);

		parentLinearLayout.setLayoutParams(layoutParams);
		webviewLinearLayout.setLayoutParams(linearLayoutParams);

		webview = new WebView(context);
		webview.setLayoutParams(linearLayoutParams);
		webviewLinearLayout.addView(webview);

		parentLinearLayout.addView(webviewLinearLayout);

		setLayoutParams(layoutParams);

		addView(parentLinearLayout);
		// A JavaScript interface takes effect on the next page load, so it is registered here
		// before any URL is loaded.
		webview.addJavascriptInterface(new WebSkipInterface(context), SKIP_BRIDGE_NAME);
		webview.setWebViewClient(new AppWebViewClient());
		
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setScrollContainer(false);
		webview.getSettings().setNeedInitialFocus(false);
		webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		Util.enableChromeDebugging();
		webview.setBackgroundColor(0x00000000);
		webview.setTag(RhythmConstants.UI_TAG_SKIP_WEBVIEW);
	}

	
	
	/**
	 * Loads the skip button page; when it finishes, the skip control is initialised.
	 */
	final void setImage(String url) {
		// A URL rejected by Util.isNull leaves the previous skipButtonUrl and page unchanged.
		if (Util.isNull(url))
			return;
		skipButtonUrl = url;
		performOnUiThread(new LoadSkipUrlRunnable(this, url));
	}

	class AppWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Once the skip button page has loaded, initialise the skip control.
			try{
			
			// This is an exact string match, so a finished URL that differs in any character from
			// the one passed to setImage does not trigger initSkip.
			if(url.equals(skipButtonUrl)){
				// onPageFinished is called on the UI thread, so runOnUiThread runs this task at
				// once.
				performOnUiThread(new Runnable() {
					public void run() {
	
						try {
							webview.loadUrl(String.format("javascript:%s", "net.rnmd.initSkip(true)"));
						} catch (Exception e) {
							if (rhythmVideoAdInternal != null && rhythmVideoAdInternal.rhythmVideoAd != null) {
								rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
							}
						}
	
					}
				});
				
			}
			}catch(Exception e){
				if (rhythmVideoAdInternal != null && rhythmVideoAdInternal.rhythmVideoAd != null) {
					rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
				}
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false keeps every navigation inside this WebView.
			return false;
		}
	}
	
	/**
	 * The runnable is dropped when the context is not an Activity, so setImage then loads nothing.
	 */
	final void performOnUiThread(Runnable runnable) {

		if (getContext() instanceof Activity) {
			Activity mActivity = (Activity) getContext();
			mActivity.runOnUiThread(runnable);
		}
	}
	
	/**
	 * JavaScript bridge that receives skip events from the skip button page.
	 */
	public class WebSkipInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebSkipInterface(Context c) {
			mContext = c;
		}

		/**
		 * JavaScript bridge methods are called on a WebView background thread, not the UI thread.
		 */
		@JavascriptInterface
		public void onBridgeCalls(String message) {

			try {
				new ClickHandler();
				// A null event type is ignored without any action.
				ClickHandler.ClickEventType clickedEvent = ClickHandler.getEventType(message);

				if (clickedEvent != null) {
					switch (clickedEvent) {
					case clickSkip:
						String skip = ClickHandler.getQueryParameters(message, "skipped");
						// Boolean.parseBoolean accepts only "true" in any letter case; a missing
						// or other value leaves the ad running.
						if (Boolean.parseBoolean(skip)) {
							// An expanded display ad, one whose state is not DEFAULT, has its
							// expanded view removed instead of being skipped.
							if (rhythmVideoAdInternal.isDisplayAd
									&& rhythmVideoAdInternal.displayState != RhythmVideoAdInternal.DisplayState.DEFAULT) {
								rhythmVideoAdInternal.removeExpandedViewBeforeAdClose();
							} else {
								rhythmVideoAdInternal.skipAd("");
							}
							if (rhythmVideoAdInternal.rhythmVideoAd != null) {
								rhythmVideoAdInternal.rhythmVideoAd.clearBusyState();
							}
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				if (rhythmVideoAdInternal != null && rhythmVideoAdInternal.rhythmVideoAd != null) {
					rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
				}
			}
		}
	}
	
	
}
