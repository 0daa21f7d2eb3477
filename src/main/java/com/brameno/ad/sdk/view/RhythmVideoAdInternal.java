package com.brameno.ad.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.MailTo;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brameno.ad.sdk.ProxySettings;
import com.brameno.ad.sdk.RhythmEvent;
import com.brameno.ad.sdk.BrameNoAd;
import com.brameno.ad.sdk.BrameNoAdActivity;
import com.brameno.ad.sdk.config.Headers;
import com.brameno.ad.sdk.events.DisplayEventTracking;
import com.brameno.ad.sdk.media.AdMedia;
import com.brameno.ad.sdk.media.VideoAdSession;
import com.brameno.ad.sdk.remote.RhythmAdServerAPI;
import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.settings.SettingsContentObserver;
import com.brameno.ad.sdk.util.ActivityIPCHelper;
import com.brameno.ad.sdk.util.JobRunner;
import com.brameno.ad.sdk.util.MraidOrientation;
import com.brameno.ad.sdk.util.NoAdReason;
import com.brameno.ad.sdk.util.RLog;
import com.brameno.ad.sdk.util.RhythmConstants;
import com.brameno.ad.sdk.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch listener so onTouch can record taps on the ad webview, and as the landing
 * page listener so a closed landing page can resume or end the ad.
 */
public final class RhythmVideoAdInternal extends FrameLayout implements View.OnTouchListener, RhythmLandingPageViewListener
{
	/**
	 * The WebView that holds the template and creative. destroyWebView sets it to null, and
	 * injectJavaScriptWrapper checks for null before every call, so injections queued after
	 * teardown do nothing.
	 */
	RhythmWebView rhythmVpaidAdView = null;
	/**
	 * Read by addTimerBar, the timer layout code and getAdRemainingTime; destroyWebView cleans its
	 * inner webview and drops it.
	 */
	RhythmTimerView rhythmTimerView = null;
	/**
	 * Placed into skipBar by addSkipBar and sized by getSkipLayoutParams; destroyWebView cleans
	 * its inner webview and drops it.
	 */
	RhythmSkipView rhythmSkipView = null;

	/**
	 * Holds the creative webview's RelativeLayout; unExpandView takes a two-part expand webview
	 * out of it and puts the main layout back.
	 */
	FrameLayout webViewLayout = null;
	Context context = null;
	/**
	 * The owning ad object; it may be null, so almost every call on it is null-checked, and
	 * bringDownAdView clears its reference back to this view.
	 */
	public BrameNoAd rhythmVideoAd = null;
	/**
	 * Root of the layout built by addWebViewLayout, holding webViewLayout, the bottom toolbar and
	 * the top button bar; removeCreatives keeps only this child, and expand or resize swap its
	 * layout params.
	 */
	FrameLayout mainWebviewLayout = null;
	/**
	 * Top bar that holds both skipBar and timerBar, so addSkipBar and addTimerBar need
	 * addWebViewLayout to have run first.
	 */
	RelativeLayout buttonTopBar;
	RelativeLayout skipBar;
	RelativeLayout timerBar;
	RelativeLayout toolbar;
	/**
	 * The Close button in the bottom toolbar; a tap runs userClose, the same path as the bridge's
	 * onAdUserClose.
	 */
	private Button closeButton;
	// stores the current state of the vpaid player.
	State currentState;
	// This variable is modified in resetTimerAndSkipPosition method
	private int layoutHeight;
	// This variable is modified in resetTimerAndSkipPosition method
	private int layoutWidth;
	/**
	 * Last remaining-time string from the bridge; when the next poll returns the same value,
	 * playback is taken as stalled and the timer view pauses.
	 */
	private String previousTime;
	/**
	 * Set in onAdLoaded only when the loaded URL carries an adDuration query value above zero.
	 */
	boolean adHasTimerDuration;
	/**
	 * Lets the first valid remaining-time value seed the timer view before the stall check begins.
	 */
	private boolean isFirstTimeToGetTotalDuration = true;
	/**
	 * CheckErrorTask acts only while this is true; code clears it before dismissing the error
	 * timer and sets it again when a new timeout window opens.
	 */
	boolean timeOut;


	//-----BRIDGE CALLS
	private final String START_AD = "net.rnmd.vpaid.startAd();";
	private final String PAUSE_AD = "net.rnmd.vpaid.pauseAd();";
	private final String RESUME_AD = "net.rnmd.vpaid.resumeAd();";
	private final String STOP_AD = "net.rnmd.vpaid.stopAd();";
	/**
	 * Each bridge call is injected as a statement; answers come back through the WebAppInterface
	 * methods of the same name, such as getAdSkippableState and getAdRemainingTime.
	 */
	private final String AD_SKIPPABLE = "net.rnmd.vpaid.getAdSkippableState();";
	private final String AD_REMAINING_TIME = "net.rnmd.vpaid.getAdRemainingTime();";
	private final String HEART_BEAT = "net.rnmd.vpaid.heartbeat();";
	/**
	 * Name under which setUpWebView exposes WebAppInterface to the page's JavaScript, so the page
	 * calls it as rnmdBridgeCalls.onBridgeCalls and similar.
	 */
	private final String VPAID_BRIDGE_NAME = "rnmdBridgeCalls";
	private final String SKIP_AD = "net.rnmd.vpaid.skipAd();";
	private final String GET_DISPLAY_DATA = "net.rnmd.vpaid.getDisplayAdData();";
	//MRAID
	private final String MRAID_SCHEME = "brameno.sdk.";
	/**
	 * Filled with a boolean by String.format; false yields
	 * "mraid.internal.setProperties({viewable: false});".
	 */
	private final String MRAID_VIEWABLE = "mraid.internal.setProperties({viewable: %s});";
	/**
	 * Creates the brameno.sdk namespace without replacing an existing one, so it can be injected
	 * more than once, as onPageFinished and the available event both do.
	 */
	private final String MARAID_INIT_VAR = "var brameno = brameno || {}; brameno.sdk = brameno.sdk || {};";
	/**
	 * The first %s takes the lowercase DisplayState name and the second the coordinate text from
	 * getWebviewScreenSettings, for example "state: 'resized',currentX:
	 * 0,currentY:50,currentWidth:320,currentHeight:250".
	 */
	private final String MRAID_STATE = "mraid.internal.setProperties({state: '%s',%s});";
	private final String DISPLAY = "display";
	private final String AD_TYPE = "adType";
	/**
	 * Passed as the event URL when the back button skips the ad, so the publisher event carries no
	 * extra parameters.
	 */
	private final String ON_DEVICE_BACK_BUTTON_PRESSED = "sdk://onDeviceBackButtonPressed";
	
	VideoAdSession videoSession = null;
	/**
	 * Captured from the new webview's settings in setUpWebView.
	 */
	String userAgent = "";
	// Template page the VPAID creative is loaded into
	String vpaidTemplate = "";
	/**
	 * The template's onPageFinished can fire again, for example after a reload; this flag makes
	 * the creative load only on the first finish.
	 */
	boolean loadingFirstTime = true;
	VpaidStatusTask vpaidStatusTask;
	Timer vpaidTimer;
	/**
	 * Heartbeat flag: HeartBeatCheck sets it false before each ping and the bridge's heartbeat
	 * callback sets it back, so a false value at the next tick means no answer came.
	 */
	boolean isBridgeAlive = true;
	private Timer errorTimer;
	private CheckErrorTask checkErrorTask;
	private Timer heartBeatTimer;
	private HeartBeatCheck heartBeatCheck;
	private Timer adPlayingTimer;
	private AdPlayingCheck adPlayingCheck;
	/**
	 * Timers are started from the UI thread and the bridge thread and cancelled from timer
	 * threads, so each Timer and TimerTask pair is replaced only under its own lock.
	 */
	private Object errorTimerSynchronizeObject = new Object();
	Object vpaidTimerSynchronizeObject = new Object();
	private Object heartBeatTimerSynchronizeObject = new Object();
	private Object adPlayingTimerSynchronizeObject = new Object();
	
	/**
	 * Period of VpaidStatusTask, which asks the bridge for the remaining time once a second.
	 */
	private final int CHECK_INTERVAL = 1000; // In millis, for vpaid status
	/**
	 * Delay between injecting stop or skip and bringing the view down, giving the page time to
	 * handle the call.
	 */
	private final int STOP_AD_INTERVAL = 500; // In millis, delay before the ad is brought down

	/**
	 * Makes fireImpression fire its tracking and AdImpression at most once, whether the trigger is
	 * onAdImpression or onAdStarted.
	 */
	boolean isAdAckFired = false;
	/**
	 * Ensures stop injects the stop or viewable=false script at most once even if stop is called
	 * repeatedly.
	 */
	private boolean stopInjected = false;
	/**
	 * String configuration read by key; timeouts and delays are parsed from it with
	 * Double.parseDouble, so a missing key makes that parse throw.
	 */
	public HashMap<String, String> uiHashMap = null;
	// Skippable
	boolean isSkippable = true;
	/**
	 * Set once the remaining time drops to the configured delay point; showSkip requires both this
	 * and isSkippable.
	 */
	boolean isTimeToShowSkipButton = false; // Flag to toggle the skip button
	/**
	 * Checked together with skip bar visibility before the back button may skip the ad.
	 */
	boolean allowBackButtonPress = true;
	// Count down timer
	boolean isCountDownTimerSetVisible = true;
	/**
	 * Written by shouldInterceptUrl just before getWebResourceResponse opens it, so the two must
	 * run as a pair for the same request.
	 */
	private String urlMapTo = "";
	/**
	 * Maps a substring of a request URL to the URL whose content replaces it; filled and emptied
	 * by the map and unmap bridge events and read on WebView request threads, hence the
	 * synchronized blocks.
	 */
	private HashMap<String, String> urlMapRequestKeys = new HashMap<String, String>();
	/**
	 * Reason that stopAd reports when currentState is error; startErrorTimer sets it and
	 * dismissErrorTimer clears it.
	 */
	private String error_code = "";
	/**
	 * Parameters of the bridge's last onAdError; when not empty, dispatchAdError reports the
	 * bridge's own error URL instead of building one.
	 */
	private HashMap<String, String> errorHashmap = new HashMap<String, String>();
	/**
	 * HeartBeatCheck only pings while this is true; startHearBeatTimer sets it and
	 * stopHeartBeatTimer clears it.
	 */
	boolean showCloseBar = true;
	/**
	 * Deadline in milliseconds, set when a playing ad pauses; resume stops the ad instead of
	 * resuming once the clock passes it.
	 */
	private int adResumeTimeOut = 0;
	/**
	 * One-shot: a landing page closed with openVideo false skips the next resume, after which
	 * resume sets it back to true.
	 */
	private boolean resumeAd = true;
	/**
	 * Blocks a second landing page while one is open and keeps navigation inside it from being
	 * treated as a click-through.
	 */
	private boolean isLandingPageOpen = false;
	/**
	 * Used as both the first delay and the period, in milliseconds, of the heartbeat Timer, so it
	 * must be positive.
	 */
	int heartbeatTimeout = 0;
	/**
	 * Added as milliseconds to the current time in pause to form adResumeTimeOut.
	 */
	double adResumeTimeoutMillis = 0;
	/**
	 * stopAd brings the view down with AdStopped only when startAd has run; earlier stops with no
	 * error leave the view in place.
	 */
	public boolean startAdInjected = false;
	private final String CUSTOM_CLOSE_KEY = "customClose";
	/**
	 * Full event URL of the bridge's last onAdError, reported as-is by dispatchAdError.
	 */
	private String vpaidErrorUrl = "";
	// TRUE, if it is MRAID display ad
	public boolean isDisplayAd = false;
	/**
	 * While true, onPageFinished runs the MRAID setup and page loads are not treated as clicks.
	 */
	boolean isDisplayAdDataLoading = false;
	/**
	 * Raw display ad data from the bridge or parseCreativeJSON, consumed by DisplayAdDataLoader.
	 */
	String displayAdDataString = "";
	/**
	 * Taken from the parameters at construction; decides placement type, skippability of display
	 * ads, background color calls and which Activity controls orientation.
	 */
	boolean isFullscreen = false;
	/**
	 * Present only while a display ad is expanded or resized; each new expand or resize cleans up
	 * the previous one first.
	 */
	RhythmExpandView rhythmExpandView = null;
	/**
	 * Default webview position and size in dip, recorded by setWebViewDefaults before expand or
	 * resize and reported back to MRAID on unexpand.
	 */
	private int defaultX = 0,defaultY = 0,defaultWidth = 0,defaultHeight = 0;
	/**
	 * Screen size in dip, also filled by setWebViewDefaults.
	 */
	int screenWidth = 0,screenHeight = 0;
	/**
	 * MRAID display state; expand and resize are only accepted from DEFAULT, and close only
	 * collapses from EXPANDED or RESIZED.
	 */
	DisplayState displayState;
	// Always zero
	private final int WIDGET_SIZE = 0;
	/**
	 * Click tracking for display ads, keyed by the host of the bridge event URL; an entry fires
	 * every time when always is set, otherwise only once.
	 */
	HashMap<String, DisplayEventTracking> displayEventTracking = new HashMap<String, DisplayEventTracking>();
	/**
	 * Scripts injected after the display ad data finishes loading in onPageFinished.
	 */
	String javascriptOnLoad = "";
	String javascriptOnDisplay = "";
	// Parameter from mraid bridge
	boolean showCloseOnExpand = false;
	/**
	 * True only when setOrientationProperties found the activity able to follow the forced
	 * orientation.
	 */
	private boolean forceOrientation = false;
	/**
	 * When false and no orientation is forced, forceOrientation locks the activity to its current
	 * orientation.
	 */
	private boolean allowOrientationChange = true;
	/**
	 * Orientation recorded before expanding, restored by unExpandView.
	 */
	private int activityOrientation = -1;
	/**
	 * ActivityInfo orientation requested by MRAID, or -1 when none was requested.
	 */
	private int mraidBridgeForceOrientation = -1;
	/**
	 * Set when forceOrientation locked a fullscreen ad in its default state; unExpandView then
	 * keeps the lock instead of re-applying the current orientation.
	 */
	private boolean isOrientationAppliedToFullscreen = false;
	/**
	 * Orientation saved by setUpAd before the ad appears, restored by bringDownAdView.
	 */
	int activityOrientationBeforeAdOnscreen = -1;
	/**
	 * Resized geometry in dip as x, y, width, height, stored by setDisplayStateProperties and used
	 * to re-place the view after rotation.
	 */
	private int[] resizedProperties = new int[4];
	/**
	 * Kept from onAdLoaded so getDisplayAdData can finish the deferred load for display ads with
	 * the same URL.
	 */
	private String adLoadedUrl = "";
	RhythmAdParameters rhythmAdParameters = null;

	/**
	 * Time of the last touch-down on the ad webview; onAdClickThru opens a landing page only
	 * shortly after it.
	 */
	private long mLastTapTime = 0;
	/**
	 * Watches system settings so volume changes reach the creative; unregistered in destroyWebView
	 * and before a new one is made.
	 */
	SettingsContentObserver mSettingsContentObserver = null;
	/**
	 * Kept so stop can cancel a vibration started by onAdExtVibrate.
	 */
	private Vibrator vibrator = null;


	/**
	 * Only stores its inputs; nothing is built until setUpAd runs, and later code casts context to
	 * Activity.
	 */
	public RhythmVideoAdInternal(final Context context, VideoAdSession videoSession, BrameNoAd rhythmVideoAd, RhythmAdParameters rhythmAdParameters) {
		super(context);
		this.context = context;
		this.videoSession = videoSession;
		this.rhythmVideoAd = rhythmVideoAd;
		// Get important instance variables from config key value pairs
		this.rhythmAdParameters = rhythmAdParameters;
		this.uiHashMap = rhythmAdParameters.getUiHashMap();
		this.isFullscreen = rhythmAdParameters.isFullscreen();
	}

	/**
	 * Cancels the error timer and clears the pending error code.
	 */
	final void dismissErrorTimer()
	{
		// Clearing error_code here means a later error stop reports an empty reason unless a new
		// one is set; both Timer and TimerTask are dropped because a cancelled task cannot be
		// scheduled again, so startErrorTimer makes fresh ones.
		error_code = "";
		synchronized (errorTimerSynchronizeObject) {
			if(errorTimer != null)
			{
				errorTimer.cancel();
				errorTimer = null;
			}
			if(checkErrorTask != null)
			{
				checkErrorTask.cancel();
				checkErrorTask = null;
			}
		}
	}


	private void dispatchAdClickThru(String clickThru) {
		dispatchEventToPublisher(RhythmEvent.AdClickThru, clickThru);
	}

	private void dispatchAdOpenedExternalApp() {
		dispatchEventToPublisher(RhythmEvent.AdOpenedExternalApp, "sdk://customEvent");
	}


	/**
	 * Tracks the event and dispatches it to the publisher.
	 * @param event
	 * @param vpaidEventUrl
	 */
	final void dispatchEventToPublisher(RhythmEvent event, String vpaidEventUrl)
	{
		// The event is tracked before the publisher sees it, and the publisher gets the URL's
		// query parameters as a map.
		trackVpaidEvent(event.toString(),vpaidEventUrl);
		if(rhythmVideoAd != null)
			rhythmVideoAd.dispatchRhythmEvent(event, ClickHandler.getVpaidEventParams(vpaidEventUrl));
	}

	/**
	 * Web view client for the webview that loads the VPAID ads
	 */
	final class AppWebViewClient extends WebViewClient {

		/**
		 * Runs for every finished page load: the first finish of the template injects the
		 * creative, and a finish while display data is loading runs the MRAID setup.
		 */
		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Check if we are still processing template.
			try {
				// Only the first finish of the template page loads the creative; reloads and other
				// pages skip this block.
				if(!Util.isNull(url) && url.equals(vpaidTemplate) && loadingFirstTime)
				{
					// If rhythmVpaidAdView is null, the view is being destroyed, then do nothing
					if(rhythmVpaidAdView != null)
					{
						// The template-load error timer is dismissed with timeOut false so no
						// pending check acts during the switch to the creative load.
						timeOut = false;
						dismissErrorTimer();
						//unset flag
						loadingFirstTime = false;

						/* This block will load the creative for this vpaid ad */
						String vpaidFormated = "";
						// The configuration pairs are embedded as a JSON literal, so the creative
						// receives them as an object argument.
						JSONObject keyValuePairs = new JSONObject(rhythmAdParameters.configKeyValuePairs);
						// Builds a call like net.rnmd.loadCreative(mediaJson, 'vpaidJsUrl',
						// net.rnmd.VPAIDLoader, true, {config}); the media string is inserted
						// unquoted, so it must already be valid JSON.
						vpaidFormated = "net.rnmd.loadCreative("+ videoSession.vastMediaFileJsonString +", '"+ RhythmAdParameters.getValidString(rhythmAdParameters.vastVpaidJs) +"', net.rnmd.VPAIDLoader, true, "+ keyValuePairs +");";

						injectJavaScriptWrapper(vpaidFormated);

						//Enable the Timeout monitor to look for error while ad is loaded
						timeOut = true;
						// The configured value is parsed as a double and startErrorTimer schedules
						// it as milliseconds; if the creative reports onAdLoaded in time,
						// onAdLoaded dismisses this timer.
						startErrorTimer(Double.parseDouble(uiHashMap.get("adLoadedTimeoutSeconds")), NoAdReason.AD_LOADED_TIMEOUT_ERROR.toString());
					}				
				}				
				// Display data loads into the same webview; when that finishes, the MRAID
				// namespace, SDK version and default geometry are set before the creative's own
				// scripts run.
				if(isDisplayAdDataLoading)
				{
					isDisplayAdDataLoading = false;
					//set mraid to default
					displayState = DisplayState.DEFAULT;
					injectJavaScriptWrapper(MARAID_INIT_VAR);
					String bramenoSDK = "brameno.sdk.version = '"+ String.format("%s", BrameNoAd.getSDKVersion()) +"'";
					injectJavaScriptWrapper(bramenoSDK);
					// Records default position and size now that the page is laid out, for
					// MraidPropertiesUpdater and later unexpand.
					setWebViewDefaults();
					new MraidPropertiesUpdater(RhythmVideoAdInternal.this).run();
					injectJavaScriptWrapper(javascriptOnLoad);
					//In case the ad is already on screen.
					injectJavaScriptWrapper(javascriptOnDisplay);
				}
			} catch (Exception e) {
				if (rhythmVideoAd != null)
					rhythmVideoAd.reportException(e);
			}
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the template stays in the webview; any other URL becomes a click-through unless
			// display data is loading or a landing page is open, and returning true stops the
			// webview navigating itself.
			if(Util.isNull(url)  || url.equals(vpaidTemplate))
				return false;
			else if(!isDisplayAdDataLoading && !isLandingPageOpen)
			{
				// Treat the navigation as a click thru
				dispatchAdClickThru("sdk://customEvent?url=" + url);
				onAdClickThru(url, false);
			} 
			return true;
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			WebResourceResponse response = null;
			// Each overload does the lookup only in its own SDK range, so one request is not
			// mapped twice; a null response lets the webview load the URL normally.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			{
				try
				{
					Uri url = request.getUrl();
					String urlString = url.toString();
					response = getWebResourceResponse(urlString);
				}
				catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);					
				}
			}
			return response;
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse response = null;
			// Older SDK path: same mapping lookup as the request-based overload.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			{
				try
				{
					response = getWebResourceResponse(url);
				}
				catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);					
				}
			}
			return response;
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A page other than the template starting outside display loading is halted and turned
			// into a click-through; while a landing page is open, navigation is left alone.
			if(!url.equals(vpaidTemplate) && !isDisplayAdDataLoading)
			{
				if(!isLandingPageOpen)
				{
					//Stop loading will stop the blank page appears momentarily
					view.stopLoading();
					dispatchAdClickThru("sdk://customEvent?url=" + url);
					onAdClickThru(url, false);
				}
			}
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failing template becomes VPAID_TEMPLATE_LOAD_ERROR, anything else AD_ERROR, and
			// the error state guard makes only the first failure call stopAd.
			if(failingUrl.equals(vpaidTemplate))
				error_code = NoAdReason.VPAID_TEMPLATE_LOAD_ERROR.toString();
			else
				error_code = NoAdReason.AD_ERROR.toString();

			if(currentState != State.error)
			{
				currentState = State.error;
				stopAd("");
			}
		}
	}


	/**
	 * This is the javascript interface that the ad has access.
	 */
	public class WebAppInterface 
	{
		/**
		 * Stored but not read by the bridge methods, which use the outer view's context.
		 */
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Bridge methods run on a WebView background thread, not the UI thread; events from the
		 * page are dropped once an error has been recorded.
		 */
		@JavascriptInterface
		public void onBridgeCalls(String str)
		{
			if(currentState != State.error)
				handleClick(str);

		}
		
		/**
		 * Answer to the AD_REMAINING_TIME poll; the work is posted to the UI thread because it
		 * changes views.
		 */
		@JavascriptInterface
		public void getAdRemainingTime(final String value)
		{			
			((Activity)getContext()).runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Ignore values the player reports before the duration is known
						if(value != null && !value.trim().equals("") && !value.equalsIgnoreCase("nan") && !value.equalsIgnoreCase("inf") && !value.equalsIgnoreCase("undefined"))
						{
							if(rhythmTimerView != null)
							{
								// The first valid value sets the countdown text and pauses it, so
								// the countdown only runs once a changed value shows that playback
								// moves.
								if(isFirstTimeToGetTotalDuration)
								{
									rhythmTimerView.injectRemainingTime(value);
									rhythmTimerView.pauseTimer();									
									isFirstTimeToGetTotalDuration = false;
								}
								// previousTime keeps the untrimmed value, so a later value with
								// different spacing counts as a change; equal values such as
								// "14.2" then "14.2" pause the countdown.
								if(!value.trim().equals(previousTime))
								{
									rhythmTimerView.resumeTimer();
									rhythmTimerView.injectRemainingTime(value);
								}
								else
									rhythmTimerView.pauseTimer();

								setTimerVisibility();
							}
							// Stored only for valid values, so NaN or empty answers do not break
							// the stall comparison.
							previousTime = value;
						}

						try
						{
							// Display ads use the close-button delay key, video ads the skip delay
							// key.
							String skipButtonDelayKey = "skipButtonDelaySeconds";
							if(isDisplayAd)
								skipButtonDelayKey = "closeDisplayButtonDelaySeconds";

							// Example: a duration of 30000 gives 30, a delay value of 5000 divided
							// by 1000 gives 5, so the skip appears once the remaining "24.6"
							// rounds to 25 or less.
							Integer durationInSeconds = Math.round(videoSession.duration / 1000);
							Integer delayInSeconds = (int) Math.round(Double.parseDouble(uiHashMap.get(skipButtonDelayKey)) / 1000.0);
							Integer timeInIntRemaining = Math.round(Float.parseFloat(value));
							Integer timeToShow = durationInSeconds.intValue() - delayInSeconds.intValue();
							if(timeInIntRemaining.intValue() <= timeToShow.intValue())
							{
								isTimeToShowSkipButton = true;
								showSkip();
							}
						}
						catch(Exception e)
						{
							// If any value is missing or unparseable, the skip button is shown at
							// once rather than never.
							isTimeToShowSkipButton = true;
							showSkip();
							if (rhythmVideoAd != null)
								rhythmVideoAd.reportException(e);
						}
					}
					catch(Exception e)
					{
						if (rhythmVideoAd != null)
							rhythmVideoAd.reportException(e);
					}
				}
			});
		}	

		@JavascriptInterface
		public void getAdSkippableState(String value)
		{
			// Any text other than "true", ignoring case, parses as false.
			Boolean skippable = Boolean.parseBoolean(value);
			HashMap<String, String> vpaidHashMap = new HashMap<String, String>();
			vpaidHashMap.put(RhythmConstants.SKIPPABLE_BRIDGE_KEY, value);
			dispatchEventToPublisher(RhythmEvent.AdSkippableStateReturn, "sdk://customEvent" + ClickHandler.getConvertedVpaidEventQueryString(vpaidHashMap));
			
			//Use the skip button visible parameter
			if(isSkipButtonVisible())
				isSkippable = skippable;
			
			// showSkip runs even when the config hides the skip button, so visibility follows
			// isSkippable and the delay flag as they stand.
			showSkip();
		}

		@JavascriptInterface
		public void heartbeat(String value)
		{
			// The page answers with "true"; HeartBeatCheck reads this at its next tick.
			isBridgeAlive = Boolean.parseBoolean(value.trim());
		}

		//MRAID
		@JavascriptInterface
		public void getDisplayAdData(String value)
		{
			// Display ads defer their load: handleClick asks for this data instead of calling
			// onAdLoaded, and the load continues here with the saved adLoadedUrl.
			displayAdDataString = value;
			((Activity)getContext()).runOnUiThread(new DisplayAdDataLoader(RhythmVideoAdInternal.this));
			onAdLoaded(adLoadedUrl);
		}

	}



	/**
	 * Sends the current media's tracking URLs for the VAST event name given, using any per-host
	 * headers configured for that event.
	 */
	final void fireEvent(String event)
	{
		try
		{
			AdMedia media = (AdMedia) videoSession.getCurrentMedia();

			if (null != media)
			{
				// Replaced on the next line by the configured headers, or an empty map when none
				// exist.
				HashMap<String, Headers> trackingHeaders = new HashMap<String, Headers>();
				trackingHeaders = getVastTrackingHeaders(event);
				executeUrl(event, media.getTrackingUrls(event), trackingHeaders);

				/* Track the quartile events once they are fired. */
				if(event.equals("firstQuartile"))
				{
					// Slots 0 to 3 of firedTrackingUrlsArray mark firstQuartile, midpoint,
					// thirdQuartile and complete as sent.
					media.firedTrackingUrlsArray[0] = true;
				}
				else if(event.equals("midpoint"))
				{
					media.firedTrackingUrlsArray[1] = true;
				}	
				else if(event.equals("thirdQuartile"))
				{
					media.firedTrackingUrlsArray[2] = true;
				}
				else if(event.equals("complete"))
				{
					media.firedTrackingUrlsArray[3] = true;
				}
			}
		}
		catch(Exception e)
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e);			
		}	
	}

	/**
	 * Cancels all timers before exiting activity
	 */
	private void stopAllTimers()
	{
		// Used both by bringDownAdView and destroyWebView; each stop helper tolerates a timer that
		// was never started.
		if(rhythmVideoAd != null)
			rhythmVideoAd.removeLayoutObserver();
		stopAdCountDownTimer();
		stopHeartBeatTimer();
		dismissErrorTimer();
		stopAdRemainingcheckTimer();
		try
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
					public void onAudioFocusChange(int focusChange) {
						// Focus changes are not handled
					}
				};

				// Gives up audio focus for the stream as part of teardown.
				audioManager.abandonAudioFocus(afChangeListener);
			}
		}
		catch(Exception e)
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e);			
		}
	}

	/**
	 * Handles all necessary cleanup work when the ad is finished.
	 * Dispatches the event and removes this view from the ad container.
	 * @param event
	 */
	private void bringDownAdView(RhythmEvent event, String eventUrl)
	{
		// Runs on the UI thread from stopAd or dispatchAdError; after it, this view is detached
		// from its owner and its webviews are destroyed.
		if(rhythmVideoAd != null)
			rhythmVideoAd.removeLayoutObserver();
		
		trackVpaidEvent(event.name(), eventUrl);

		// The saved pre-ad orientation is applied first, then the activity's resulting orientation
		// is locked again.
		Util.lockActivityOrientation(context, activityOrientationBeforeAdOnscreen);
		//unlock the orientation, in case, the original orientation is locked.
		Util.lockActivityOrientation(context, Util.getActivityOrientation((Activity) context));

		stopAllTimers();

		if(rhythmVideoAd != null)
		{
			// The owner's fields are updated before its closing activity or event dispatch, so
			// listeners see the final event and parameters.
			rhythmVideoAd.stopLocationUpdates();
			HashMap<String, String> eventParams = ClickHandler.getVpaidEventParams(eventUrl);
			if(rhythmVideoAd.rhythmVideoAdInternal != null)
			{
				// Example: an AdError whose errorCode is NO_AD while another mediation entry is
				// available sets isNoAd true; any other event or code sets it false.
				rhythmVideoAd.isNoAd = rhythmVideoAd.isNextMediationAvailable(rhythmVideoAd.mediationIndex)
						&& event == RhythmEvent.AdError && eventParams.containsKey("errorCode")
						&& eventParams.get("errorCode").equals(NoAdReason.NO_AD.name());
				rhythmVideoAd.removeLayoutObserver();
				rhythmVideoAd.rhythmEventInfo = eventParams;
				rhythmVideoAd.event = event;
				rhythmVideoAd.removeAllViews();
				rhythmVideoAd.globalLayoutListener = null;
				// This destroys this view's own webviews through the owner's reference, which is
				// then cleared.
				rhythmVideoAd.rhythmVideoAdInternal.destroyWebView();
				rhythmVideoAd.rhythmVideoAdInternal = null;
				// A fullscreen activity listener closes its activity; otherwise the final event
				// goes straight to the owner.
				if(rhythmVideoAd.videoAdActivityListener != null)
					rhythmVideoAd.videoAdActivityListener.closeActivity();
				else
					rhythmVideoAd.dispatchEvent(event, eventParams);
			}
			// The proxy is restored only when the bypass-proxy config flag is set.
			if(Util.parseBooleanValue(rhythmVideoAd.getValueFromConfig(RhythmConstants.BYPASS_PROXY)))
				ProxySettings.restoreProxy(rhythmVideoAd.context, rhythmVideoAd);
		}
	}


	/**
	 * Stops the ad when it did not finish loading within the configured time.
	 */
	final class CheckErrorTask extends TimerTask {
		/**
		 * Runs once on the error Timer thread after the configured timeout; when timeOut was
		 * cleared in the meantime it does nothing.
		 */
		public final void run() {
			if (timeOut) {
				((Activity) getContext()).runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							// With the state set to error, stop skips injecting STOP_AD and stopAd
							// then reports the pending error_code.
							currentState = State.error;
							stop();							
						}
						catch(Exception e)
						{
							if (rhythmVideoAd != null)
								rhythmVideoAd.reportException(e);							
						}
					}
				});				
			}		
		}
	}

	/**
	 * Returns the configured host-pattern header map for one event name, or an empty map when the
	 * event has none.
	 */
	private HashMap<String, Headers> getVastTrackingHeaders(String event) {
		HashMap<String, HashMap<String, Headers>> allTrackingHeader = rhythmAdParameters.vastTrackingHeaders;
		HashMap<String, Headers> trackingHeaders = new HashMap<String, Headers>();
		if(allTrackingHeader != null)
			if(allTrackingHeader.containsKey(event))
				trackingHeaders = allTrackingHeader.get(event);
		return trackingHeaders;
	}

	/**
	 * Fires each tracking URL through the ad server API, attaching headers chosen by host; a null
	 * list sends nothing.
	 */
	private void executeUrl(String event, Iterable<String> urlsToOpen, HashMap<String, Headers> trackingHeaders)
	{
		RhythmAdServerAPI rhythmAdServerAPI = new RhythmAdServerAPI(context, rhythmAdParameters);
		BrameNoAd currentBrameNoAd = rhythmVideoAd;
		if (null != urlsToOpen)
		{
			try 
			{
				for (String urlToOpen  : urlsToOpen) 
				{
					//Get the host name 
					String hostName = "";
					// A null or host-less URL is matched against an empty host name.
					if(!Util.isNull(urlToOpen))
					{
						Uri aUri = Uri.parse(urlToOpen);
						if(aUri.getHost() != null)
							hostName = aUri.getHost();
					}

					// Use the headers of the first host pattern that matches
					HashMap<String, String> aNewTrackingHeaders = new HashMap<String, String>();
					if(trackingHeaders != null)
					{
						for(String tagUrl : trackingHeaders.keySet())
						{
							// Keys are regular expressions matched against the whole host, and the
							// first match in the map's iteration order wins; without a match the
							// request gets no extra headers.
							boolean isPatternMatching = Pattern.matches(tagUrl, hostName);
							if(isPatternMatching)
							{
								Headers headers = trackingHeaders.get(tagUrl);
								aNewTrackingHeaders = headers.vastTrackingHeaders;
								break;
							}
						}
					}
					
					rhythmAdServerAPI.executeTrackingUrl(event, urlToOpen, aNewTrackingHeaders, currentBrameNoAd, null);
				}
			} 
			catch (Exception e) 
			{
				// An exception leaves the remaining URLs of this list unsent.
				RLog.e(e, "URL error");
				if(rhythmAdServerAPI.rhythmAdParameters != null)
					if(rhythmAdServerAPI.rhythmAdParameters.mBrameNoAd != null)
						rhythmAdServerAPI.rhythmAdParameters.mBrameNoAd.reportException(e);
			}
		}
	}

	//----------------------VPAID methods

	/**
	 * Lets VPAID know that the ad is exiting
	 */
	public final void stop()
	{
		// Ends the ad once: stops vibration, tells the page to stop unless it already failed, then
		// brings the view down after STOP_AD_INTERVAL.
		if(currentState != State.stopped)
		{
			if(vibrator != null)
				vibrator.cancel();
			// Not to inject stop, if vpaid has error before
			if(currentState != State.error && !stopInjected)
			{
				// Set before injecting so a second stop call cannot inject again.
				stopInjected = true;
				String vpaidFormated = "";
				vpaidFormated+=STOP_AD;
				if(isDisplayAd)
				{
					// Need to remove expand view first
					removeExpandedViewBeforeAdClose();
					// For display ads the STOP_AD text is replaced, so the page is only told it is
					// no longer viewable.
					vpaidFormated = String.format(MRAID_VIEWABLE, false);						
				}
				injectJavaScriptWrapper(vpaidFormated);				
			}
			// Scheduled even after an error, since stopAd is what reports the error and removes
			// the view.
			stopAdAfterInterval();

			//In order to request the second ad, clear the busy state 
			if(rhythmVideoAd != null)
				rhythmVideoAd.clearBusyState();
		}
	}


	/**
	 * Destroys the webviews, called when this view is removed.
	 */
	public final void destroyWebView()
	{
		// The volume observer is unregistered first; failures there are reported and cleanup
		// continues.
		try
		{
			if(mSettingsContentObserver != null)
			{
				context.getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
				mSettingsContentObserver = null;
			}
			
		}catch(Exception e)
		{
			try
			{
				if (rhythmVideoAd != null)
					rhythmVideoAd.reportException(e);				
			}catch(Exception e2)
			{
				if (rhythmVideoAd != null)
					rhythmVideoAd.reportException(e2);				
			}
		}
		//First stop timers
		stopAllTimers();
		// Timers stop before the webviews are cleaned so no timer task queues work for a view
		// being destroyed.
		Util.cleanWebView(rhythmVpaidAdView);
		rhythmVpaidAdView = null;
		if(rhythmSkipView != null)
		{
			Util.cleanWebView(rhythmSkipView.webview);
			rhythmSkipView.webview = null;
			rhythmSkipView = null;
		}
		if(rhythmTimerView != null)
		{
			Util.cleanWebView(rhythmTimerView.webView);
			rhythmTimerView.webView = null;
			rhythmTimerView = null;
		}
		if(rhythmExpandView != null)
		{
			rhythmExpandView.cleanUp();
			rhythmExpandView = null;
		}
		// Dropped so later calls to showSkip and setTimerVisibility find no bars and do nothing.
		skipBar = null;
		timerBar = null;
	}


	
	/**
	 * Brings the ad down shortly after stop or skip was injected
	 */
	private void stopAdAfterInterval(){
		// A plain thread sleeps so the UI thread is not blocked; stopAd then posts its work back
		// to the UI thread.
		Thread currentThread = new Thread(new Runnable() {

			public void run() {
				try
				{
					Thread.sleep(STOP_AD_INTERVAL);
					stopAd("sdk://customEvent");
				}
				catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);
				}
			}
		});
		currentThread.start();
	}
	
	private void onAdClickThru(String url, boolean doNotTrackClick)
	{
		// The ad pauses before anything opens, so resume can pick it up when the landing page
		// closes.
		pause("");
		((Activity)getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Click tracking urls are fired unless the bridge asked not to track
					if(!doNotTrackClick)
					{
						fireEvent("ClickTracking");
					}
				}
				catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);					
				}
			}
		});

		// An empty or "undefined" URL still pauses and tracks the click but opens nothing.
		if(!Util.isNull(url) && !url.equalsIgnoreCase("undefined"))
		{
			// Phone, mail and store links are handled inside the check, which returns false for
			// them, so only ordinary URLs reach the landing page.
			if(shouldStartLoadForRequestWithURL(url))
			{
				boolean openByDefault = false;
				// Only open the landing page if the user touched the ad recently
				long currentTime = Calendar.getInstance().getTimeInMillis();
				long tapExpireTime = rhythmAdParameters.tapExpireTime;
				
				// A missing or zero setting falls back to one second.
				if(tapExpireTime<=0)
					tapExpireTime = 1000L;
				// Example: a tap at time T and a click at T+400 with a 1000 ms window opens the
				// page; a click at T+1500 or with no tap at all does not.
				if(mLastTapTime > 0 && currentTime - mLastTapTime < tapExpireTime)
				{
					openByDefault = true;
				}
				if(openByDefault)
				{
					Intent videoIntent = new Intent(context, BrameNoAdActivity.class);				
					if(!isLandingPageOpen)
					{
						try
						{
							// Set before starting the activity so further clicks cannot open a
							// second page; resume clears it.
							isLandingPageOpen = true;
							videoIntent.putExtra("activityType", BrameNoAdActivity.TYPE_LANDING_PAGE);
							videoIntent.putExtra("url", url);				
							// The landing page activity gets a key for this view so it can report
							// back through didDismissLandingPageView.
							videoIntent.putExtra("ipckey", ActivityIPCHelper.putParams(this));
							getContext().startActivity(videoIntent);
							dispatchEventToPublisher(RhythmEvent.AdOpenedLandingPage, "sdk://customEvent");
						}catch(Exception e)
						{
							if (rhythmVideoAd != null)
								rhythmVideoAd.reportException(e);							
						}	
					}
				}
			}
		}
	}

	/**
	 * Video ads only; the previous heartbeat timer is cancelled first because a cancelled
	 * TimerTask cannot be rescheduled, so fresh objects are created.
	 */
	final void startHearBeatTimer(int delay)
	{
		if(!isDisplayAd)
		{
			//First dismiss the running heart beat timer
			stopHeartBeatTimer();
			synchronized (heartBeatTimerSynchronizeObject) {
				// Enables pings and starts as alive, so the first tick only sends a heartbeat.
				showCloseBar = true;
				isBridgeAlive = true;
				if(heartBeatTimer == null)
					heartBeatTimer = new Timer();
				if(heartBeatCheck == null)
					heartBeatCheck = new HeartBeatCheck();

				// Timer rejects a zero period, so heartbeatTimeout must be positive here.
				heartBeatTimer.schedule(heartBeatCheck, delay, heartbeatTimeout);	
			}		
		}
	}

	/**
	 * Posted to the UI thread because it can be reached from the bridge thread, timer threads and
	 * the stop thread.
	 */
	final void stopAd(final String adStoppedEventQueryString)
	{
		((Activity)getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					//Always set the time out first to make sure that if any thing wrong, the app will be free.
					timeOut = false;
					// Cancelled requests report nothing; otherwise an error state sends its
					// error_code.
					if(currentState == State.error && rhythmVideoAd != null && !rhythmVideoAd.mIsAdRequestCancelled)
					{
						// A NO_AD error skips the VAST Error tracking URLs but is still
						// dispatched.
						if(!error_code.trim().equals(NoAdReason.NO_AD.toString()))
							fireEvent("Error");
						dispatchAdError(error_code);
					}
					else if(currentState != State.stopped && startAdInjected)
					{
						// Setting stopped first keeps a second stopAd from bringing the view down
						// twice.
						currentState = State.stopped;
						bringDownAdView(RhythmEvent.AdStopped, adStoppedEventQueryString);							
					}					
				}
				catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);
				}
			}
		});
	}

	/**
	 * Brings the ad down with an error, using the error url from the bridge when there is one.
	 */
	private void dispatchAdError(String errorCode)
	{
		String eventUrl;
		if(errorHashmap != null && !errorHashmap.isEmpty())
			eventUrl = vpaidErrorUrl;
		else
		{
			// The map is replaced so later errors reuse this URL format until onAdError sets new
			// parameters.
			errorHashmap = new HashMap<String, String>();
			errorHashmap.put("errorCode", errorCode);
			eventUrl = "sdk://customEvent" + ClickHandler.getConvertedVpaidEventQueryString(errorHashmap);
		}
		bringDownAdView(RhythmEvent.AdError, eventUrl);
	}

	private void stopHeartBeatTimer()
	{
		synchronized (heartBeatTimerSynchronizeObject) {
			// Also resets the alive flag so a later start does not see a stale missed heartbeat.
			showCloseBar = false;
			isBridgeAlive = true;
			if(heartBeatTimer != null)
			{
				heartBeatTimer.cancel();
				heartBeatTimer = null;
			}
			if(heartBeatCheck != null)
			{
				heartBeatCheck.cancel();
				heartBeatCheck = null;
			}
		}

	}


	/**
	 * This is to handle the VPAID call backs.
	 * @param vpaidEventUrl
	 */
	public final void handleClick(final String vpaidEventUrl)
	{
		// Runs on the bridge thread; cases that touch views or fire tracking post their work to
		// the UI thread, while state fields are changed directly.
		try 
		{	
			new ClickHandler();
			// URLs that map to no known event type are ignored.
			ClickHandler.ClickEventType eventType = ClickHandler.getEventType(vpaidEventUrl);
			if(eventType != null)
			{
				//MRAID display click tracking, must be fired before the event is dispatched
				try
				{
					if(isDisplayAd && !Util.isNull(vpaidEventUrl))
					{
						String scheme = ClickHandler.getUriScheme(vpaidEventUrl);
						final String host = ClickHandler.getHost(vpaidEventUrl);
						// Display click tracking is keyed by the event's host and fires only for
						// mraid or vpaid schemes.
						if(displayEventTracking.containsKey(host))
						{
							DisplayEventTracking displayTracker = displayEventTracking.get(host);
							// An entry marked always fires on every event; otherwise it fires only
							// until isFired is set.
							if( (scheme.equalsIgnoreCase("mraid") || scheme.equalsIgnoreCase("vpaid")) 
									&& (displayTracker.always
											||(
													!displayTracker.always
													&&!displayTracker.isFired)
													))
							{
								displayTracker.isFired = true;
								displayEventTracking.put(host, displayTracker);
								executeUrl("AdClickThru", displayTracker.urls, null);
							}
						}
					}
				}
				catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);				
				}		
				switch(eventType)
				{
				case onAdLoaded:
				{
					// Saved so getDisplayAdData can later call onAdLoaded with the same URL.
					adLoadedUrl = vpaidEventUrl;
					String adTypeQueryString = ClickHandler.getQueryParameters(vpaidEventUrl, AD_TYPE);
					String adDurationQueryString = ClickHandler.getQueryParameters(vpaidEventUrl, RhythmConstants.AD_DURATION);
					if(!Util.isNull(adTypeQueryString))
						if(adTypeQueryString.equalsIgnoreCase(DISPLAY))
							isDisplayAd = true;
					// A duration from the creative overrides the configured one.
					if(!Util.isNull(adDurationQueryString))
						rhythmAdParameters.setConfigKeyValuePairs("duration", adDurationQueryString);
					if(rhythmVideoAd != null && !rhythmVideoAd.mIsAdRequestCancelled)
					{
						// Display ads first fetch their data; getDisplayAdData then continues the
						// load.
						if(isDisplayAd)
						{
							// The display ad data is requested first, onAdLoaded follows its callback
							injectJavaScriptWrapper(GET_DISPLAY_DATA);							
						}
						else
							onAdLoaded(vpaidEventUrl);
					}
					break;
				}
				case onAdDurationChange:
				{
					// The duration is read here on the bridge thread and stored on the UI thread.
					final String duration = ClickHandler.getQueryParameters(vpaidEventUrl, "duration");
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								if(!Util.isNull(duration))
									rhythmAdParameters.setConfigKeyValuePairs("duration", duration);
								trackVpaidEvent("AdDurationChange", vpaidEventUrl);
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);
							}
						}
					});
					break;
				}
				case onAdRemainingTimeChange:
				{
					dispatchEventToPublisher(RhythmEvent.AdRemainingTimeChange, vpaidEventUrl);
					break;
				}
				case onAdSkippableStateChange:
				{
					String skippableString = ClickHandler.getQueryParameters(vpaidEventUrl, RhythmConstants.SKIPPABLE_BRIDGE_KEY);
					// The creative's skippable flag is used only when the config allows a skip
					// button.
					if(isSkipButtonVisible())
					{
						isSkippable = Util.parseBooleanValue(skippableString);
						showSkip();
					}
					dispatchEventToPublisher(RhythmEvent.AdSkippableStateChange, vpaidEventUrl);
					break;
				}
				case onDeviceBackButtonPressed:
				{
					//Only allowed while the skip button is showing
					if(skipBar != null && skipBar.getVisibility() == View.VISIBLE && isSkippable && allowBackButtonPress)
					{
						// Back-button skips are dispatched with a fixed URL and then skip the ad.
						dispatchEventToPublisher(RhythmEvent.DeviceBackButtonPressed, ON_DEVICE_BACK_BUTTON_PRESSED);
						skipAd("");
					}
					break;
				}
				case onAdExtCountDownTimerVisible:
				{
					trackExtVpaidEvent(eventType.toString(), vpaidEventUrl);
					// Once hidden by the creative, the countdown stays hidden because later
					// updates only apply while it is visible.
					if(isCountDownTimerSetVisible)
					{
						isCountDownTimerSetVisible = Boolean.parseBoolean(ClickHandler.getQueryParameters(vpaidEventUrl, "visibility"));
						setTimerVisibility();
					}
					break;
				}
				case onAdSizeChange:
				{
					if(rhythmVideoAd != null)
						rhythmVideoAd.resizeAdView();
					break;
				}
				case onAdExtMapURLRequest:
				{
					trackExtVpaidEvent(eventType.toString(), vpaidEventUrl);
					// Comma separated list of keys
					String valueString = ClickHandler.getQueryParameters(vpaidEventUrl, "keys").trim();
					// Keys are split on commas without trimming, so each must match a config key
					// exactly.
					String[] allKeys = valueString.split(",");
					for(String key: allKeys)
					{
						// The config value is JSON such as {"k":["match","replacement"]}; the
						// first entry becomes a URL substring to intercept and the second the URL
						// served instead.
						if(uiHashMap.containsKey("mapUrlRequests"))
						{
							try
							{
								String mapUrlRequests = uiHashMap.get("mapUrlRequests");
								if(!Util.isNull(mapUrlRequests))
								{
									JSONObject allRequestKeys = new JSONObject(mapUrlRequests);
									if(Util.jsonHasArray(allRequestKeys, key))
									{
										JSONArray allValuesForKey = allRequestKeys.getJSONArray(key);
										String mapKey = allValuesForKey.getString(0).trim();
										String mapUrlTo = allValuesForKey.getString(1).trim();
										
										synchronized (urlMapRequestKeys) {
											urlMapRequestKeys.put(mapKey, mapUrlTo);
										}
									}
								}
							}
							catch(JSONException e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);
							}									

						}
					}
					break;
				}
				case onAdExtUnMapURLRequest:
				{
					trackExtVpaidEvent(eventType.toString(), vpaidEventUrl);
					// Comma separated list of keys
					String valueString = ClickHandler.getQueryParameters(vpaidEventUrl, "keys").trim();
					String[] allKeys = valueString.split(",");
					for(String key: allKeys)
					{
						if(uiHashMap.containsKey("mapUrlRequests"))
						{
							try
							{
								String mapUrlRequests = uiHashMap.get("mapUrlRequests");
								if(!Util.isNull(mapUrlRequests))
								{
									JSONObject allRequestKeys = new JSONObject(mapUrlRequests);
									if(Util.jsonHasArray(allRequestKeys, key))
									{
										JSONArray allValuesForKey = allRequestKeys.getJSONArray(key);
										// Only the first entry, the substring key, is needed to
										// remove a mapping.
										if(allValuesForKey.length()>0)
										{
											String removeKey = allValuesForKey.getString(0).trim();
											
											synchronized (urlMapRequestKeys) {
												urlMapRequestKeys.remove(removeKey);
											}
										}
									}
								}
							}
							catch(JSONException e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);
							}									
						}
						
					}
					break;
				}
				case onAdExtTapToSMS:
				{
					final Context context = this.context;
					// Commas between recipients become semicolons, so "a,b" is passed as "a;b".
					String smsTo = ClickHandler.getQueryParameters(vpaidEventUrl, "to").replace(",", ";");
					String smsMessage = ClickHandler.getQueryParameters(vpaidEventUrl, "message");
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					try
					{
						// setType after setData clears the data on an Intent, so the recipient
						// goes through the address extra.
						smsIntent.setData(Uri.parse("smsto:"));  
						smsIntent.setType("vnd.android-dir/mms-sms");  
						smsIntent.putExtra("address", smsTo);   
						smsIntent.putExtra("sms_body", smsMessage);  
						context.startActivity(smsIntent);
					}
					catch(ActivityNotFoundException ex)
					{
						RLog.e("SMS faild, please try again later." + vpaidEventUrl);
					}
					// The event is tracked whether or not an SMS app was found.
					trackExtVpaidEvent(eventType.toString(), vpaidEventUrl);
					break;
				}
				case onAdExtVibrate:
				{
					trackExtVpaidEvent(eventType.toString(), vpaidEventUrl);
					// dur is in seconds, so "0.5" vibrates for 500 ms; a missing value makes the
					// parse throw and the outer catch reports it.
					long vibrateMillis = (long) (Double.parseDouble(ClickHandler.getQueryParameters(vpaidEventUrl, "dur")) * 1000.0);
					// Vibration needs the VIBRATE permission and a device vibrator; otherwise this
					// event does nothing more.
					boolean canVibrate = context.getPackageManager().checkPermission("android.permission.VIBRATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
					if(canVibrate)
					{
						vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						canVibrate = vibrator.hasVibrator();
					}
					if(canVibrate && vibrator != null)
						vibrator.vibrate(vibrateMillis);
					break;
				}
				case onAdSkipped:
				{
					// A skip already in progress is not repeated, but the busy state is cleared
					// either way.
					if(currentState != State.skipped)
						skipAd(vpaidEventUrl);
					//In order to request the second ad, clear the busy state 
					if(rhythmVideoAd != null)
						rhythmVideoAd.clearBusyState();						
					break;
				}
				//this is a mraid feature
				case open:
				// MRAID open and VPAID click-through share one path, and the heartbeat stops
				// because the ad is about to pause.
				case onAdClickThru:
				{
					stopHeartBeatTimer();
					String clickTrackIndicator = ClickHandler.getQueryParameters(vpaidEventUrl, "doNotTrack");
					boolean doNotTrackClick = false;
					if(!Util.isNull(clickTrackIndicator))
					{
						if(clickTrackIndicator.equalsIgnoreCase("true"))
							doNotTrackClick = true;
					}
					
					dispatchAdClickThru(vpaidEventUrl);

					// The click URL is used only when the player is asked to handle it or the ad
					// is a display ad; otherwise onAdClickThru just pauses and tracks.
					boolean doPlayerHandles = false;
					String playerHandles = ClickHandler.getQueryParameters(vpaidEventUrl, "playerHandles");
					if(!Util.isNull(playerHandles))
						doPlayerHandles = Boolean.parseBoolean(playerHandles);

					String clickUrl;
					if(doPlayerHandles || isDisplayAd)
						clickUrl = ClickHandler.getQueryParameters(vpaidEventUrl, "url");
					else
						clickUrl = "";

					onAdClickThru(clickUrl, doNotTrackClick);
					break;
				}
				case onAdStarted:
				{
					onAdStarted(vpaidEventUrl);
					break;
				}
				case onAdImpression:
				{
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								// The impression fires once; a later onAdStarted call does not
								// repeat it.
								fireImpression(vpaidEventUrl);
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);								
							}							
						}
					});	
					break;
				}
				case onAdVideoStart:
				{
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								fireEvent("start");
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);								
							}							
						}
					});	
					break;
				}
				case onAdPlaying:
				{
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								fireEvent("resume");
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);								
							}							
						}
					});	
					// Playing after a resume cancels the ad-playing timeout that resume started
					// and restarts the heartbeat.
					currentState = State.playing;
					stopAdRemainingcheckTimer();
					startHearBeatTimer(heartbeatTimeout);
					break;
				}
				case onAdVideoFirstQuartile:
				{
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								fireEvent("firstQuartile");
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);								
							}							
						}
					});	
					break;
				}
				case onAdVideoMidpoint:
				{
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								fireEvent("midpoint");
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);								
							}							
						}
					});	
					break;
				}
				case onAdVideoThirdQuartile:
				{
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								fireEvent("thirdQuartile");
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);								
							}							
						}
					});		
					break;
				}
				case onAdVideoComplete:
				{
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								dispatchEventToPublisher(RhythmEvent.AdCompleted, vpaidEventUrl);
								fireEvent("complete");
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);								
							}							
						}
					});	
					break;
				}
				case onAdPaused:
				{
					// The heartbeat stops so a paused page is not treated as dead.
					stopHeartBeatTimer();
					pause(vpaidEventUrl);

					break;
				}
				case onAdMediaFile:
				{
					String mediaFileURL = ClickHandler.getQueryParameters(vpaidEventUrl, "mediaUrl");
					//Encode
					try {
						// The media URL is encoded so it can sit inside the event parameter
						// string.
						mediaFileURL = URLEncoder.encode(mediaFileURL, "UTF-8");
					} catch (Exception e) {
						if (rhythmVideoAd != null)
							rhythmVideoAd.reportException(e);						
					}
					try
					{
						HashMap<String, String> mediaFileParamString = new HashMap<String, String>();
						String vpaidEventParameters = "event=MediaFile&MediaFile=" + mediaFileURL;
						mediaFileParamString.put("vpaidEventParameters", vpaidEventParameters);

						// rhythmVideoAd is used without a null check here; any exception falls to
						// this catch.
						rhythmVideoAd.fireTracking("MediaFile", mediaFileParamString);
					} catch (Exception e) {
						if (rhythmVideoAd != null)
							rhythmVideoAd.reportException(e);						
					}
					break;
				}
				case onAdError:
				{
					vpaidErrorUrl = vpaidEventUrl;
					String error = ClickHandler.getQueryParameters(vpaidEventUrl, "errorCode");
					this.error_code = error;
					// State and error_code are set before stopAd, which reads them later on the UI
					// thread.
					currentState = State.error;
					errorHashmap = ClickHandler.getVpaidEventParams(vpaidEventUrl);
					if(Util.isNull(error_code))
					{
						error_code = NoAdReason.AD_ERROR.toString();
					}

					stopAd("");

					// The busy state is left set for NO_AD, AD_SERVER_ERROR and ERROR_TIMEOUT
					// errors and cleared for all others.
					if (rhythmVideoAd != null && !error.trim().equals(NoAdReason.NO_AD.toString())
							&& !error.trim().equals(NoAdReason.AD_SERVER_ERROR.toString())
							&& !error.trim().equals(NoAdReason.ERROR_TIMEOUT.toString()))
					{
						rhythmVideoAd.clearBusyState();
					}
					break;
				}
				case onAdStopped:
				{
					// stopAd acts only if startAd was injected; the busy state is cleared
					// regardless.
					stopAd(vpaidEventUrl);
					if (rhythmVideoAd != null)
					{
						rhythmVideoAd.clearBusyState();
					}
					break;
				}
				case close:
				{
					// MRAID close first collapses an expanded or resized ad; only a close in the
					// default state ends the ad.
					if(displayState == DisplayState.EXPANDED || displayState == DisplayState.RESIZED)
					{
						unExpandView(vpaidEventUrl);
					}
					else
					{
						fireEvent("close");
						dispatchEventToPublisher(RhythmEvent.AdClosed, vpaidEventUrl);
						stop();
					}
					break;
				}
				case onAdUserClose:
				{
					userClose();
					break;
				}
				case onAdExtFireTrackingUrl:
				{
					String trackUrl = ClickHandler.getQueryParameters(vpaidEventUrl, "url");
					String trackEvent = ClickHandler.getQueryParameters(vpaidEventUrl, "trackingKey");
					HashMap<String, Headers> trackingHeaders = new HashMap<String, Headers>();
					// A tracking URL that is missing or blank after trimming sends nothing, but
					// the event is still tracked.
					if(!Util.isNull(trackUrl))
					{
						if(!Util.isNull(trackEvent))
							trackingHeaders = getVastTrackingHeaders(trackEvent);
						List<String> trackingUrlArray = new ArrayList<String>();
						trackUrl = trackUrl.trim();
						if(!Util.isNull(trackUrl))
						{
							trackingUrlArray.add(trackUrl);
							executeUrl(trackEvent, trackingUrlArray, trackingHeaders);
						}
					}
					trackExtVpaidEvent(eventType.toString(), vpaidEventUrl);
					break;
				}
				case useCustomClose:
				{
					// customClose=false makes the ad skippable; any other value makes it not, and
					// only fullscreen ads with a visible skip button change.
					if(isSkipButtonVisible() && isFullscreen)
						isSkippable = ClickHandler.getQueryParameters(vpaidEventUrl, CUSTOM_CLOSE_KEY).equals("false");
					showSkip();
					break;
				}
				case resize:
				{
					// Resize and expand are only accepted from the default state.
					if(displayState == DisplayState.DEFAULT)
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								resizeDisplayView(vpaidEventUrl);
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);
							}
						}
					});
					break;
				}
				case expand:
				{
					if(displayState == DisplayState.DEFAULT)
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								expandDisplayView(vpaidEventUrl);
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);
							}
						}
					});
					break;
				}	
				case playVideo:
				{
					// The ad pauses while a separate activity plays the video, receiving the whole
					// event URL.
					pauseAd();
					Intent aIntent = new Intent(context, BrameNoAdActivity.class);
					aIntent.putExtra("url", vpaidEventUrl);
					aIntent.putExtra("activityType", BrameNoAdActivity.TYPE_NATIVE_VIDEO);
					aIntent.putExtra("ipckey", ActivityIPCHelper.putParams(this));
					getContext().startActivity(aIntent);
					break;
				}
				case setOrientationProperties:
				{
					// Any value other than "true" disallows orientation change.
					boolean allowOrientation = Boolean.parseBoolean(ClickHandler.getQueryParameters(vpaidEventUrl, "allowOrientationChange"));
					MraidOrientation mraidOrientation = Util.parseOrientation(ClickHandler.getQueryParameters(vpaidEventUrl, "forceOrientation"));
					allowOrientationChange = allowOrientation;
					mraidBridgeForceOrientation = mraidOrientation.mActivityInfoOrientation;
					Activity activity = getActivity();
					ActivityInfo aiObject = Util.getActivityInfo(activity);
					if(aiObject != null)
					{
						boolean canTrackThisOrientation =false;
						// Example: an activity fixed to landscape accepts a forced landscape but
						// not portrait, while an unspecified one accepts any.
						int activityOrientation = Util.getActivityOrientation(activity);
						// No orientation information available is deemed to be safe
						if(activityOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
							canTrackThisOrientation = true;
						else
						{
							if(activityOrientation == mraidOrientation.mActivityInfoOrientation)
								canTrackThisOrientation = true;
						}

						// The activity must also declare orientation and screenSize in
						// configChanges, so rotating does not recreate it and drop the ad.
						if(canTrackThisOrientation)
						{
							// The activity must handle both orientation and screen size changes itself
							if((aiObject.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0 && (aiObject.configChanges & ActivityInfo.CONFIG_SCREEN_SIZE) != 0)
							{
								canTrackThisOrientation = true;
							}
							else
								canTrackThisOrientation = false;
						}
						forceOrientation = canTrackThisOrientation;
					}
					else
						forceOrientation = false;

					// Applied at once, but forceOrientation acts only for display ads that are
					// expanded or fullscreen.
					forceOrientation();
					break;
				}
				case available:
				{
					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							try
							{
								// Re-creates the namespace and version for a page that asks if the
								// SDK is available.
								injectJavaScriptWrapper(MARAID_INIT_VAR);
								injectJavaScriptWrapper(String.format("brameno.sdk.version = '%s'", BrameNoAd.getSDKVersion()));
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);
							}
						}
					});
					break;
				}
				default:
					break;
				}
			}			
		} catch (Exception e) 
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e);			
		}
	}

	/**
	 * Shared by the toolbar Close button, the bridge user-close event and display ad skips.
	 */
	private void userClose() {
		fireEvent("close");
		dispatchEventToPublisher(RhythmEvent.AdUserClose, "sdk://customEvent");
		stop();
	}


	/**
	 * Sets the ad view up, then on the UI thread loads the template and creates the timer view.
	 */
	public final void setUpAd()
	{
		// Timeouts and the pre-ad orientation are read before the view exists; the template load
		// and timer setup are then queued on the UI thread in that order.
		loadTimeoutSettings();
		saveActivityOrientationBeforeAd();
		setUpWebView();
		Activity activity = (Activity) context;
		activity.runOnUiThread(new VpaidTemplateLoader(this));
		activity.runOnUiThread(new CountDownTimerSetup(this));
	}

	/**
	 * Asks the vpaid bridge to start the loaded ad; onAdStarted dismisses the start timeout.
	 */
	public final void startAd()
	{
		// Set first so a stop that follows can bring the view down; onAdStarted dismisses the
		// start timeout.
		startAdInjected = true;
		injectJavaScriptWrapper(START_AD);
		startErrorTimer(Double.parseDouble(uiHashMap.get("startAdTimeoutSeconds")), NoAdReason.ERROR_TIMEOUT.toString());
	}

	/**
	 * Reads the timeouts before the template starts the ad.
	 */
	final void startInitTimer()
	{
		loadTimeoutSettings();
	}

	/**
	 * Both names restart the same remaining-time polling.
	 */
	final void startTimer()
	{
		startAdCountDownTimer();
	}

	final void resetCloseTimer()
	{
		startAdCountDownTimer();
	}

	/**
	 * Polls the remaining time from the vpaid bridge every CHECK_INTERVAL.
	 */
	final void startAdCountDownTimer()
	{
		// Restarted from scratch each time because a cancelled TimerTask cannot be rescheduled.
		stopAdCountDownTimer();
		synchronized (vpaidTimerSynchronizeObject) {
			if(vpaidTimer == null)
				vpaidTimer = new Timer();
			if(vpaidStatusTask == null)
				vpaidStatusTask = new VpaidStatusTask();

			vpaidTimer.schedule(vpaidStatusTask, 0, CHECK_INTERVAL);	
		}

	}

	final class VpaidStatusTask extends TimerTask
	{
		public final void run()
		{
			// The first poll runs at once and later ones every CHECK_INTERVAL; while paused, no
			// poll is sent.
			if(currentState != State.paused)
				injectJavaScriptWrapper(AD_REMAINING_TIME);
		}
	}

	final void stopAdCountDownTimer()
	{
		synchronized (vpaidTimerSynchronizeObject) {
			if(vpaidTimer != null)
			{
				vpaidTimer.cancel();
				vpaidTimer = null;
			}
			if(vpaidStatusTask != null)
			{
				vpaidStatusTask.cancel();
				vpaidStatusTask = null;
			}
		}

	}

	private Activity getActivity() {
		Activity activity = (Activity)this.context;
		// Fullscreen ads take orientation from the owner's fullscreen activity when there is one.
		if(isFullscreen)
		{
			if(rhythmVideoAd != null)
			{
				if(rhythmVideoAd.fullscreenActvity != null)
				{
					activity = rhythmVideoAd.fullscreenActvity;
				}
			}
		}
		return activity;
	}

	static int getActivityOrientation(Activity activity)
	{
		// Reads the activity's orientation setting and maps it to an ActivityInfo constant through
		// MraidOrientation.
		return Util.parseOrientation(Util.getOrientation(activity)).mActivityInfoOrientation;
	}

	public final void forceOrientation() {
		// Display ads only, and only when expanded or fullscreen and not resized.
		if(isDisplayAd && (displayState == DisplayState.EXPANDED || isFullscreen) && displayState != DisplayState.RESIZED)
		{
			setOriginalActivityOrientation();

			boolean needChangeOrientation = false;
			// No forced orientation with changes disallowed locks the current one; a forced
			// orientation applies only if setOrientationProperties allowed it.
			if(mraidBridgeForceOrientation == -1 && !allowOrientationChange)
			{
				Util.lockActivityOrientation(getActivity(), activityOrientation);					
				needChangeOrientation = true;
			}
			else if(mraidBridgeForceOrientation != -1
					&& forceOrientation)
			{
				Util.lockActivityOrientation(getActivity(),mraidBridgeForceOrientation);					
				needChangeOrientation = true;
			}

			// Only a fullscreen ad in its default state is marked, which unExpandView uses to keep
			// the lock.
			if(needChangeOrientation && displayState != DisplayState.RESIZED && displayState != DisplayState.EXPANDED )
			{
				isOrientationAppliedToFullscreen = true;
			}
		}	
	}


	final class HeartBeatCheck extends TimerTask
	{
		public final void run()
		{
			// Each tick first checks the previous ping: if the bridge did not answer, the ad is
			// stopped with ERROR_HEARTBEAT on the UI thread.
			if(!isBridgeAlive)
			{
				// The bridge did not answer the last heartbeat
				Runnable actionRunnable = new Runnable(){

					@Override
					public void run() {
						error_code = NoAdReason.ERROR_HEARTBEAT.toString();
						injectJavaScriptWrapper(STOP_AD);
						stopAd("sdk://customEvent?errorCode="+error_code);
					}};

					if (getContext() instanceof Activity)
					{ 
						((Activity)getContext()).runOnUiThread(actionRunnable);
					}
			}
			// Example: tick 1 sends a ping and sets the flag false; without an answer, tick 2 sees
			// false and stops the ad, while an answer in between lets tick 2 ping again.
			isBridgeAlive = true;
			if(showCloseBar)
			{
				isBridgeAlive = false;
				injectJavaScriptWrapper(HEART_BEAT);
			}
		}
	}

	final class AdPlayingCheck extends TimerTask
	{
		public final void run()
		{
			((Activity)getContext()).runOnUiThread(new Runnable()
			{
				public void run()
				{
					try 
					{
						// The ad did not resume playing in time
						if(!isDisplayAd)
						{
							// Fires when a resumed video did not report onAdPlaying within the
							// timeout; display ads are left alone.
							timeOut = false;
							stopAdRemainingcheckTimer();
							fireEvent("Error");
							injectJavaScriptWrapper(STOP_AD);
							// Reported directly rather than through stopAd, so it does not depend
							// on currentState.
							dispatchAdError(NoAdReason.ERROR_HEARTBEAT.name());
						}
					} catch (Exception e) {
						if (rhythmVideoAd != null)
							rhythmVideoAd.reportException(e);						
					}
				}
			});				

		}
	}
	
	public final void startErrorTimer(double duration, String errorCode)
	{
		// Any running error timer is replaced and error_code becomes the reason that will be
		// reported if it fires.
		dismissErrorTimer();
		error_code = errorCode;
		synchronized (errorTimerSynchronizeObject) {
			if(errorTimer == null)
				errorTimer = new Timer();
			if(checkErrorTask == null)
				checkErrorTask = new CheckErrorTask();

			// One-shot; duration is treated as milliseconds and truncated, so 5000.9 fires after
			// 5000 ms.
			errorTimer.schedule(checkErrorTask, (int)duration);		
		}		
	}


	final String getWebviewScreenSettings(int[] webviewSize)
	{
		String propertySetterString;
		// Example: in the default state with {0,50,320,250} the result is "defaultX:
		// 0,defaultY:50,defaultWidth:320,defaultHeight:250"; other states use the current prefix.
		if(displayState != DisplayState.DEFAULT)
			propertySetterString = "currentX: %d,currentY:%d,currentWidth:%d,currentHeight:%d";
		else
			propertySetterString = "defaultX: %d,defaultY:%d,defaultWidth:%d,defaultHeight:%d";
		String returnValue = String.format(propertySetterString,webviewSize[0],webviewSize[1],webviewSize[2],webviewSize[3]);
		return returnValue;
	}

	/**
	 * Returns a new array each call, so callers cannot change the stored defaults.
	 */
	final int[] getProperties ()
	{
		return new int[]{defaultX,defaultY,defaultWidth,defaultHeight};
	}

	/**
	 * Display ads must collapse before closing so the view returns to its original parent.
	 */
	final void removeExpandedViewBeforeAdClose()
	{
		if(displayState != DisplayState.DEFAULT)
			unExpandView("");
	}


	/**
	 * Only fullscreen ads change the activity background.
	 */
	final void setVideoActivityBackground(int color)
	{
		if(isFullscreen && rhythmVideoAd != null)
			rhythmVideoAd.setVideoActivityBackground(color);
	}

	/**
	 * MRAID placement type: fullscreen ads are interstitial, others inline.
	 */
	final String getPlacementType()
	{
		return rhythmAdParameters.isFullscreen() ? "interstitial" : "inline";
	}

	final void loadTimeoutSettings()
	{
		// The heartbeat value is truncated to an int; both keys must exist, since parsing a
		// missing value throws.
		heartbeatTimeout = (int) Double.parseDouble(uiHashMap.get("heartbeatTimeoutSeconds"));
		adResumeTimeoutMillis = Double.parseDouble(uiHashMap.get("adResumeTimeoutSeconds"));
	}

	final void saveActivityOrientationBeforeAd()
	{
		// Read from the context activity even for fullscreen ads, since it is what bringDownAdView
		// restores.
		activityOrientationBeforeAdOnscreen = getActivityOrientation((Activity) context);
	}

	// Do not add anything that will result in the webview being null in this method, because it is also called in
	// onAdLoaded and multiple ads mediation loop
	public final void resetTimerAndSkipPosition()
	{
		try
		{
			int widgetHeight = 0;
			int widgetWidth = 0;

			// requestLayout is asynchronous, so getHeight and getWidth give the size from the last
			// layout pass.
			requestLayout();
			widgetHeight = getHeight();
			widgetWidth = getWidth();

			// Bars are repositioned only when the size differs from the stored one, since the
			// margins are computed from it.
			if(widgetHeight != layoutHeight || widgetWidth != layoutWidth)
			{
				layoutHeight = widgetHeight;
				layoutWidth = widgetWidth;
				setSkipButtonLayoutParams();
				setTimerLayoutParams();
			}
		}catch(Exception e)
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e);			
		}		
	}


	final void pause(final String vpaidEventUrl)
	{
		// Only a playing ad pauses; other states pass through unchanged.
		if(currentState != State.paused && currentState != State.stopped)
		{

			if(currentState == State.playing)
			{
				// The ad is stopped instead of resumed once this time has passed
				adResumeTimeOut = (int) (Calendar.getInstance().getTimeInMillis()) + (int) adResumeTimeoutMillis;

				// Display ads also report not viewable; video ads cancel the playing timeout and
				// send pause tracking.
				if(isDisplayAd)
				{
					currentState = State.paused;
					setViewableProperty(false);					
					injectJavaScriptWrapper(PAUSE_AD);
					if(rhythmTimerView != null)
						rhythmTimerView.pauseTimer();
				}
				else
				{
					stopAdRemainingcheckTimer();
					currentState = State.paused;
					injectJavaScriptWrapper(PAUSE_AD);
					if(rhythmTimerView != null)
						rhythmTimerView.pauseTimer();
					// Pause method can be called outside UI thread
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								dispatchEventToPublisher(RhythmEvent.AdPaused, vpaidEventUrl);
								fireEvent("pause");
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);
							}
						}
					});		
					
				}
			}
		}
	}

	public final void resume()
	{
		// Returning from a landing page always reports it closed, even if the ad does not resume.
		if(isLandingPageOpen)
		{
			dispatchEventToPublisher(RhythmEvent.AdClosedLandingPage, "sdk://customEvent");
		}
		isLandingPageOpen = false;

		// Resumes only a paused ad, and not when the landing page asked to skip it.
		if(currentState == State.paused && resumeAd)
		{
			boolean adResumeStatus = false;
			// Once the deadline set in pause has passed, the ad ends instead of resuming.
			if((int) Calendar.getInstance().getTimeInMillis() >= adResumeTimeOut)
				adResumeStatus = true;
			if(adResumeStatus)
				stop();
			else{
				if(isDisplayAd)
				{
					if(rhythmTimerView != null)
						rhythmTimerView.resumeTimer();
					currentState = State.playing;
					setViewableProperty(true);
					injectJavaScriptWrapper(RESUME_AD);
				}
				else
				{
					injectJavaScriptWrapper(RESUME_AD);
					// The configured value is truncated and used as milliseconds for both delay
					// and period; onAdPlaying cancels this timer when playback returns.
					int playingTimeoutMillis = (int) Double.parseDouble(uiHashMap.get("adPlayingTimeoutSeconds"));
					if(!isDisplayAd)
					{
						stopAdRemainingcheckTimer();		
						synchronized (adPlayingTimerSynchronizeObject) {
							if(adPlayingTimer == null)
								adPlayingTimer = new Timer();
							if(adPlayingCheck == null)
								adPlayingCheck = new AdPlayingCheck();					
							adPlayingTimer.schedule(adPlayingCheck, playingTimeoutMillis, playingTimeoutMillis);							
						}
					}

				}

			}
		}
		resumeAd = true;
	}

	final void setOriginalActivityOrientation() {
		// While expanded, the saved orientation is kept so unExpandView restores the pre-expand
		// one.
		if(displayState != DisplayState.EXPANDED)
		{
			activityOrientation = getActivityOrientation(getActivity());
		}
	}


	final void stopAdRemainingcheckTimer()
	{
		synchronized (adPlayingTimerSynchronizeObject) {
			if(adPlayingTimer != null)
			{
				adPlayingTimer.cancel();
				adPlayingTimer = null;
			}
			if(adPlayingCheck != null)
			{
				adPlayingCheck.cancel();
				adPlayingCheck = null;
			}
		}

	}

	public final void pauseAd()
	{
		if(currentState != State.paused && currentState != State.stopped)
		{

			// Public pause that sends no event URL, used before opening a native video.
			if(currentState == State.playing)
			{
				pause(null);
			}
		}
	}

	public final void skipAd(String vpaidEventUrl)
	{
		currentState = State.skipped;
		// Display ads close with user-close events; video ads tell the page to skip, then come
		// down after STOP_AD_INTERVAL.
		if(isDisplayAd)
		{
			removeExpandedViewBeforeAdClose();
			userClose();
		}
		else
		{
			fireEvent("skip");
			injectJavaScriptWrapper(SKIP_AD);
			dispatchEventToPublisher(RhythmEvent.AdSkipped, vpaidEventUrl);
			stopAdAfterInterval();
		}
	}

	private void fireImpression(String vpaidEventUrl)
	{
		// Publishers get AdImpression before the impression URLs fire; the flag blocks repeats.
		if (!isAdAckFired) {
			isAdAckFired = true;
			// This needs to be dispatched ahead of firing the track urls
			dispatchEventToPublisher(RhythmEvent.AdImpression, vpaidEventUrl);
			fireEvent("Impression");
			fireEvent("creativeView");
		}
	}
	
	public final void onAdStarted(final String vpaidEventUrl) {
		// The view tracking fires on every call; the start handling below runs only while not yet
		// playing.
		if (rhythmVideoAd != null)
			rhythmVideoAd.fireTracking("view");
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Ignore repeated start calls
					if (currentState != State.playing) {
						if(isDisplayAd)
						{
							((Activity) getContext()).runOnUiThread(new Runnable() {
								public void run() {
									try
									{
										forceOrientation();
									}catch(Exception e)
									{
										if (rhythmVideoAd != null)
											rhythmVideoAd.reportException(e);
									}
								}
							});
						}
						if (rhythmVideoAd != null)
							rhythmVideoAd.resizeAdView();
						// Marking playing and dismissing the start timer stops the startAd timeout
						// from ending the ad.
						currentState = State.playing;
						timeOut = false;
						dismissErrorTimer();

						fireImpression(vpaidEventUrl);

						// Bars are placed now that the ad is showing and has a size.
						resetTimerAndSkipPosition();
						//Injecting JS is an async call and may or may not return the response, don't rely on that
						injectJavaScriptWrapper(AD_SKIPPABLE);
						// Inline display ads are never skippable; fullscreen ones keep the
						// skippable value.
						if(!isFullscreen && isDisplayAd)
						{
							isSkippable = false;
						}

						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								try
								{
									if (!isDisplayAd) {
										//Remove the background color only after starting
										setVideoActivityBackground(Color.TRANSPARENT);
									}
								}catch(Exception e)
								{
									if (rhythmVideoAd != null)
										rhythmVideoAd.reportException(e);
								}
							}
						});
						
						dispatchEventToPublisher(RhythmEvent.AdStarted, vpaidEventUrl);
					}
				} catch (Exception e) {
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);
				}

			}

		});		
	}

	/**
	 * Passes the current device volume to the vpaid bridge.
	 */
	private void injectAdVolume()
	{
		try
		{						
			// Example: stream volume 6 of 15 sends setAdVolume(0.4); the cast applies to the first
			// operand, so the division is in floating point.
			AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			//value is the current volume, from 0 - 1
			injectJavaScriptWrapper("net.rnmd.vpaid.setAdVolume("+(float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)+ ")");
		}
		catch(Exception e)
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e);					
		}
	}

	private void onAdLoaded(final String vpaidEventUrl)
	{
		((Activity) getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Volume is sent first so the creative starts with the device's level.
					injectAdVolume();
					adHasTimerDuration = false;
					try
					{
						// adDuration is read from the query; a missing or non-numeric value leaves
						// the flag false.
						UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(vpaidEventUrl);
						String durationInString = sanitizer.getValue("adDuration");
						if(durationInString != null)
						{
							int duration = Integer.parseInt(durationInString);
							if(duration > 0)
								adHasTimerDuration = true;
						}
					}
					catch(Exception e)
					{
						if (rhythmVideoAd != null)
							rhythmVideoAd.reportException(e);					
					}
					// The load timeout is dismissed and timeOut turned back on, ready for the
					// start timeout that startAd arms.
					timeOut = false;
					dismissErrorTimer();
					timeOut = true;
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								// The skip or close view is made once onAdLoaded has told the ad's type
								new SkipViewSetup(RhythmVideoAdInternal.this).run();
								// The skip view is built first, then added; the timer bar and
								// AdLoaded dispatch are queued after it.
								addSkipBar();
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);
							}
						}
					});
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								addTimerBar();
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);
							}
						}
					});
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								dispatchEventToPublisher(RhythmEvent.AdLoaded , vpaidEventUrl);
							}catch(Exception e)
							{
								if (rhythmVideoAd != null)
									rhythmVideoAd.reportException(e);
							}
						}
					});
				}catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);
				}	
			}
		});

	}

	@Override
	public final void didDismissLandingPageView(boolean openVideo)
	{
		// openVideo false makes resume skip resuming once, leaving the ad paused.
		resumeAd = openVideo;
		resume();
	}

	/**
	 * Tracks an extension event, dropping the leading "on" of the event name.
	 */
	private void trackExtVpaidEvent(String event, String vpaidEventQueryParam) {
		// Example: onAdExtVibrate is tracked as AdExtVibrate; names shorter than two characters
		// would throw.
		String trackEvent = event.substring(2);
		trackVpaidEvent(trackEvent, vpaidEventQueryParam);
	}

	private void trackVpaidEvent(String event, String vpaidEventQueryParam) {
		if(rhythmVideoAd != null)
			rhythmVideoAd.trackVpaidEvent(event, vpaidEventQueryParam);
	}


	final boolean isSkipButtonVisible()
	{
		String key = "skipButtonVisible";
		if(isDisplayAd)
			key = "closeDisplayButtonVisible";
		// Display ads read the close-button key, video ads the skip-button key; a missing value is
		// passed to parseBooleanValue.
		boolean visible =  Util.parseBooleanValue(uiHashMap.get(key));
		return visible;
	}

	/**
	 * Injects javascript into the webview on the UI thread.
	 * @param javaScriptString
	 */
	public final void injectJavaScriptWrapper(final String javaScriptString)
	{
		((Activity)getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					if(rhythmVpaidAdView != null)
					{
						try
						{
							// Before KitKat scripts run as javascript: URLs; later versions use
							// evaluateJavascript, where the kept javascript: prefix parses as a
							// statement label.
							if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
							{
								if(rhythmVpaidAdView != null)
									rhythmVpaidAdView.loadUrl(String.format("javascript:%s", javaScriptString));
							}				
							else
							{
								try
								{
									if(rhythmVpaidAdView != null)
										rhythmVpaidAdView.evaluateJavascript("javascript:"+javaScriptString, new ValueCallback<String>() {
											@Override
											public void onReceiveValue(String s) {
												// The evaluation result is not used
											}
										});
								}catch(NoSuchMethodError e)
								{
									if(rhythmVpaidAdView != null)
										rhythmVpaidAdView.loadUrl(String.format("javascript:%s", javaScriptString));
								}
							}
						}catch(Exception e)
						{
							if (rhythmVideoAd != null)
								rhythmVideoAd.reportException(e);						
						}
					}
				}
				catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);						
				}
			}
		});		
	}


	//Ui code starts here

	/**
	 * Creates the ad webview, registers the volume observer and the javascript bridge.
	 */
	final void setUpWebView()
	{
		try
		{
			try
			{
				if(mSettingsContentObserver != null)
				{
					context.getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
					mSettingsContentObserver = null;
				}
				// Each settings change re-sends the device volume to the creative.
				mSettingsContentObserver = new SettingsContentObserver(context, getHandler()) {
					@Override
					public void onChange(boolean selfChange) {
						injectAdVolume();
					}
				};
				context.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
			}
			catch(Exception e)
			{
				if (rhythmVideoAd != null)
					rhythmVideoAd.reportException(e);
			}
			// Any earlier views are removed so calling setup again builds one fresh tree.
			removeAllViews();
			rhythmVpaidAdView = new RhythmWebView(context);
			rhythmVpaidAdView.setOnTouchListener(this);
			rhythmVpaidAdView.setTag(RhythmConstants.UI_TAG_AD_WEBVIEW);
			userAgent = rhythmVpaidAdView.getSettings().getUserAgentString();
			// The template URL is what AppWebViewClient compares against to tell template loads
			// from navigation.
			vpaidTemplate = RhythmAdParameters.getValidString(rhythmAdParameters.vpaidTemplateUrl);
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rhythmVpaidAdView.setLayoutParams(webViewParams);
			RelativeLayout vpaidRelativeLayout = rhythmVpaidAdView.layout;
			if(vpaidRelativeLayout != null)
			{
				vpaidRelativeLayout.setLayoutParams(webViewParams);
				vpaidRelativeLayout.setBackgroundColor(Color.BLACK);
			}
			rhythmVpaidAdView.setBackgroundColor(Color.BLACK);
			addView(addWebViewLayout());
			rhythmVpaidAdView.setBackgroundColor(Color.BLACK);
			// Starts hidden; the view is shown elsewhere once loading allows.
			rhythmVpaidAdView.setVisibility(View.GONE);
			// Exposes WebAppInterface to page scripts under VPAID_BRIDGE_NAME.
			rhythmVpaidAdView.addJavascriptInterface(new WebAppInterface(context), VPAID_BRIDGE_NAME);
		}
		catch(Exception e)
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e);
		}
	}

	/**
	 * Creates the webview and layout used for playing ad.
	 * @return
	 */
	final FrameLayout addWebViewLayout()
	{	
		try
		{
			// Layering: webViewLayout fills the frame, the toolbar sits at the bottom and
			// buttonTopBar at the top.
			mainWebviewLayout = new FrameLayout(context);
			webViewLayout = new FrameLayout(context);
			FrameLayout.LayoutParams webViewLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			webViewLayout.setLayoutParams(webViewLayoutParam);
			if(rhythmVpaidAdView!= null)
			{
				RelativeLayout vpaidRelativeLayout = rhythmVpaidAdView.layout;
				if(vpaidRelativeLayout != null)
					webViewLayout.addView(vpaidRelativeLayout);				
			}
			mainWebviewLayout.addView(webViewLayout);

			int height;
			if (getResources() != null) {
				// 50 dp in pixels, or 50 pixels when resources are unavailable.
				height = (int) (50.0f * getResources().getDisplayMetrics().density);
			} else {
				height = 50;
			}

			//Close Tool Bar
			toolbar = new RelativeLayout(context);
			toolbar.setId(102);
			FrameLayout.LayoutParams toolbarParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			toolbarParam.gravity = Gravity.BOTTOM;
			toolbar.setLayoutParams(toolbarParam);
			toolbar.setBackgroundColor(0xFF585757);

			closeButton = new Button(context);
			closeButton.setId(101);
			// The button is ten pixels shorter than the bar and centered in it.
			RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height-10);
			closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
			closeButton.setLayoutParams(closeButtonParam);			
			closeButton.setText("Close");
			toolbar.addView(closeButton);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					userClose();
				}
			});
			mainWebviewLayout.addView(toolbar);
			// The toolbar starts hidden.
			toolbar.setVisibility(View.GONE);
			//Timer and skip bar
			buttonTopBar = new RelativeLayout(context);
			buttonTopBar.setId(1020);
			FrameLayout.LayoutParams TopBarParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TopBarParam.gravity = Gravity.TOP;
			buttonTopBar.setLayoutParams(TopBarParam);
			mainWebviewLayout.addView(buttonTopBar);
		}
		catch(Exception e)
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e);
		}

		return mainWebviewLayout;		
	}

	/**
	 * Removes the placeholder views that stand beside the ad layout.
	 */
	final void removeCreatives()
	{
		// Iterates from the end so removing a child does not shift the indexes still to visit.
		for(int i = getChildCount() - 1; i >= 0; i--)
		{
			if(getChildAt(i) != mainWebviewLayout)
				removeViewAt(i);
		}
	}

	/**
	 * A tap on the skip button skips the ad, as the skip page's clickSkip does.
	 */
	final void createSkipImageButton()
	{
		if(rhythmSkipView != null)
			rhythmSkipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					// A tap skips the ad and frees the owner for a new request.
					skipAd("");
					if(rhythmVideoAd != null)
						rhythmVideoAd.clearBusyState();
				}
			});
	}

	final void onSkipAvailable(String value)
	{
		// Runs the same handling as the bridge's skippable answer, including the publisher event.
		new WebAppInterface(context).getAdSkippableState(value);
	}

	final void setTimerText()
	{
		// Shows the whole duration in seconds as the starting countdown.
		if(rhythmTimerView != null && videoSession != null)
			rhythmTimerView.injectRemainingTime(String.valueOf(videoSession.duration / 1000));
	}

	final void setVolumeImage()
	{
		injectAdVolume();
	}

	/**
	 * Loads the VAST at url off the UI thread; the ad is told when its session is loaded.
	 */
	final void parseVASTTemplate(final String url)
	{
		// The VAST load runs on a background job and reports to rhythmVideoAd through its server
		// interface.
		final RhythmAdServerAPI api = new RhythmAdServerAPI(context, rhythmAdParameters);
		api.rhythmAdServerInterface = rhythmVideoAd;
		JobRunner.instance.submit(new Runnable() {
			public void run() {
				api.directLoadUrl(url, rhythmVideoAd);
			}
		});
	}

	/**
	 * Applies a display creative's JSON as the display ad data.
	 */
	final void parseCreativeJSON(String json)
	{
		// Runs the display data loader on the calling thread, unlike getDisplayAdData, which posts
		// it.
		displayAdDataString = json;
		new DisplayAdDataLoader(this).run();
	}

	final void addSkipBar()
	{
		// The bar starts hidden; showSkip reveals it once the ad is skippable and the delay has
		// passed.
		skipBar = new RelativeLayout(context);
		skipBar.setId(800);
		if(rhythmSkipView != null)
			skipBar.addView(rhythmSkipView);
		buttonTopBar.addView(skipBar);
		setSkipButtonLayoutParams();
		skipBar.setVisibility(View.GONE);
	}

	final void addTimerBar()
	{
		timerBar = new RelativeLayout(context);
		timerBar.setId(103);
		if(rhythmTimerView != null)
			timerBar.addView(rhythmTimerView);
		if(timerBar != null)
			buttonTopBar.addView(timerBar);
		setTimerLayoutParams();
		// The bar starts hidden until setTimerVisibility shows it.
		timerBar.setVisibility(View.GONE);
	}


	/**
	 * Parses a size given in "px" or as a percentage of the parent size.
	 */
	private static int getSize(String sizeVar, int parentSize){		
		int returnVar = 0;
		// Example: "10px" gives 10, "50%" with a parent of 300 gives 150, "px" or "%" alone gives
		// 0, and a bare number is taken as a percentage.
		if(sizeVar.contains("px")){
			String bufferStr = sizeVar.replace("px", "");
			if(!Util.isNull(bufferStr))
				returnVar = Integer.parseInt(bufferStr);
		} else {
			String bufferStr = sizeVar.replace("%", "");
			if(!Util.isNull(bufferStr))
				returnVar = (int) ((Double.parseDouble(bufferStr) / 100 ) * parentSize );
		}
		return returnVar;
	}

	/**
	 * Like getSize, but "px" values are converted from dp to pixels.
	 */
	final int getWidgetSize(String sizeVar, int parentSize){		
		int returnVar = 0;
		if(sizeVar.contains("px")){
			String bufferStr = sizeVar.replace("px", "");
			// Same rules as getSize, except pixel values are read as dp and converted, so "10px"
			// gives 20 at twice the base density.
			if(!Util.isNull(bufferStr))
				returnVar = Util.convertDpToPixels(Integer.parseInt(bufferStr), context);
		} else {
			String bufferStr = sizeVar.replace("%", "");
			if(!Util.isNull(bufferStr))
				returnVar = (int) ((Double.parseDouble(bufferStr) / 100 ) * parentSize );
		}
		return returnVar;
	}

	final void setWebViewDefaults(){

		// Stays at 0,0 when there is no webview.
		int[] locationOnScreen = {0,0};
		if(rhythmVpaidAdView != null)
			rhythmVpaidAdView.getLocationOnScreen(locationOnScreen);

		defaultX = getSizeInDip(locationOnScreen[0]);
		defaultY = getSizeInDip(locationOnScreen[1]);
		if(rhythmVpaidAdView != null)
		{
			defaultWidth = getSizeInDip(rhythmVpaidAdView.getWidth()); 
			defaultHeight = getSizeInDip(rhythmVpaidAdView.getHeight());
		}
		// Util.screenWidth and screenHeight are strings and must hold integers.
		screenWidth = getSizeInDip(Integer.parseInt(Util.screenWidth)); 
		screenHeight = getSizeInDip(Integer.parseInt(Util.screenHeight));
	}

	private int getSizeInDip(int px){
		// Example: densityDpi 320 divides by 2, so 1080 px becomes 540 dip.
		return (int) (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
	}

	final void setSkipButtonLayoutParams()
	{
		if(rhythmSkipView != null && skipBar != null)
		{
			skipBar.setLayoutParams(getSkipLayoutParams());
			skipBar.requestLayout();
		}
	}

	private RelativeLayout.LayoutParams getSkipLayoutParams()
	{
		RelativeLayout.LayoutParams displayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are worked out from the size stored by resetTimerAndSkipPosition, not the
		// current view size.
		int adWidth = layoutWidth;
		int adHeight = layoutHeight;
		int marginBottom = 0,marginLeft = 0,marginRight = 0,marginTop = 0;
		if(rhythmSkipView != null)
		{
			int skipButtonHeight = rhythmSkipView.height;
			int closeButtonWidth = rhythmSkipView.width;
			// Percentages are taken of the ad size minus half the button, so 100% on a 300 px ad
			// with a 40 px button gives a margin of 280.
			int availableHeight = adHeight - skipButtonHeight/2;
			int availableWidth = adWidth - closeButtonWidth/2;

			JSONObject positionJson;
			String key = "skipButtonPosition";
			if(isDisplayAd)
				key = "closeDisplayButtonPosition";

			if(uiHashMap.containsKey(key))
			{
				try
				{
					String positionString = uiHashMap.get(key);
					if(!Util.isNull(positionString))
					{
						positionJson = new JSONObject(positionString);
						//if there is top, no bottom
						if (positionJson.has("top"))
						{
							// Top wins over bottom and right over left; a side not given keeps a
							// margin of 0.
							displayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							marginTop = getSize(positionJson.getString("top").trim(), availableHeight);
						}
						else if (positionJson.has("bottom"))
						{
							displayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);					
							marginBottom = getSize(positionJson.getString("bottom").trim(), availableHeight);
						}

						if (positionJson.has("right"))
						{
							displayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							marginRight = getSize(positionJson.getString("right").trim(), availableWidth);
						}
						else if (positionJson.has("left"))
						{
							displayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							marginLeft = getSize(positionJson.getString("left").trim(), availableWidth);
						}
					}
				}
				catch(JSONException e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);			
				}		
				catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);				
				}
			}
			// The margins go on the inner webview layout, while the returned params only align the
			// bar inside buttonTopBar.
			LinearLayout.LayoutParams aWebviewParam = new LinearLayout.LayoutParams(closeButtonWidth, skipButtonHeight);
			aWebviewParam.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			rhythmSkipView.webviewLinearLayout.setLayoutParams(aWebviewParam);
			rhythmSkipView.requestLayout();
		}
		return displayParams;
	}

	final void updateTimerPosition()
	{
		setTimerLayoutParams();
	}

	final void setTimerLayoutParams()
	{
		if(rhythmTimerView != null && timerBar != null)
		{
			timerBar.setLayoutParams(getTimerLayoutParams());		
			timerBar.requestLayout();
		}
	}

	final void setTimerVisibility()
	{
		((Activity)getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					if(timerBar != null)
					{
						// Hidden first, then shown only if the creative has not hidden the
						// countdown.
						timerBar.setVisibility(View.GONE);
						if(isCountDownTimerSetVisible)
							timerBar.setVisibility(View.VISIBLE);
					}
				}catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);
				}
			}
		});
	}

	private RelativeLayout.LayoutParams getTimerLayoutParams()
	{
		RelativeLayout.LayoutParams displayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int marginBottom = 0,marginLeft = 0,marginRight = 0,marginTop = 0;

		int adWidth = layoutWidth;
		int adHeight = layoutHeight;
		if(rhythmTimerView != null)
		{
			// Unlike the skip button, the whole timer size is subtracted, so 100% puts the timer
			// flush against the far edge.
			int availableHeight = adHeight - rhythmTimerView.height;
			int availableWidth = adWidth - rhythmTimerView.width;		
			JSONObject positionJson;
			if(uiHashMap.containsKey("countDownTimerPosition"))
			{
				try
				{
					String positionString = uiHashMap.get("countDownTimerPosition");
					if(!Util.isNull(positionString))
					{
						positionJson = new JSONObject(positionString);

						//if there is top, no bottom
						if (positionJson.has("top"))
						{
							displayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							marginTop = getSize(positionJson.getString("top").trim(), availableHeight);
						}
						else if (positionJson.has("bottom"))
						{
							displayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);					
							marginBottom = getSize(positionJson.getString("bottom").trim(), availableHeight);
						}

						if (positionJson.has("right"))
						{
							displayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							marginRight = getSize(positionJson.getString("right").trim(), availableWidth);
						}
						else if (positionJson.has("left"))
						{
							displayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							marginLeft = getSize(positionJson.getString("left").trim(), availableWidth);
						}
					}
				}
				catch(JSONException e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);			
				}
				catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);				
				}
			}
			LinearLayout.LayoutParams aWebviewParam = new LinearLayout.LayoutParams(rhythmTimerView.width, rhythmTimerView.height);
			aWebviewParam.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			rhythmTimerView.webviewLinearLayout.setLayoutParams(aWebviewParam);				
			rhythmTimerView.requestLayout();
		}
		return displayParams;

	}

	/**
	 * Shows or hides the skip bar
	 */
	final void showSkip()
	{
		((Activity)getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The bar shows when skippable and past the delay, or while an expanded view
					// needs a close control.
					if(skipBar != null)
					{
						if((isSkippable && isTimeToShowSkipButton)
						|| showCloseOnExpand)
							skipBar.setVisibility(View.VISIBLE);
						else
							skipBar.setVisibility(View.GONE);
					}
				}
				catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);
				}
			}
		});
	}

	/**
	 * Handles tel, mailto and store urls itself.
	 * @return true if the url should be opened in the landing page
	 */
	public final boolean shouldStartLoadForRequestWithURL(String clickThruString)
	{
		String scheme;
		try
		{
			// Returns true when the URL should open in the landing page and false when it was
			// handled here or is unusable.
			if(Util.isNull(clickThruString))
				return false;
			scheme = ClickHandler.getUriScheme(clickThruString);
			if(Util.isNull(scheme))
				return false;
			String host = ClickHandler.getHost(clickThruString);
			if(!scheme.equals("tel") && !scheme.equals("mailto"))
			{
				// By operator precedence, a market scheme always opens externally, while the two
				// store hosts do so only below SDK 19.
				if(scheme.equals("market") || (host.equals("play.google.com") || host.equals("market.android.com")) && Build.VERSION.SDK_INT <19)
				{
					try
					{
						this.context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(clickThruString)));
						dispatchAdOpenedExternalApp();
						return false;
					}
					catch(ActivityNotFoundException ex)
					{
						// If no app can take the link, control falls through to open it in the
						// landing page.
						if (rhythmVideoAd != null)
							rhythmVideoAd.reportException(ex);
					}
					catch(Exception ex)
					{
						if (rhythmVideoAd != null)
							rhythmVideoAd.reportException(ex);
						return false;
					}
				}
				return true;
			}
		}catch(Exception e)
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e);
			// Any other failure while reading the URL still opens the landing page.
			return true;
		}

		if(scheme.equals("tel"))
		{
			try
			{
				String url = clickThruString;
				Intent intent = new Intent(Intent.ACTION_DIAL); 
				intent.setData(Uri.parse(url));
				// The dial screen opens in a new task, since the context may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				dispatchAdOpenedExternalApp();
			}catch(Exception e)
			{
				if (rhythmVideoAd != null)
					rhythmVideoAd.reportException(e);
			}
			return false;
		}

		try
		{
			if (MailTo.isMailTo(clickThruString)) 
			{  
				MailTo mailTo = MailTo.parse(clickThruString);  
				// Only used in the log message when no mail app exists.
				String url = String.format("mailto:%s", clickThruString);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
				intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
				intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					context.startActivity(intent);  
				}
				catch (ActivityNotFoundException ex)
				{
					RLog.e("Sorry, mail is not enabled on this device =====" + url);
				}
			}  
			else{
				RLog.e("Not a valid email =====" + clickThruString);
			}

			// Reported as opening an external app even when the mail intent could not start.
			dispatchAdOpenedExternalApp();
		}catch(Exception e)
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e);
		}
		return false;
	}

	/**
	 * Returns the mapped resource when the url matches one of the mapped request keys.
	 */
	private WebResourceResponse getWebResourceResponse(String url)
	{
		WebResourceResponse response = null;
		try
		{
			// A mapped request is answered with the stream of the replacement URL, with empty MIME
			// type and encoding; unmapped requests return null.
			response = shouldInterceptUrl(url) ? new WebResourceResponse("", "", new URL(urlMapTo).openStream()) : null;
		}
		catch(MalformedURLException e)
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e, false, "url:" + url);
		}
		catch(IOException e)
		{
			if (rhythmVideoAd != null)
				rhythmVideoAd.reportException(e);
		}
		return response;
	}

	private boolean shouldInterceptUrl(String url)
	{
		// The first key found as a substring of the URL wins, in map iteration order, and the
		// match is left in urlMapTo.
		synchronized (urlMapRequestKeys) {
			for(String key : urlMapRequestKeys.keySet())
			{
				if(url.contains(key))
				{
					urlMapTo = urlMapRequestKeys.get(key);
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		try
		{
			// Remember the last tap, landing pages only open after a recent tap
			if(rhythmVpaidAdView != null && view.getId() == rhythmVpaidAdView.getId() && event.getAction() == MotionEvent.ACTION_DOWN)
			{
				mLastTapTime = Calendar.getInstance().getTimeInMillis();
			}
		}catch(Exception e)
		{
			rhythmVideoAd.reportException(e);
		}
		// Returns false so the webview still gets the touch.
		return false;
	}

	@Override
	protected final void onConfigurationChanged(Configuration configuration)
	{
		// Only a resized view is adjusted; the stored dip geometry is converted back to pixels for
		// the new display size.
		if(displayState == DisplayState.RESIZED)
		{
			// Keep the resized view inside the display after rotation
			RhythmExpandView expandView = rhythmExpandView;
			try
			{
				Point displaySize = Util.getDisplaySize(context);
				FrameLayout.LayoutParams resizedParams = new FrameLayout.LayoutParams(0, 0);
				int right = Util.convertDpToPixels(resizedProperties[0], context) + Util.convertDpToPixels(resizedProperties[2], context);
				int bottom = Util.convertDpToPixels(resizedProperties[1], context) + Util.convertDpToPixels(resizedProperties[3], context);
				resizedParams.leftMargin = Util.convertDpToPixels(resizedProperties[0], context);
				resizedParams.topMargin = Util.convertDpToPixels(resizedProperties[1], context);
				resizedParams.width = Util.convertDpToPixels(resizedProperties[2], context);
				resizedParams.height = Util.convertDpToPixels(resizedProperties[3], context);
				// Example: a resized ad at x 200 dp, 200 dp wide, on a 360 dp wide display
				// overflows, so its left margin becomes 0; the size itself is kept.
				if(right > displaySize.x)
					resizedParams.leftMargin = 0;
				if(bottom > displaySize.y)
					resizedParams.topMargin = 0;
				if(expandView.rhythmVideoAdInternal != null)
				{
					ViewGroup rootView = expandView.getRootView();
					((FrameLayout) expandView.rhythmVideoAdInternal.getRootView().findViewById(RhythmExpandView.ID_EXPAND_BACKGROUND)).setLayoutParams(resizedParams);
					if(rootView != null)
						rootView.invalidate();
				}
			}
			catch(Exception e)
			{
				if (expandView.rhythmVideoAdInternal.rhythmVideoAd != null)
					expandView.rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
			}
		}
		// Called after the adjustment so the framework's handling sees the new params.
		super.onConfigurationChanged(configuration);
	}


	// -----------MRAID

	private void resizeDisplayView(String vpaidEventUrl)
	{
		// Resizing shows the close control and records default geometry before the view moves.
		showCloseOnExpand = true;
		showSkip();
		setWebViewDefaults();
		if(rhythmExpandView != null)
		{
			rhythmExpandView.cleanUp();
			rhythmExpandView = null;
		}
		rhythmExpandView = new RhythmExpandView(vpaidEventUrl, this);
		// The state is set before resize so layout callbacks report resized geometry.
		displayState = DisplayState.RESIZED;
		rhythmExpandView.resize(context, vpaidEventUrl);
		dispatchEventToPublisher(RhythmEvent.AdExpanded, vpaidEventUrl);
		setVideoActivityBackground(Color.TRANSPARENT);
	}

	private void expandDisplayView(String vpaidEventUrl)
	{
		// A missing useCustomClose shows the close control; only "false" keeps it shown when
		// given.
		String useCustomClose = ClickHandler.getQueryParameters(vpaidEventUrl, "useCustomClose");
		showCloseOnExpand = true;
		if(!Util.isNull(useCustomClose))
			showCloseOnExpand = useCustomClose.equals("false");
		showSkip();
		setWebViewDefaults();
		// Must come before the state becomes EXPANDED, because it only records orientation outside
		// that state.
		setOriginalActivityOrientation();
		displayState = DisplayState.EXPANDED;
		// Runs after the state change so the expanded branch of forceOrientation applies.
		forceOrientation();
		if(rhythmExpandView != null)
		{
			rhythmExpandView.cleanUp();
			rhythmExpandView = null;
		}
		rhythmExpandView = new RhythmExpandView(vpaidEventUrl, this);
		rhythmExpandView.expand();
		dispatchEventToPublisher(RhythmEvent.AdExpanded, vpaidEventUrl);
		setVideoActivityBackground(Color.TRANSPARENT);
	}

	protected final void setExpandLayoutParams(FrameLayout.LayoutParams exParams)
	{
		mainWebviewLayout.setLayoutParams(exParams);
		requestLayout();
		// The new params are also reported to MRAID as the current geometry.
		setDisplayStateProperties(exParams);
	}

	protected final void setDisplayStateProperties(FrameLayout.LayoutParams exParams)
	{
		// Stored in dip as x, y, width, height, the order getWebviewScreenSettings expects.
		resizedProperties[0]= getSizeInDip(exParams.leftMargin);
		resizedProperties[1]= getSizeInDip(exParams.topMargin);
		resizedProperties[2]= getSizeInDip(exParams.width);
		resizedProperties[3]= getSizeInDip(exParams.height);
		setDisplayState(resizedProperties);
	}


	private void setDisplayState(int[] properties)
	{
		// Example: a resized ad at 0,50 sized 320x250 injects mraid.internal.setProperties({state:
		// 'resized',currentX: 0,...}).
		String propertyString = String.format(MRAID_STATE, displayState.name().toLowerCase(),getWebviewScreenSettings(properties));
		injectJavaScriptWrapper(propertyString);
	}

	enum DisplayState
	{
		/**
		 * MRAID states; the lowercase names are what the page receives.
		 */
		EXPANDED, DEFAULT, RESIZED
	}

	enum State
	{
		/**
		 * Lifecycle of the ad as seen from the bridge; error blocks further bridge events and
		 * stopped makes stop do nothing.
		 */
		error, idle, preparing, playing, paused, stopped, skipped
	}

	private void unExpandView(final String vpaidEventUrl)
	{
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run()
			{
				try
				{
					// Does nothing unless something is expanded or resized.
					if (rhythmExpandView != null && displayState != DisplayState.DEFAULT)
					{
						// The pre-expand orientation is restored, then the current one is locked
						// again unless a fullscreen lock was applied.
						Util.lockActivityOrientation(getActivity(), activityOrientation);
						int newOrientation = Util.getActivityOrientation(getActivity());
						if(newOrientation != activityOrientation && !isOrientationAppliedToFullscreen)
						{
							Util.lockActivityOrientation(getActivity(),newOrientation);
						}

						showCloseOnExpand = false;
						showSkip();
						displayState = DisplayState.DEFAULT;
						RhythmExpandView expandView = rhythmExpandView;
						// Default size is converted from dip back to pixels for the restored
						// layout.
						int width = Util.convertDpToPixels(defaultWidth, context);
						int height = Util.convertDpToPixels(defaultHeight, context);
						if(expandView.rhythmVideoAdInternal != null)
						{
							try
							{
								ViewGroup rootView = expandView.getRootView();
								// A two-part expand showed a second webview; it is removed and the
								// main creative layout put back.
								if(expandView.isTwoPart && expandView.twoPartWebView != null && expandView.rhythmVideoAdInternal != null)
								{
									RhythmVideoAdInternal adInternal = expandView.rhythmVideoAdInternal;
									adInternal.webViewLayout.removeView(expandView.twoPartWebView.layout);
									if(adInternal.rhythmVpaidAdView != null)
									{
										RelativeLayout vpaidLayout = adInternal.rhythmVpaidAdView.layout;
										if(vpaidLayout != null)
											adInternal.webViewLayout.addView(vpaidLayout);
									}
								}

								View adRootView = expandView.rhythmVideoAdInternal.getRootView();
								FrameLayout contentFrame = null;
								FrameLayout expandedContent = null;
								if(adRootView != null)
								{
									contentFrame = (FrameLayout) adRootView.findViewById(RhythmExpandView.ID_EXPAND_PLACEHOLDER);
									expandedContent = (FrameLayout) adRootView.findViewById(RhythmExpandView.ID_EXPAND_BACKGROUND);
								}
								// The view leaves the expand container, and the container leaves
								// the root view.
								if(expandedContent != null)
									expandedContent.removeView(expandView.rhythmVideoAdInternal);
								if(rootView != null && expandedContent != null)
									rootView.removeView(expandedContent);

								expandView.rhythmVideoAdInternal.setLayoutParams(new ViewGroup.LayoutParams(width, height));
								RhythmVideoAdInternal adInternal = expandView.rhythmVideoAdInternal;
								adInternal.mainWebviewLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
								adInternal.requestLayout();

								ViewGroup parent = null;
								if(contentFrame != null)
									parent = (ViewGroup) contentFrame.getParent();
								if(parent != null && contentFrame != null)
								{
									// Restore the original position and margins of the ad view
									int[] originalState = (int[]) contentFrame.getTag();
									if(originalState != null)
									{
										// The placeholder's tag holds the original child index,
										// followed by left, top, right and bottom margins when
										// present.
										parent.addView(expandView.rhythmVideoAdInternal, originalState[0]);
										if(originalState.length > 4 && expandView.rhythmVideoAdInternal.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
										{
											ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) expandView.rhythmVideoAdInternal.getLayoutParams();
											if(lps != null)
											{
												lps.leftMargin = originalState[1];
												lps.topMargin = originalState[2];
												lps.rightMargin = originalState[3];
												lps.bottomMargin = originalState[4];
											}
										}
									}
									// The placeholder that kept the ad's slot is removed once the
									// ad is back.
									parent.removeView(contentFrame);
									parent.invalidate();
								}
							}
							catch(Exception e)
							{
								if (expandView.rhythmVideoAdInternal.rhythmVideoAd != null)
									expandView.rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
							}
						}
						dispatchEventToPublisher(RhythmEvent.AdUnExpanded, vpaidEventUrl);
						// MRAID is told the ad is back in the default state with its default
						// geometry.
						setDisplayState(getProperties());
						//Revert the video activity background color to normal
						setVideoActivityBackground(Color.BLACK);

					}
				}catch(Exception e)
				{
					if (rhythmVideoAd != null)
						rhythmVideoAd.reportException(e);
				}
			}

		});
	}

	private void setViewableProperty(boolean status)
	{
		// Injects viewable true or false, as in pause, resume and stop for display ads.
		injectJavaScriptWrapper(String.format(MRAID_VIEWABLE, status));
	}

}
