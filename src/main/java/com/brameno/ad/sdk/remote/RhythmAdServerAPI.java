/*
 * Builds and sends the SDK's HTTP traffic to the ad server. Ad requests are opened through
 * getUrlConnection, which attaches either the mediation's headers or a default User-Agent, and
 * response bodies go to a lazily created RhythmAdResponseParser via processResponse.
 * addSDKSettings fills sdkSettingsHashmap with device, app, network, location and advertising-ID
 * values, so that map, the context and rhythmLocationTracker must be set before it runs. The
 * advertising ID and limit-ad-tracking flag are static, so every instance shares one lookup
 * result. Tracking URLs are fired on JobRunner's pool, with macro replacement serialized by a
 * static lock.
 */
package com.brameno.ad.sdk.remote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.brameno.ad.sdk.config.AdMediation;
import com.brameno.ad.sdk.parser.RhythmAdResponseParser;
import com.brameno.ad.sdk.parser.RhythmConfigHelper;
import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.util.JobRunner;
import com.brameno.ad.sdk.util.NoAdReason;
import com.brameno.ad.sdk.util.RLog;
import com.brameno.ad.sdk.util.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public final class RhythmAdServerAPI {
	 /**
	  * Static, so macro replacement and header setup for tracking calls run one at a time across
	  * all instances; the network connect happens outside it.
	  */
	 static Object TrackEventLock = new Object();
	/**
	 * Must be assigned before addSDKSettings, which only puts into it.
	 */
	public HashMap<String, String> sdkSettingsHashmap;
	public RhythmAdServerInterface rhythmAdServerInterface;
	public RhythmLocationManager rhythmLocationTracker;
	private Context context;
	/**
	 * Static like googlePlayServicesId, as both come from the same lookup.
	 */
	private static Boolean isLimitAdTrackingEnabled = false;
	private final String GZIP = "gzip";
	/**
	 * Empty until an advertising ID lookup succeeds; later instances reuse it without another
	 * lookup.
	 */
	private static String googlePlayServicesId = "";
	private RhythmAdResponseParser rhythmAdResponseParser;
	/**
	 * When null, applyRequestProperties sets no request headers at all.
	 */
	public AdMediation adMediation = null;
	/**
	 * directLoadUrl sets this to false and nothing in this class sets it back; once false, the
	 * mediation's header map is emptied on the next request, so only the default User-Agent is
	 * sent.
	 */
	public boolean useHeaders = true;

	public RhythmAdParameters rhythmAdParameters = null;

	/**
	 * Leaves context and rhythmAdParameters null; addSDKSettings and AdRequestTask dereference
	 * them, so instances built this way must not use those paths.
	 */
	public RhythmAdServerAPI() {

	}

	public RhythmAdServerAPI(Context context, RhythmAdParameters rhythmAdParameters) {
		this.context = context;
		this.rhythmAdParameters = rhythmAdParameters;
	}

	/**
	 * Returns an unconnected URLConnection with headers applied, or null after telling rasi
	 * AD_SERVER_ERROR; MalformedURLException is an IOException, so a bad URL and a failed open
	 * land in the same catch.
	 */
	protected final URLConnection getUrlConnection(String url, RhythmAdServerInterface rasi) {
		URLConnection urlCon = null;
		try {
			URL localUrl = new URL(url);
			urlCon = localUrl.openConnection();
			applyRequestProperties(urlCon, url);
		} catch (IOException e) {
			RLog.e(e, "Error loading %s", url);
			RLog.e(e, "AdServer error");
			rasi.dataNotLoaded(NoAdReason.AD_SERVER_ERROR);
		}
		return urlCon;
	}

	/**
	 * With mediation configured and its headers non-empty, those headers are copied onto the
	 * connection; if they are null or empty, a map holding only User-Agent is used instead.
	 */
	private void applyRequestProperties(URLConnection uc, String url) {

		if (adMediation != null) {
			HashMap<String, String> localheaders = adMediation.headers;
			if (!useHeaders && localheaders != null) {
				// Clears the mediation object's own map, so the change persists for every later
				// request that uses it.
				localheaders.clear();
			}

			new StringBuilder("======admediation headers=================== ").append(localheaders);
			if (localheaders == null || localheaders.isEmpty()) {
				localheaders = getDefaultHeaders();
				new StringBuilder().append(url).append("\n").append(localheaders.toString());
				Set<String> hashMapKeys = localheaders.keySet();
				for (String key : hashMapKeys) {
					uc.setRequestProperty(key, localheaders.get(key));
				}
				return;
			}

			new StringBuilder().append(url).append("\n").append(localheaders.toString());
			Set<String> localhashMapKeys = localheaders.keySet();
			for (String localkey : localhashMapKeys) {
				uc.setRequestProperty(localkey, localheaders.get(localkey));
			}
		}
	}

	/**
	 * Creates the parser on first use with this API and reuses it for every later response.
	 */
	final void processResponse(InputStream responseStream) {
		if (rhythmAdResponseParser == null) {
			rhythmAdResponseParser = new RhythmAdResponseParser(this);
		}
		rhythmAdResponseParser.parse(responseStream);
	}

	public final void addSDKSettings() {
		// Existing keys are overwritten, so repeated calls refresh values; keys that a later call
		// skips, such as lat and lon, keep their earlier values.
		sdkSettingsHashmap.put("bundleId", context.getPackageName());
		sdkSettingsHashmap.put("userAgent", Util.userAgent);
		sdkSettingsHashmap.put("networkType", Util.getNetworkType(context));
		sdkSettingsHashmap.put("cache_control", "no-transform");
		sdkSettingsHashmap.put("encoding", GZIP);
		sdkSettingsHashmap.put("deviceLanguage", Util.getDeviceLanguage());
		sdkSettingsHashmap.put("sdkVersion", "6.3");
		// The name falls back in order: the label string resource, then the package manager's
		// label, then the package name; an exception outside the inner try keeps whatever was
		// found so far.
		String appName = "";
		try {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			if (applicationInfo != null) {
				try {
					// labelRes is 0 when the label is not a resource, so getString throws and the
					// package manager fallback is used.
					appName = context.getString(applicationInfo.labelRes);
				} catch (Exception e) {
					new StringBuilder("addSDKSettings appName ex: ").append(e);
				}
				if (appName.isEmpty()) {
					PackageManager packageManager = context.getPackageManager();
					CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
					appName = applicationLabel.toString();
				}

			}
			if (appName.isEmpty()) {
				appName = context.getPackageName();
			}
		} catch (final Exception e) {
			new StringBuilder("addSDKSettings ex: ").append(e);
			reportException(e);
		}

		sdkSettingsHashmap.put("appName", appName);
		sdkSettingsHashmap.put("screenWidth", Util.screenWidth);
		sdkSettingsHashmap.put("screenHeight", Util.screenHeight);
		sdkSettingsHashmap.put("carrierName", Util.getCarrierName(context));
		sdkSettingsHashmap.put("platform", "Android");
		// cacheBuster is an integer from 0 to 9,999,999; for example, rand 0.12345678 gives
		// floor(1234567.8) = 1234567.
		final double rand = Math.random();
		sdkSettingsHashmap.put("cacheBuster", String.valueOf(Math.round(Math.floor(rand * 10000000))));
		sdkSettingsHashmap.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
		sdkSettingsHashmap.put("deviceModel", Util.getDeviceName());
		sdkSettingsHashmap.put("deviceType", Util.getDeviceType(context));
		sdkSettingsHashmap.put("orientation", Util.getOrientation(context));
		sdkSettingsHashmap.put("interceptProxy", "true");

		String uidSdkAdReq = "";
		try {
			// A new request ID is generated on every call.
			uidSdkAdReq = UUID.randomUUID().toString();
		} catch (Exception e) {
			RLog.e("randomUUID ex:", e);
		}
		sdkSettingsHashmap.put("sdkAdRequestId", uidSdkAdReq);
		try {
			// A zero in either coordinate means no location is sent; a null tracker throws here
			// and is swallowed, leaving lat and lon as they were.
			if (!(rhythmLocationTracker.getLatitude() == 0)
					&& !(rhythmLocationTracker.getLongitude() == 0)) {
				sdkSettingsHashmap.put("lat", String.valueOf(rhythmLocationTracker.getLatitude()));
				sdkSettingsHashmap.put("lon", String.valueOf(rhythmLocationTracker.getLongitude()));
			}
		} catch (Exception e) {
			new StringBuilder("addSdkLatLong ex: ").append(e);
		}
		String androidId = Util.getUdid(context);
		sdkSettingsHashmap.put("androidId", androidId);
		// Starts as 3 for the Android ID and switches to 2 below when an advertising ID is
		// available.
		sdkSettingsHashmap.put("idType", "3");
		addTrackOptOut();

		sdkSettingsHashmap.put("trackOptOut", String.valueOf(isLimitAdTrackingEnabled));

		// get google playservices id
		if (Util.isNull(googlePlayServicesId)) {
			// getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread, so
			// this method must run on a worker thread to obtain the ID; every failure leaves
			// adInfo null after being reported.
			AdvertisingIdClient.Info adInfo = null;
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			} catch (final IllegalStateException e) {
				reportException(e);
				RLog.e("AdvertisingIdclient IllegalStateException");
			} catch (final GooglePlayServicesRepairableException e) {
				reportException(e);
				RLog.e("AdvertisingIdclient GooglePlayServicesRepairableException");
			} catch (final IOException e) {
				reportException(e);
				RLog.e("AdvertisingIdclient IOException");
			} catch (final GooglePlayServicesNotAvailableException e) {
				reportException(e);
				RLog.e("AdvertisingIdclient GooglePlayServicesNotAvailableException");
			} catch (final Exception e) {
				reportException(e);
				RLog.e("AdvertisingIdclient Exception");
			}
			// Both static values are set together, and if reading either fails, both are reset.
			try {
				if (adInfo != null) {
					isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
					googlePlayServicesId = adInfo.getId();
				}
			} catch (final Exception e) {
				reportException(e);
				isLimitAdTrackingEnabled = false;
				googlePlayServicesId = "";
			}
		}
		if (!Util.isNull(googlePlayServicesId)) {
			sdkSettingsHashmap.put("googleAdId", googlePlayServicesId);
			sdkSettingsHashmap.put("idType", "2");
		}
		// Writes trackOptOut again so it reflects a flag that may have just been fetched.
		addTrackOptOut();
	}

	private void addTrackOptOut() {
		sdkSettingsHashmap.put("trackOptOut", String.valueOf(isLimitAdTrackingEnabled));
	}

	/**
	 * rhythmAdServerInterface must be assigned before this is called.
	 */
	public final void dataNotLoaded(NoAdReason reason) {
		rhythmAdServerInterface.dataNotLoaded(reason);
	}

	/**
	 * Fetches url without checking the status and passes the body straight to the parser;
	 * HttpURLConnection's getInputStream throws for error statuses, which is reported as
	 * AD_SERVER_ERROR. A null url does nothing and calls no callback. Turning useHeaders off
	 * affects every later request made through this instance.
	 */
	public final void directLoadUrl(String url, RhythmAdServerInterface rasi) {
		useHeaders = false;
		if (url != null) {
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) getUrlConnection(url, rasi);
				// getUrlConnection has already told rasi when it gives no connection.
				if (urlConnection == null)
					return;
				urlConnection.connect();
				InputStream inputStream = new BufferedInputStream(
						urlConnection.getInputStream());
				new StringBuilder("Response Code: ").append(urlConnection.getResponseCode());
				processResponse(inputStream);
			} catch (IOException e1) {
				RLog.e(e1, "Error loading %s", url);
				RLog.e(e1, "AdServer error");
				rasi.dataNotLoaded(NoAdReason.AD_SERVER_ERROR);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
	}

	/**
	 * Returns a fresh mutable map on each call, so the tracking loop can write into it without
	 * touching other callers.
	 */
	private static HashMap<String, String> getDefaultHeaders() {
		HashMap<String, String> headerHashMap = new HashMap<String, String>();
		headerHashMap.put("User-Agent", Util.userAgent);
		return headerHashMap;
	}

	/**
	 * Fires a tracking GET on JobRunner's pool and only reads the response code; a null
	 * trackingUrl does nothing, I/O failures are only logged, and other errors are also passed to
	 * the exception reporter.
	 */
	public final void executeTrackingUrl(final String event, final String trackingUrl, final HashMap<String, String> headerHashMap,
										 final RhythmAdServerInterface rhythmAdServerInterface, final HashMap<String, String> mediationHashMap) {

		if (trackingUrl != null) {
			JobRunner.instance.submit(new Runnable() {
				@Override
				public final void run() {

					HttpURLConnection urlConnection = null;
					String modifiedURL = "";
					try {
						// Holding the lock only for macro replacement and header setup lets the
						// network traffic of several events overlap.
						synchronized (TrackEventLock) {

							new StringBuilder("Event ").append(event).append(" has the TrackEventLock lock");
							RhythmConfigHelper parser = new RhythmConfigHelper(rhythmAdParameters);
							// The flag is true for the URL and false for header values below.
							modifiedURL = parser.getMacroReplacedInTrackingUrl(trackingUrl, true, mediationHashMap);
							URL url = new URL(modifiedURL);
							urlConnection = (HttpURLConnection) url.openConnection();
							// Only a 10-second connect timeout is set; reads use the connection's
							// default.
							urlConnection.setConnectTimeout(10000);

							HashMap<String, String> localheaderHashMap = headerHashMap;
							if (localheaderHashMap == null || localheaderHashMap.isEmpty()) {
								localheaderHashMap = getDefaultHeaders();
							}
							Set<String> hashMapKeys = localheaderHashMap.keySet();
							for (String key : hashMapKeys) {
								String value = localheaderHashMap.get(key);
								value = parser.getMacroReplacedInTrackingUrl(value, false, mediationHashMap);
								// Writes the replaced value back into the caller's map when one
								// was supplied; replacing an existing key is not a structural
								// change, so iterating keySet stays valid.
								localheaderHashMap.put(key, value);
								urlConnection.setRequestProperty(key, value);
							}

							new StringBuilder().append(modifiedURL).append("\n").append(localheaderHashMap.toString());

							new StringBuilder("======Event tracking headers =================== ").append(localheaderHashMap);
							new StringBuilder("Event ").append(event).append(" is releasing the TrackEventLock lock");
						}
						// Connect and the response-code read run outside the lock; reading the
						// code waits for the server's reply.
						urlConnection.connect();
						new StringBuilder("Tracking URL Response code").append(urlConnection.getResponseCode()).append(" - ").append(modifiedURL);
					} catch (IOException e) {
						RLog.e(e, "Error executeTrackingUrl %s", modifiedURL);
					} catch (Exception e) {
						RLog.e(e, "AdServer error");
						if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
							rhythmAdParameters.mBrameNoAd.reportException(e);
						}
					} finally {
						if (urlConnection != null) {
							try {
								urlConnection.disconnect();
							} catch (Exception e) {
								RLog.e(e, "AdServer error");
								if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
									rhythmAdParameters.mBrameNoAd.reportException(e);
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Used by addSDKSettings; does nothing when there are no parameters or no reporter.
	 */
	private void reportException(Exception e) {
		if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
			rhythmAdParameters.mBrameNoAd.reportException(e);
		}
	}
}
