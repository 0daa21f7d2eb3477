/*
 * Turns a JSON array of display-tracking objects into a map keyed by trimmed bridge authority.
 * Each value is a fresh instance holding that entry's URL list, its always flag and a cleared
 * fired flag. The instance doing the parsing keeps bridgeScheme and bridgeAuthority as its own
 * state across entries and across calls. An entry without those keys therefore inherits the last
 * values seen. A JSONException stops parsing partway: entries stored before it are still returned,
 * and the exception is passed to the given ad when one is supplied.
 */
package com.brameno.ad.sdk.events;

import com.brameno.ad.sdk.BrameNoAd;
import com.brameno.ad.sdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses display-tracking entries, one instance per entry.
 */
public final class DisplayEventTracking {

  public ArrayList<String> urls;

  public boolean always;
  private String bridgeScheme;
  private String bridgeAuthority;

  public boolean isFired;

  public final HashMap<String, DisplayEventTracking> getDisplayTracking(JSONArray array,
          BrameNoAd brameNoAd) {
    HashMap<String, DisplayEventTracking> displayTrackingData = new HashMap<>();
    try {
      // The array must not be null, since a null array throws a NullPointerException that the
      // JSONException handler does not catch.
      for (int j = 0; j < array.length(); j++) {
                JSONObject dObject = array.getJSONObject(j);
                if (dObject != null) {
                    DisplayEventTracking entry = new DisplayEventTracking();
                    if (dObject.has("always")) {
                            // Only the exact text "true" sets the flag, so "True" or "1" leave it
                            // false. An entry without the key keeps the default false.
                            entry.always = dObject.getString("always").equals("true");
                    }
                    // The scheme carries over from earlier entries; while none is set, entries
                    // are skipped.
                    if (dObject.has("bridgeScheme")) {
                      bridgeScheme = dObject.getString("bridgeScheme").trim();
                    }
                    // Only these two schemes are kept, and they match case-sensitively after
                    // trimming. If two kept entries share an authority, the later one replaces the
                    // earlier one in the map.
                    if ("mraid".equals(bridgeScheme) || "vpaid".equals(bridgeScheme)) {
                      if (dObject.has("bridgeAuthority"))
                        bridgeAuthority = dObject.getString("bridgeAuthority");
                      entry.isFired=false;
                      entry.urls = new ArrayList<>();
                        // When "url" is missing or is not an array, the entry keeps an empty list
                        // rather than null.
                        if (Util.jsonHasArray(dObject, "url")) {
                          JSONArray urlarray = dObject.getJSONArray("url");
                            for (int k = 0; k < urlarray.length(); k++) {
                              entry.urls.add(urlarray.getString(k));
                            }
                        }
                      // The key is the bridge authority, and it may carry over from an earlier
                      // entry; while none is set, the entry is skipped.
                      if (bridgeAuthority != null)
                        displayTrackingData.put(bridgeAuthority.trim(), entry);
                    }
                }
            }
    } catch (JSONException e) {
            new StringBuilder("====== DisplayEventTracking parsing error ============ ").append(e);
      if (brameNoAd != null) brameNoAd.reportException(e);
        }
    new StringBuilder("====== DisplayEventTracking data ============ ").append(displayTrackingData);
    return displayTrackingData;
  }
}
