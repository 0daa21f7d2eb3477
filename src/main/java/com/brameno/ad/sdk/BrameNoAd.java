package com.brameno.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.brameno.ad.sdk.config.AdMediation;
import com.brameno.ad.sdk.config.RhythmServerConfigInterface;
import com.brameno.ad.sdk.media.VideoAdSession;
import com.brameno.ad.sdk.remote.AdRequestTask;
import com.brameno.ad.sdk.remote.RhythmAdServerAPI;
import com.brameno.ad.sdk.remote.RhythmAdServerInterface;
import com.brameno.ad.sdk.remote.RhythmLocationManager;
import com.brameno.ad.sdk.remote.ServerConfigAPI;
import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.util.ActivityIPCHelper;
import com.brameno.ad.sdk.util.JobRunner;
import com.brameno.ad.sdk.util.NoAdReason;
import com.brameno.ad.sdk.util.RLog;
import com.brameno.ad.sdk.util.Util;
import com.brameno.ad.sdk.view.RhythmEventTracking;
import com.brameno.ad.sdk.view.RhythmVideoAdInternal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One ad request and its ad: loads the master and app config, requests the ad from each mediation
 * in turn until one has an ad, shows it full screen in BrameNoAdActivity and tells the listeners
 * what happens. The last event is AdStopped or AdError with its "errorCode".
 */
public final class BrameNoAd extends FrameLayout implements RhythmAdServerInterface, RhythmServerConfigInterface {

	public Context context;
	public RhythmVideoAdInternal rhythmVideoAdInternal = null;
	// Set when the ad ended with NO_AD and another mediation can still be asked
	public boolean isNoAd = false;
	/**
	 * Index into getAdMediationUrls() of the mediation being asked. initAd sets it to 0, and each
	 * NO_AD that moves on adds one.
	 */
	public int mediationIndex = 0;
	// The last event of the ad and its extras, delivered when the activity is closed
	public HashMap<String, String> rhythmEventInfo = new HashMap<String, String>();
	public RhythmEvent event = null;
	public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
	public BrameNoAdActivity videoAdActivityListener = null;
	public Activity fullscreenActvity = null;
	/**
	 * Set by stopAd. Once set, a config, ad or NO_AD that arrives later frees the slot instead of
	 * showing the ad or asking the next mediation.
	 */
	public boolean mIsAdRequestCancelled = false;

	// One ad at a time in the process
	private static BrameNoAd adInProcess = null;
	private RhythmAdParameters rhythmAdParameters = null;
	private RhythmLocationManager rhythmLocationManager = null;
	private final HashMap<RhythmEvent, ArrayList<RhythmEventListener>> eventListeners = new HashMap<RhythmEvent, ArrayList<RhythmEventListener>>();
	/**
	 * Results from worker threads are posted here, so views and listeners are only touched on the
	 * UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BrameNoAd(Context context) {
		super(context);
		this.context = context;
	}

	public static String getSDKVersion() {
		return "6.3";
	}

	/**
	 * Starts the request. params are the app values; "masterConfigUrl" names the master config.
	 */
	public final void initAd(HashMap<String, String> params) {
		// The check and the claim share one lock, so only one instance can become adInProcess. The
		// AD_ALREADY_EXISTS error does not free the running ad's slot, because clearBusyState only
		// clears its own instance.
		synchronized (BrameNoAd.class) {
			if (adInProcess != null) {
				dispatchAdError(NoAdReason.AD_ALREADY_EXISTS);
				return;
			}
			adInProcess = this;
		}
		// Reset so that an instance used again after stopAd is not still cancelled.
		mIsAdRequestCancelled = false;
		mediationIndex = 0;
		rhythmAdParameters = new RhythmAdParameters(this);
		rhythmAdParameters.isAdInProcess = true;
		rhythmAdParameters.getAppHashMap().putAll(params);
		rhythmAdParameters.masterConfigUrl = RhythmAdParameters.getValidString(params.get("masterConfigUrl"));
		try {
			// When the WebView agent cannot be read, the JVM's "http.agent" is used instead.
			Util.userAgent = WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) {
			Util.userAgent = System.getProperty("http.agent");
		}
		DisplayMetrics metrics = Util.getDisplayMetrics(context);
		Util.screenWidth = String.valueOf(metrics.widthPixels);
		Util.screenHeight = String.valueOf(metrics.heightPixels);
		rhythmLocationManager = new RhythmLocationManager(context);

		// The SDK values need the advertising id, which may not be read on the UI thread
		JobRunner.instance.submit(new Runnable() {
			public void run() {
				try {
					RhythmAdServerAPI api = new RhythmAdServerAPI(context, rhythmAdParameters);
					api.sdkSettingsHashmap = new HashMap<String, String>();
					api.rhythmLocationTracker = rhythmLocationManager;
					api.addSDKSettings();
					rhythmAdParameters.sdkHashMap = api.sdkSettingsHashmap;
					new ServerConfigAPI(BrameNoAd.this, rhythmAdParameters).requestServerConfig(BrameNoAd.this,
							rhythmAdParameters.masterConfigUrl, false);
				} catch (Exception e) {
					// Any failure while building the SDK values or asking for the config ends the
					// request as NETWORK_ERROR.
					reportException(e);
					configError(NoAdReason.NETWORK_ERROR);
				}
			}
		});
	}

	@Override
	public final void configLoaded(RhythmAdParameters rhythmAdParameters) {
		// stopAd came while the config loaded, so the slot is freed without an event.
		if (mIsAdRequestCancelled) {
			clearBusyState();
			return;
		}
		// A "customVpaidUrl" from the config or the app values replaces the template
		rhythmAdParameters.customVpaidUrl = getValueFromConfig("customVpaidUrl");
		requestAd();
	}

	@Override
	public final void configError(NoAdReason configError) {
		dispatchAdError(configError);
	}

	/**
	 * Requests the ad from the mediation at mediationIndex.
	 */
	private void requestAd() {
		// An empty list gives NO_AD at once.
		ArrayList<AdMediation> mediations = rhythmAdParameters.getAdMediationUrls();
		if (mediationIndex >= mediations.size()) {
			dispatchAdError(NoAdReason.NO_AD);
			return;
		}
		RhythmAdServerAPI api = new RhythmAdServerAPI(context, rhythmAdParameters);
		api.rhythmAdServerInterface = this;
		api.rhythmLocationTracker = rhythmLocationManager;
		api.adMediation = mediations.get(mediationIndex);
		JobRunner.instance.submit(new AdRequestTask(api, api.adMediation.url, this));
	}

	/**
	 * True when a mediation comes after index. False before the parameters exist.
	 */
	public final boolean isNextMediationAvailable(int index) {
		return rhythmAdParameters != null && index + 1 < rhythmAdParameters.getAdMediationUrls().size();
	}

	@Override
	public final void videoSessionLoaded(final VideoAdSession vas) {
		// The session may arrive on a worker thread, so the ad view is built on the UI thread.
		mainHandler.post(new Runnable() {
			public void run() {
				if (mIsAdRequestCancelled) {
					clearBusyState();
					return;
				}
				showAd(vas);
			}
		});
	}

	@Override
	public final void dataNotLoaded(NoAdReason reason) {
		// Only NO_AD moves on to the next mediation. Any other reason, a cancelled request or the
		// last mediation ends with AdError.
		if (reason == NoAdReason.NO_AD && !mIsAdRequestCancelled && isNextMediationAvailable(mediationIndex)) {
			mediationIndex++;
			requestAd();
		} else {
			dispatchAdError(reason);
		}
	}

	/**
	 * Puts the ad view in this container and shows it full screen.
	 */
	private void showAd(VideoAdSession vas) {
		try {
			rhythmVideoAdInternal = new RhythmVideoAdInternal(context, vas, this, rhythmAdParameters);
			removeAllViews();
			addView(rhythmVideoAdInternal, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Only a change of size resizes the ad, since resizing lays the ad out again
			globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				// Starting at -1 makes the first layout always count as a change.
				private int width = -1, height = -1;

				public void onGlobalLayout() {
					if (getWidth() != width || getHeight() != height) {
						width = getWidth();
						height = getHeight();
						resizeAdView();
					}
				}
			};
			// removeLayoutObserver takes this away again when stopAd runs before the ad started.
			getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			Intent intent = new Intent(context, BrameNoAdActivity.class);
			intent.putExtra("activityType", BrameNoAdActivity.TYPE_AD);
			// The activity finds this instance under the returned key, because a view cannot be
			// put in an Intent.
			intent.putExtra("ipckey", ActivityIPCHelper.putParams(this));
			context.startActivity(intent);
			// The activity starts later on the UI thread. If setting up fails,
			// rhythmVideoAdInternal is null by then and the activity finishes itself.
			rhythmVideoAdInternal.setUpAd();
		} catch (Exception e) {
			reportException(e);
			// With this null, a BrameNoAdActivity that is still starting sees no ad and closes.
			rhythmVideoAdInternal = null;
			dispatchAdError(NoAdReason.AD_ERROR);
		}
	}

	/**
	 * Asks the loaded ad to start; called when AdLoaded is received.
	 */
	public final void startAd() {
		if (rhythmVideoAdInternal != null)
			rhythmVideoAdInternal.startAd();
	}

	/**
	 * Stops the ad (AdStopped follows) or cancels the request or the ad not yet started.
	 */
	public final void stopAd() {
		mIsAdRequestCancelled = true;
		// Once the ad has started, it is stopped through the ad itself, so AdStopped is sent.
		if (rhythmVideoAdInternal != null && rhythmVideoAdInternal.startAdInjected) {
			rhythmVideoAdInternal.stop();
		} else {
			// Nothing has started yet: the ad view is taken down without an event
			if (rhythmVideoAdInternal != null) {
				removeLayoutObserver();
				rhythmVideoAdInternal.destroyWebView();
				rhythmVideoAdInternal = null;
				removeAllViews();
			}
			if (fullscreenActvity != null)
				fullscreenActvity.finish();
			fullscreenActvity = null;
			videoAdActivityListener = null;
			clearBusyState();
		}
	}

	/**
	 * Frees the one-ad slot. A call from any other instance leaves the slot alone.
	 */
	public final void clearBusyState() {
		if (rhythmAdParameters != null)
			rhythmAdParameters.isAdInProcess = false;
		synchronized (BrameNoAd.class) {
			if (adInProcess == this)
				adInProcess = null;
		}
	}

	public final void addRhythmEventListener(RhythmEvent event, RhythmEventListener listener) {
		synchronized (eventListeners) {
			if (!eventListeners.containsKey(event))
				eventListeners.put(event, new ArrayList<RhythmEventListener>());
			eventListeners.get(event).add(listener);
		}
	}

	public final void removeRhythmEventListeners() {
		synchronized (eventListeners) {
			eventListeners.clear();
		}
	}

	/**
	 * Tells the listeners of event.
	 */
	public final void dispatchRhythmEvent(RhythmEvent event, HashMap<String, String> extras) {
		ArrayList<RhythmEventListener> listeners;
		synchronized (eventListeners) {
			if (!eventListeners.containsKey(event))
				return;
			// The list is copied under the lock, so the loop runs unlocked and listeners may
			// change the listeners while being called.
			listeners = new ArrayList<RhythmEventListener>(eventListeners.get(event));
		}
		for (RhythmEventListener listener : listeners) {
			// A listener that throws does not keep the others from being called.
			try {
				listener.onEvent(event, extras != null ? extras : new HashMap<String, String>());
			} catch (Exception e) {
				reportException(e);
			}
		}
	}

	/**
	 * Delivers the ad's last event on the UI thread, or asks the next mediation when the ad had
	 * none.
	 */
	public final void dispatchEvent(final RhythmEvent event, final HashMap<String, String> extras) {
		mainHandler.post(new Runnable() {
			public void run() {
				// The ad had NO_AD, so its event is dropped and the next mediation is asked. The
				// slot stays taken.
				if (isNoAd) {
					isNoAd = false;
					mediationIndex++;
					requestAd();
					return;
				}
				// The slot is freed before the listeners run, so a listener may start a new ad.
				clearBusyState();
				dispatchRhythmEvent(event, extras);
			}
		});
	}

	/**
	 * A request cancelled by stopAd before its ad showed ends without an event.
	 */
	private void dispatchAdError(NoAdReason reason) {
		// A non-null rhythmVideoAdInternal means the ad showed, so its error is still reported.
		if (mIsAdRequestCancelled && rhythmVideoAdInternal == null) {
			clearBusyState();
			return;
		}
		HashMap<String, String> extras = new HashMap<String, String>();
		// For example, "NO_AD".
		extras.put("errorCode", reason.name());
		dispatchEvent(RhythmEvent.AdError, extras);
	}

	public final void removeLayoutObserver() {
		if (globalLayoutListener != null)
			getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
	}

	public final void resizeAdView() {
		if (rhythmVideoAdInternal != null)
			rhythmVideoAdInternal.resetTimerAndSkipPosition();
	}

	public final void stopLocationUpdates() {
		if (rhythmLocationManager != null)
			rhythmLocationManager.stop();
	}

	public final String getValueFromConfig(String key) {
		Object value = null;
		if (rhythmAdParameters != null && rhythmAdParameters.configKeyValuePairs != null)
			value = rhythmAdParameters.configKeyValuePairs.get(key);
		// A missing key or a missing config gives "" rather than null.
		return value != null ? value.toString() : "";
	}

	public final void setVideoActivityBackground(int color) {
		if (fullscreenActvity != null)
			fullscreenActvity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
	}

	public final void fireTracking(String event) {
		fireTracking(event, new HashMap<String, String>());
	}

	/**
	 * Fires the config's tracking entries for event, off the UI thread.
	 */
	public final void fireTracking(final String event, final HashMap<String, String> macros) {
		final RhythmEventTracking tracking = new RhythmEventTracking(context, this, rhythmAdParameters);
		JobRunner.instance.submit(new Runnable() {
			public void run() {
				try {
					tracking.startTracking(event, macros);
				} catch (Exception e) {
					reportException(e);
				}
			}
		});
	}

	/**
	 * Fires the tracking of a VPAID event with its bridge parameters as [vpaidEventParameters].
	 */
	public final void trackVpaidEvent(String event, String vpaidEventUrl) {
		String query = Util.isNull(vpaidEventUrl) ? null : Uri.parse(vpaidEventUrl).getEncodedQuery();
		HashMap<String, String> macros = new HashMap<String, String>();
		macros.put("eventName", event);
		macros.put("vpaidEventParameters", "event=" + event + (Util.isNull(query) ? "" : "&" + query));
		// mediationName is left out when mediationIndex is past the end of the list.
		if (rhythmAdParameters != null && mediationIndex < rhythmAdParameters.getAdMediationUrls().size())
			macros.put("mediationName", RhythmAdParameters.getValidString(rhythmAdParameters.getAdMediationUrls().get(mediationIndex).name));
		fireTracking(event, macros);
	}

	public final void reportException(Exception e) {
		RLog.e(e, "BrameNoAd exception");
	}

	public final void reportException(Exception e, boolean isFatal, String message) {
		RLog.e(e, "BrameNoAd exception (%s): %s", isFatal, message);
	}
}
