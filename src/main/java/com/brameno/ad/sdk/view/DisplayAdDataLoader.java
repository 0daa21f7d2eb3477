/*
 * Applies the owner's display ad JSON. For the listed event names it replaces the tracking URLs on
 * the current ad media, and it stores the load and display JavaScript. It rebuilds display event
 * tracking and loads either a URL or HTML into the VPAID web view. It reads displayAdDataString
 * and writes several owner fields, so that string must be set first. Any exception is reported and
 * ends the rest of the load.
 */
package com.brameno.ad.sdk.view;

import com.brameno.ad.sdk.events.DisplayEventTracking;
import com.brameno.ad.sdk.media.AdMedia;
import com.brameno.ad.sdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class DisplayAdDataLoader implements Runnable {

	// to accesss outer class data members
	final RhythmVideoAdInternal owner;

	DisplayAdDataLoader(RhythmVideoAdInternal owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			if (!Util.isNull(owner.displayAdDataString)) {
				// Set before parsing and not cleared here, so it stays true even if the load
				// fails.
				owner.isDisplayAdDataLoading = true;

				JSONObject displayAdDataJSON = new JSONObject(owner.displayAdDataString);
				String adTrackingEvent[] = { "Impression", "ClickTracking", "Error", "start", "pause", "resume",
						"creativeView", "close", "skip" };

				// to put display tracking urls
				AdMedia currentAdMedia = (AdMedia) owner.videoSession.getCurrentMedia();
				HashMap<String, List<String>> trackingUrls = null;

				if (currentAdMedia != null) {
					for (int i = 0; i < adTrackingEvent.length; i++) {

						String eventName = adTrackingEvent[i];

						if (Util.jsonHasArray(displayAdDataJSON, eventName)) {
							// Each event has its own map in alltrackingUrlTable. If there is none,
							// clear throws and the outer catch ends the whole load.
							trackingUrls = currentAdMedia.alltrackingUrlTable.get(eventName);

							// Clearing first means the JSON array replaces, rather than extends,
							// the URLs the media already held for this event.
							trackingUrls.clear();
							JSONArray trackingJsonArray = displayAdDataJSON.getJSONArray(eventName);

							trackingUrls.put(eventName, new ArrayList<String>());

							for (int j = 0; j < trackingJsonArray.length(); j++)
								trackingUrls.get(eventName).add(trackingJsonArray.get(j).toString().trim());

							new StringBuilder(
									"==============================tracking event and  url for display => ")
									.append(eventName).append(", ").append(trackingUrls);
						}
					}

				}

				// to find any javascript or html
				String json_url = "";
				if (displayAdDataJSON.has("url"))
					json_url = displayAdDataJSON.getString("url");

				String json_html = "";
				if (displayAdDataJSON.has("html"))
					json_html = displayAdDataJSON.getString("html");

				// Reset to empty so scripts from an earlier display ad do not carry over when the
				// new JSON omits them.
				owner.javascriptOnLoad = "";
				if (displayAdDataJSON.has("javascriptOnLoad")) {
					owner.javascriptOnLoad = displayAdDataJSON.getString("javascriptOnLoad");
				}

				owner.javascriptOnDisplay = "";
				if (displayAdDataJSON.has("javascriptOnDisplay")) {
					owner.javascriptOnDisplay = displayAdDataJSON.getString("javascriptOnDisplay");
				}

				DisplayEventTracking mTracking = new DisplayEventTracking();
				if (Util.jsonHasArray(displayAdDataJSON, "trackingEvents")) {
					owner.displayEventTracking = mTracking.getDisplayTracking(
							displayAdDataJSON.getJSONArray("trackingEvents"),
							owner.rhythmVideoAd);
				}

				// A URL takes precedence; the HTML is loaded only when the URL is absent or empty.
				if (!Util.isNull(json_url)) {
					if (owner.rhythmVpaidAdView != null)
						owner.rhythmVpaidAdView.loadUrl(json_url);
				} else if (!Util.isNull(json_html)) {

					Object baseUrlObj = owner.rhythmAdParameters.configKeyValuePairs
							.get("loadDisplayHtmlBaseUrl");
					String baseUrl = "";
					if (baseUrlObj != null)
						baseUrl = baseUrlObj.toString();

					// A base URL in the JSON overrides the configured loadDisplayHtmlBaseUrl,
					// which in turn overrides the empty default.
					if (displayAdDataJSON.has("loadDisplayHtmlBaseUrl"))
						baseUrl = displayAdDataJSON.getString("loadDisplayHtmlBaseUrl");

					if (owner.rhythmVpaidAdView != null)
						owner.rhythmVpaidAdView.loadDataWithBaseURL(baseUrl, json_html, "text/html", "UTF-8", null);
				}

			}

		} catch (Exception ex) {
			if (owner.rhythmVideoAd != null)
				owner.rhythmVideoAd.reportException(ex);
		}
	}
}
