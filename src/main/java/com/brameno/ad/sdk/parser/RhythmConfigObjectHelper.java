/*
 * Each setter reads one key through RhythmConfigHelper.getValue and writes into the shared
 * RhythmAdParameters; a blank value leaves the parameters unchanged. setAdType must run before
 * setAdMediation, since the mediation list is chosen by adType. setTracking and setAdMediation
 * append, so a repeated call for the same key adds the entries again. JSON that does not have the
 * expected shape throws JSONException to the caller.
 */
package com.brameno.ad.sdk.parser;

import com.brameno.ad.sdk.config.AdMediation;
import com.brameno.ad.sdk.config.Headers;
import com.brameno.ad.sdk.config.Tracking;
import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the merged, macro-replaced config values into the ad parameters.
 */
public final class RhythmConfigObjectHelper {
    RhythmAdParameters rhythmAdParameters;
    /**
     * Only non-blank values reach this map, and only for keys passed to setUiHashMap.
     */
    HashMap<String, String> uiHashMap = new HashMap<String, String>();
    RhythmConfigHelper rhythmConfigHelper;

    public RhythmConfigObjectHelper(RhythmConfigHelper rhythmConfigHelper, RhythmAdParameters rhythmAdParameters) {
        this.rhythmConfigHelper = rhythmConfigHelper;
        this.rhythmAdParameters = rhythmAdParameters;
    }

    final String getValue(String key) {
        return rhythmConfigHelper.getValue(key);
    }

    /*
     * The ad type is the app's "placement" (an interstitial when none is given); it keys
     * adMediationTypes and adMediation. "fullscreen" left blank is looked up in adMediationTypes.
     */
    final void setAdType() {
        String placement = getValue("placement");
        rhythmAdParameters.adType = Util.isNull(placement) ? "interstitial" : placement;
        // The raw string is kept, blank included.
        rhythmAdParameters.isFullscreen = getValue("fullscreen");
    }

    final void setUiHashMap(String key) {
        String value = getValue(key);
        if (!Util.isNull(value)) {
            uiHashMap.put(key, value);
        }
    }

    /*
     * key holds an array of tracking entries such as
     * {"name":"view","event":"view","timeInterval":"always","type":"","url":"...","headers":{}}.
     */
    final void setTracking(String key) throws JSONException {
        String value = getValue(key);
        if (Util.isNull(value)) {
            return;
        }
        // Throws JSONException when the value is not a JSON array.
        JSONArray array = new JSONArray(value);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Tracking tracking = new Tracking();
            tracking.event = object.optString("event");
            // optString gives "" when a field is absent, so an entry without "event" is filed
            // under "" and, with no "name", is named "" too.
            tracking.name = object.optString("name", tracking.event);
            tracking.timeInterval = object.optString("timeInterval", "always");
            tracking.type = object.optString("type");
            tracking.url = object.optString("url");
            // "post" is kept as a string, defaulting to "false".
            tracking.post = object.optString("post", "false");
            tracking.post_data = object.optString("post_data");
            // Missing or non-object headers give an empty map.
            tracking.headers = toMap(object.optJSONObject("headers"));
            // Records which config key the entry came from, since entries from several keys share
            // one list per event.
            tracking.trackingLevel = key;
            HashMap<String, ArrayList<Tracking>> trackingHashMap = rhythmAdParameters.getTrackingHashMap();
            if (!trackingHashMap.containsKey(tracking.event)) {
                trackingHashMap.put(tracking.event, new ArrayList<Tracking>());
            }
            trackingHashMap.get(tracking.event).add(tracking);
        }
    }

    /*
     * adMediation maps each ad type to its ordered list of {name, url, headers}.
     */
    final void setAdMediation() throws JSONException {
        String value = getValue("adMediation");
        if (Util.isNull(value)) {
            return;
        }
        // With no array for this ad type, optJSONArray returns null and the list stays as it was.
        JSONArray mediations = new JSONObject(value).optJSONArray(rhythmAdParameters.adType);
        if (mediations == null) {
            return;
        }
        for (int i = 0; i < mediations.length(); i++) {
            JSONObject object = mediations.getJSONObject(i);
            AdMediation adMediation = new AdMediation();
            adMediation.name = object.optString("name");
            adMediation.url = object.optString("url");
            adMediation.headers = toMap(object.optJSONObject("headers"));
            // Array order is kept, and requestAd tries the mediations in this order, starting at
            // index 0.
            rhythmAdParameters.getAdMediationUrls().add(adMediation);
        }
    }

    /*
     * vastTrackingHeaders maps a VAST event to host patterns, each with its headers:
     * {"Impression":{".*\\.example\\.com":{"X-Id":"[appId]"}}}.
     */
    final void setVastTrackingHeaders() throws JSONException {
        String value = getValue("vastTrackingHeaders");
        if (Util.isNull(value)) {
            return;
        }
        // A non-blank value replaces any earlier headers table as a whole.
        rhythmAdParameters.vastTrackingHeaders = new HashMap<String, HashMap<String, Headers>>();
        JSONObject events = new JSONObject(value);
        Iterator<String> eventIterator = events.keys();
        while (eventIterator.hasNext()) {
            String event = eventIterator.next();
            // Throws JSONException when an event's value is not an object of host patterns.
            JSONObject hosts = events.getJSONObject(event);
            HashMap<String, Headers> hostHeaders = new HashMap<String, Headers>();
            Iterator<String> hostIterator = hosts.keys();
            while (hostIterator.hasNext()) {
                String host = hostIterator.next();
                Headers headers = new Headers();
                headers.vastTrackingHeaders = toMap(hosts.getJSONObject(host));
                hostHeaders.put(host, headers);
            }
            rhythmAdParameters.vastTrackingHeaders.put(event, hostHeaders);
        }
    }

    /**
     * A null object gives an empty map; optString turns non-string values into text, so 5 becomes
     * "5".
     */
    private static HashMap<String, String> toMap(JSONObject object) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (object != null) {
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, object.optString(key));
            }
        }
        return map;
    }
}
