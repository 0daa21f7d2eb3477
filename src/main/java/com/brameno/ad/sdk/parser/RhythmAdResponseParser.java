/*
 * Reads only the first Ad of a VAST document. A Wrapper adds its tracking under "wrapper<level>",
 * raises wrapperLevel and asks the server API to load its VASTAdTagURI. The tables are kept until
 * reset, so a later parse on this instance adds to them. An InLine adds its tracking under
 * "inline" and turns each non-empty MediaFile into an AdMedia holding its own copy of the tables.
 * The session goes to videoSessionLoaded; each failure ends in noAd, which clears the state and
 * reports NO_AD.
 */
package com.brameno.ad.sdk.parser;

import com.brameno.ad.sdk.media.AdMedia;
import com.brameno.ad.sdk.media.VideoAdSession;
import com.brameno.ad.sdk.remote.RhythmAdServerAPI;
import com.brameno.ad.sdk.util.NoAdReason;
import com.brameno.ad.sdk.util.RLog;
import com.brameno.ad.sdk.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Parses a VAST response into a VideoAdSession. Wrappers are followed up to wrapperLevels deep,
 * and their tracking URLs are kept with those of the inline ad.
 */
public final class RhythmAdResponseParser {
    /**
     * reset creates these keys up front so the lookups in addTracking always find a map; other
     * Tracking events get one on demand.
     */
    private static final String[] TRACKING_EVENTS = { "Impression", "ClickTracking", "Error", "start", "pause",
            "resume", "creativeView", "close", "skip", "firstQuartile", "midpoint", "thirdQuartile", "complete" };
    private RhythmAdServerAPI api;
    private RhythmAdResponseParserHelper helper;
    /**
     * Counts the wrappers followed since the last reset.
     */
    private int wrapperLevel = 0;
    /**
     * Maps event, then group ("wrapper0", "wrapper1", …, "inline"), to its URLs.
     */
    private HashMap<String, HashMap<String, List<String>>> trackingUrls;
    /**
     * Has the same shape, keyed by the two click kinds of AdMedia.
     */
    private HashMap<String, HashMap<String, List<String>>> videoClicks;

    public RhythmAdResponseParser(RhythmAdServerAPI rhythmAdServerAPI) {
        this.api = rhythmAdServerAPI;
        this.helper = new RhythmAdResponseParserHelper(rhythmAdServerAPI);
        // The tables must exist before the first parse.
        reset();
    }

    private void reset() {
        wrapperLevel = 0;
        trackingUrls = new HashMap<String, HashMap<String, List<String>>>();
        for (String event : TRACKING_EVENTS) {
            trackingUrls.put(event, new HashMap<String, List<String>>());
        }
        videoClicks = new HashMap<String, HashMap<String, List<String>>>();
        videoClicks.put(AdMedia.VIDEO_CLICK_THROUGH, new HashMap<String, List<String>>());
        videoClicks.put(AdMedia.VIDEO_CUSTOM_CLICK, new HashMap<String, List<String>>());
    }

    public final void parse(InputStream inputStream) {
        try {
            // Malformed XML throws here and ends in the catch, so it is reported as NO_AD.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream)
                    .getDocumentElement();
            // getElementsByTagName searches all descendants in document order, so any later Ad is
            // ignored.
            NodeList ads = root.getElementsByTagName("Ad");
            if (ads.getLength() == 0) {
                noAd();
                return;
            }
            Element ad = (Element) ads.item(0);
            // A Wrapper is checked before InLine, so an Ad containing both is treated as a
            // wrapper.
            NodeList wrappers = ad.getElementsByTagName("Wrapper");
            if (wrappers.getLength() > 0) {
                Element wrapper = (Element) wrappers.item(0);
                // The group is named before the increment, so the first wrapper's URLs go under
                // "wrapper0".
                addTracking(wrapper, "wrapper" + wrapperLevel);
                String tagUri = helper.getTextValue(wrapper, "VASTAdTagURI");
                wrapperLevel++;
                // With wrapperLevels 2, the first wrapper makes wrapperLevel 1 and loads, the
                // second makes it 2 and loads, and the third makes it 3, which is greater than 2,
                // so it yields noAd; with 0, any wrapper fails.
                if (Util.isNull(tagUri) || wrapperLevel > api.rhythmAdParameters.wrapperLevels) {
                    noAd();
                } else {
                    // There is no reset on this path, so the wrapper URLs stay in the tables for
                    // the response of the tag URI.
                    api.directLoadUrl(tagUri, api.rhythmAdServerInterface);
                }
                return;
            }
            NodeList inlines = ad.getElementsByTagName("InLine");
            if (inlines.getLength() == 0) {
                noAd();
                return;
            }
            Element inline = (Element) inlines.item(0);
            addTracking(inline, "inline");

            VideoAdSession videoAdSession = new VideoAdSession();
            String duration = helper.getTextValue(inline, "Duration");
            // When the helper returns null, the session keeps its default duration.
            if (duration != null) {
                // Fractions of a second are dropped: "00:00:15.500" counts as 15 seconds
                videoAdSession.duration = helper.convertDuration(duration.split("\\.")[0]);
            }
            // Collects every kept media file as its attributes plus "url"; the result is stored as
            // vastMediaFileJsonString.
            JSONArray mediaFiles = new JSONArray();
            NodeList mediaNodes = inline.getElementsByTagName("MediaFile");
            for (int i = 0; i < mediaNodes.getLength(); i++) {
                Element mediaNode = (Element) mediaNodes.item(i);
                String url = mediaNode.getTextContent().trim();
                // A MediaFile with no URL is left out of both the JSON and mediaList.
                if (Util.isNull(url)) {
                    continue;
                }
                JSONObject mediaFile = new JSONObject();
                NamedNodeMap attributes = mediaNode.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    mediaFile.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                mediaFile.put("url", url);
                mediaFiles.put(mediaFile);
                int size = 0;
                // A missing fileSize attribute is the empty string, which parseInt rejects, so it
                // counts as 0, as a non-numeric value does.
                try {
                    size = Integer.parseInt(mediaNode.getAttribute("fileSize"));
                } catch (NumberFormatException e) {
                    size = 0;
                }
                AdMedia adMedia = new AdMedia(mediaNode.getAttribute("bitrate"), url, size);
                // Each media gets deep copies, so no two media share URL lists with each other or
                // with the parser's tables.
                adMedia.alltrackingUrlTable = copy(trackingUrls);
                adMedia.allVideoClicksTable = copy(videoClicks);
                videoAdSession.mediaList.add(adMedia);
            }
            // If every MediaFile was empty, there is nothing to play.
            if (videoAdSession.mediaList.isEmpty()) {
                noAd();
                return;
            }
            videoAdSession.vastMediaFileJsonString = mediaFiles.toString();
            // Reset runs before the callback, so the next request starts at wrapperLevel 0 with
            // empty tables.
            reset();
            api.rhythmAdServerInterface.videoSessionLoaded(videoAdSession);
        } catch (Exception e) {
            RLog.e(e, "VAST parse error");
            // The exception also reaches the ad when the parameters link back to it.
            if (api.rhythmAdParameters != null && api.rhythmAdParameters.mBrameNoAd != null) {
                api.rhythmAdParameters.mBrameNoAd.reportException(e);
            }
            noAd();
        }
    }

    private void noAd() {
        reset();
        api.dataNotLoaded(NoAdReason.NO_AD);
    }

    /*
     * Collects the tracking and click URLs of one Wrapper or InLine under the group name.
     */
    private void addTracking(Element element, String group) {
        // These replace any earlier list of the same group; Tracking URLs below are appended.
        trackingUrls.get("Impression").put(group, helper.getTextValues(element, "Impression"));
        trackingUrls.get("Error").put(group, helper.getTextValues(element, "Error"));
        trackingUrls.get("ClickTracking").put(group, helper.getTextValues(element, "ClickTracking"));
        videoClicks.get(AdMedia.VIDEO_CLICK_THROUGH).put(group, helper.getTextValues(element, "ClickThrough"));
        videoClicks.get(AdMedia.VIDEO_CUSTOM_CLICK).put(group, helper.getTextValues(element, "CustomClick"));
        // Descendants are searched as well, so Tracking elements of every creative are collected.
        NodeList trackings = element.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); i++) {
            Element tracking = (Element) trackings.item(i);
            String event = tracking.getAttribute("event");
            String url = tracking.getTextContent().trim();
            // An entry without an event name or a URL is skipped.
            if (Util.isNull(event) || Util.isNull(url)) {
                continue;
            }
            if (!trackingUrls.containsKey(event)) {
                trackingUrls.put(event, new HashMap<String, List<String>>());
            }
            HashMap<String, List<String>> groups = trackingUrls.get(event);
            if (!groups.containsKey(group)) {
                groups.put(group, new ArrayList<String>());
            }
            groups.get(group).add(url);
        }
    }

    /**
     * Copies two levels deep; the URL strings themselves are shared, which is harmless since
     * strings are immutable.
     */
    private static HashMap<String, HashMap<String, List<String>>> copy(HashMap<String, HashMap<String, List<String>>> table) {
        HashMap<String, HashMap<String, List<String>>> result = new HashMap<String, HashMap<String, List<String>>>();
        for (String key : table.keySet()) {
            HashMap<String, List<String>> groups = new HashMap<String, List<String>>();
            for (String group : table.get(key).keySet()) {
                groups.put(group, new ArrayList<String>(table.get(key).get(group)));
            }
            result.put(key, groups);
        }
        return result;
    }
}
