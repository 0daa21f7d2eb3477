/*
 * Checks two paths of the ad SDK against the test server inherited from the base class. The first
 * is a config load that reads master.json and then an app config named by appId. The second is a
 * VAST load that follows a wrapper to its inline ad. Each test gives a listener that stores
 * whichever callback fires into an AtomicReference, then reads that reference. The config test
 * polls for the result, while the VAST helper reads it as soon as directLoadUrl returns.
 */
package com.brameno.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.brameno.ad.sdk.config.RhythmServerConfigInterface;
import com.brameno.ad.sdk.media.AdMedia;
import com.brameno.ad.sdk.media.VideoAdSession;
import com.brameno.ad.sdk.remote.RhythmAdServerAPI;
import com.brameno.ad.sdk.remote.RhythmAdServerInterface;
import com.brameno.ad.sdk.remote.ServerConfigAPI;
import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.util.NoAdReason;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the interstitial ads rest on: config merge and macros, and the VAST parser. */
@RunWith(RobolectricTestRunner.class)
public class BrameNoAdRulesTest extends AdServerTestBase {

	@Test
	public void appConfigAndAppValuesMergeIntoMasterConfigWithMacros() throws Exception {
		final RhythmAdParameters params = new RhythmAdParameters(null);
		params.sdkHashMap = new HashMap<String, String>();
		// The appId value picks the app config, so "puzzle" is expected to make the load request
		// /app-puzzle.json, as asserted below.
		params.getAppHashMap().put("appId", "puzzle");
		// The space in this value is checked below to come back percent-encoded as a%20b.xml in
		// the first mediation URL, resolved against the test server.
		params.getAppHashMap().put("ad1", "a b.xml");
		final AtomicReference<Object> result = new AtomicReference<Object>();
		// Both callbacks write the same reference, so any non-null value means the load ended, and
		// its type separates success (the parameters) from failure (a NoAdReason).
		RhythmServerConfigInterface listener = new RhythmServerConfigInterface() {
			public void configLoaded(RhythmAdParameters p) { result.set(p); }
			public void configError(NoAdReason reason) { result.set(reason); }
		};
		new ServerConfigAPI(listener, params).requestServerConfig(listener, server.url("master.json"), false);
		// Polls because the listener may be called after requestServerConfig has returned.
		waitFor(() -> result.get() != null);

		// On success the listener gets back the same params object that was passed in, so the
		// merged values below are read from it.
		assertEquals(params, result.get());
		assertTrue(requested("/app-puzzle.json"));
		// the app config overrides the master's 9 s; a default fills a missing key
		assertEquals("5000.0", params.getUiHashMap().get("skipButtonDelaySeconds"));
		assertEquals(7000.0, params.adRequestTimeOut, 0);
		// the placement falls back to interstitial, whose defaults make the ad full screen
		assertTrue(params.isFullscreen());
		assertEquals(2, params.getAdMediationUrls().size());
		assertEquals(server.url("a%20b.xml"), params.getAdMediationUrls().get(0).url);
		assertEquals("two", params.getAdMediationUrls().get(1).name);
		assertEquals(4, params.getTrackingHashMap().get("AdStarted").size());
	}

	/**
	 * Returns what the interface received: a VideoAdSession, a NoAdReason, or null if no callback
	 * ran before directLoadUrl returned.
	 */
	private Object load(String url) throws Exception {
		RhythmAdParameters params = new RhythmAdParameters(null);
		// One wrapper level lets wrapper.xml be followed once to its inline ad.
		params.wrapperLevels = 1;
		RhythmAdServerAPI api = new RhythmAdServerAPI(RuntimeEnvironment.getApplication(), params);
		final AtomicReference<Object> result = new AtomicReference<Object>();
		api.rhythmAdServerInterface = new RhythmAdServerInterface() {
			public void videoSessionLoaded(VideoAdSession vas) { result.set(vas); }
			public void dataNotLoaded(NoAdReason reason) { result.set(reason); }
		};
		api.directLoadUrl(url, api.rhythmAdServerInterface);
		return result.get();
	}

	@Test
	public void wrapperIsFollowedAndItsTrackingKeptWithTheInlineAds() throws Exception {
		VideoAdSession vas = (VideoAdSession) load(server.url("wrapper.xml"));
		assertEquals(15000, vas.duration);
		AdMedia media = (AdMedia) vas.getCurrentMedia();
		assertEquals(server.url("creative.js"), media.mediaUrl);
		HashMap<String, Integer> impressions = new HashMap<String, Integer>();
		// Map keys drop repeated URLs, so the size of 2 counts distinct impressions: the wrapper's
		// wimp and the inline ad's imp.
		for (Iterator<String> it = media.getTrackingUrls("Impression").iterator(); it.hasNext();)
			impressions.put(it.next(), 1);
		assertEquals(2, impressions.size());
		assertTrue(impressions.containsKey(server.url("wimp")) && impressions.containsKey(server.url("imp")));
		assertTrue(media.getTrackingUrls("ClickTracking").iterator().next().endsWith("/clicked"));
		// The media file data is kept as a JSON string, so the VPAID framework is checked as a
		// substring.
		assertTrue(vas.vastMediaFileJsonString.contains("\"apiFramework\":\"VPAID\""));
	}

	@Test
	public void adWithoutMediaIsNoAd() throws Exception {
		// A VAST document with no media file gives NO_AD rather than a session.
		assertEquals(NoAdReason.NO_AD, load(server.url("nomedia.xml")));
		// an address that can't be opened is a server error, and the load returns
		assertEquals(NoAdReason.AD_SERVER_ERROR, load("foo://ads"));
	}
}
