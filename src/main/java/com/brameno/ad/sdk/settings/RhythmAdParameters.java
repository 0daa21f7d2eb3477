package com.brameno.ad.sdk.settings;

import com.brameno.ad.sdk.BrameNoAd;
import com.brameno.ad.sdk.config.AdMediation;
import com.brameno.ad.sdk.config.Headers;
import com.brameno.ad.sdk.config.Tracking;
import com.brameno.ad.sdk.util.RLog;
import com.brameno.ad.sdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the configuration settings used to fetch and show an ad.
 */
public final class RhythmAdParameters {

    /**
     * Fullscreen flag as a string; read through isFullscreen().
     */
    public String isFullscreen;

    /**
     * Gets AdTagsUrl
     */
    public String adTagsUrl;

    /**
     * Gets the animation display properties
     */
    public String animationDisplay;

    /**
     * Gets the CustomVpaidUrl
     */
    public String customVpaidUrl;

    /**
     * Gets the IframeTrackingDelegateUrl
     */
    public String iframeTrackingDelegateUrl;

    /**
     * Gets the TrackingUrl in defaults
     */
    public String trackingUrl;

    /**
     * the version of the config returned for this obj.
     */
    public double configVersion;

    /**
     * The ad mediation URLs.
     */
    public ArrayList<AdMediation> adMediationUrls;

    /**
     * The ad type; used as the key into the ad mediation types config.
     */
    public String adType;

    /**
     * The master config URL
     */
    public String masterConfigUrl;

    /**
     * The app config URL
     */
    public String appConfigUrl;

    /**
     * Interval before new configuration settings are requested
     */
    public double nextConfigRequestTimeInterval;

    /**
     * The number of wrapper levels allowed for this ad
     */
    public int wrapperLevels;

    /**
     * The timeout of the ad request
     */
    public double adRequestTimeOut;

    /**
     * Gets the isAdInProcess property.
     */
    public boolean isAdInProcess;

    /**
     * Gets the VastVpaidJs property.
     */
    public String vastVpaidJs;

    /**
     * The VPAID template URL.
     */
    public String vpaidTemplateUrl;

    // Config value holders
    public String masterConfigJsonstring, appConfigJsonString;

    public HashMap<String, String> appHashMap, uiHashMap;
    public HashMap<String, Object> configKeyValuePairs;
    public HashMap<String, String> defaultsHashMap;
    public HashMap<String, String> sdkHashMap;
    public HashMap<String, ArrayList<Tracking>> trackingHashMap;
    public HashMap<String, HashMap<String, Headers>> vastTrackingHeaders;

    // Track tap expire time
    public int tapExpireTime = 0;

    // The owning BrameNo ad
    public BrameNoAd mBrameNoAd = null;

    /**
     * The ad may be null; every caller that uses it in these files checks it for null first.
     */
    public RhythmAdParameters(final BrameNoAd mBrameNoAd) {
        this.mBrameNoAd = mBrameNoAd;
    }

    /**
     * Method that returns the whether fullscreen or not for this ad.
     *
     * @return true if this is fullscreen ad
     */
    public final boolean isFullscreen() {

        // The mediation config is consulted only when the flag is the empty string, not when it is
        // null. The resolved value is cached back into isFullscreen, so later calls skip the
        // lookup.
        if (isFullscreen != null && isFullscreen.isEmpty() && configKeyValuePairs != null) {

            if (configKeyValuePairs.containsKey("adMediationTypes")) {
                final Object mObject = configKeyValuePairs.get("adMediationTypes");

                if (mObject != null) {
                    try {
                        final String adMediationStr = mObject.toString();
                        if (!Util.isNull(adMediationStr)) {

                            // The stored config value is re-serialised with toString and parsed
                            // again as JSON. Malformed JSON is caught below and leaves the flag
                            // unchanged.
                            final JSONObject adMediationJson = new JSONObject(adMediationStr);

                            // Get key based on ad type
                            final String key = RhythmAdParameters.getValidString(adType);
                            if (adMediationJson.has(key)) {
                                final JSONObject keyJson = adMediationJson
                                        .getJSONObject(key);
                                if (keyJson != null) {
                                    if (keyJson.has("defaults")) {
                                        final JSONObject defaultsJson = keyJson
                                                .getJSONObject("defaults");
                                        if (defaultsJson != null
                                                && defaultsJson.has("fullscreen")) {
                                            // The expected path is adMediationTypes -> <adType> ->
                                            // defaults -> fullscreen, for example
                                            // {"banner":{"defaults":{"fullscreen":"true"}}} with
                                            // adType "banner".
                                            isFullscreen = defaultsJson.getString("fullscreen");
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        final StringBuilder builder = new StringBuilder();
                        builder.append("isFullscreen JSONException: ");
                        builder.append(ex);
                        RLog.e(builder.toString());
                    }
                }
            }
        }

        // The result depends on how Util.parseBooleanValue handles null, "" or unparsed values.
        return Util.parseBooleanValue(isFullscreen);
    }

    /**
     * Lazily creates the list, so callers never get null and may add to the returned list
     * directly.
     */
    public final ArrayList<AdMediation> getAdMediationUrls() {
        if (adMediationUrls == null) {
            adMediationUrls = new ArrayList<>();
        }

        return adMediationUrls;
    }

    /**
     * Gets the appHashMap
     *
     * @return A hashmap containing all the app config params
     */
    public final HashMap<String, String> getAppHashMap() {
        // Returns the live map, not a copy, and creates it on first use. The same holds for the
        // tracking and UI getters below.
        if (appHashMap == null) {
            appHashMap = new HashMap<>();
        }
        return appHashMap;
    }

    /**
     * Gets the trackingHashMap
     *
     * @return A hashmap containing all the tracking entries
     */
    public final HashMap<String, ArrayList<Tracking>> getTrackingHashMap() {
        if (trackingHashMap == null) {
            trackingHashMap = new HashMap<>();
        }
        return trackingHashMap;
    }

    /**
     * Gets the uiHashMap
     *
     * @return A hashmap containing all the ui variables
     */
    public final HashMap<String, String> getUiHashMap() {
        if (uiHashMap == null) {
            uiHashMap = new HashMap<>();
        }
        return uiHashMap;
    }

    /**
     * Returns the map, or a new one for a null map; the caller keeps what it returns.
     */
    public static HashMap<String, String> initializeHashMap(HashMap<String, String> mMap) {
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        return mMap;
    }

    /**
     * Replaces a null string with an empty one.
     *
     * @param str Required string.
     * @return Empty string if Util.isNull(str) holds, otherwise the "str" value.
     */
    public static String getValidString(final String str) {
        // The empty-string test is delegated to Util.isNull.
        return Util.isNull(str) ? "" : str;
    }

    /**
     * Sets the key/values in hashmap.
     *
     * @param key   The key for this entry
     * @param value The value to be set
     */
    public final void setConfigKeyValuePairs(final String key, final Object value) {
        // The map is created on the first put. Putting the same key again replaces its earlier
        // value.
        if (configKeyValuePairs == null) {
            configKeyValuePairs = new HashMap<>();
        }
        configKeyValuePairs.put(key, value);
    }

    /**
     * Sets the config key values of all config
     *
     * @param keyValue key values of all config level
     */
    public final void setConfigKeyValuePairs(final HashMap<String, Object> keyValue) {
        // The given map is stored by reference, not copied, so later changes by the caller show
        // through here. Null becomes an empty map, so the field is non-null after this call.
        configKeyValuePairs = keyValue == null ? new HashMap<String, Object>() : keyValue;
    }

}
