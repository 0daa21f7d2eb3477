/*
 * Drives BrameNoAdInterstitial end to end against the local ad server under Robolectric, with the
 * test acting as both Android and the VPAID template page. It launches the ad activity the SDK
 * requests, reports the template page as loaded, and feeds the bridge the calls the page would
 * make. Each callback from start is recorded as event:code in results, which waitForResults sorts
 * and compares. The tests cover a played video ad with its tracking, the error codes, skipping and
 * back, the click-through landing page, and MRAID expand, resize and close for a display ad.
 */
package com.brameno.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brameno.ad.sdk.util.RhythmConstants;
import com.brameno.ad.sdk.view.RhythmLandingPageView;
import com.brameno.ad.sdk.view.RhythmSkipView;
import com.brameno.ad.sdk.view.RhythmTimerView;
import com.brameno.ad.sdk.view.RhythmVideoAdInternal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Interstitial ads through BrameNoAdInterstitial.start. The test plays the VPAID template: once
 * the SDK has loaded the template URL it finishes the page and sends the template's bridge calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BrameNoAdInterstitialTest extends AdServerTestBase {
	private Activity caller;
	private final BrameNoAdInterstitial interstitial = new BrameNoAdInterstitial();
	private final List<String> results = new ArrayList<String>();
	private BrameNoAdActivity adActivity;
	private WebView adWebView;

	@Before
	public void setUp() {
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	private Boolean start(String... keyValues) {
		// Arguments come in key, value order, so ("appId", "puzzle") becomes one Pair; an odd
		// trailing argument is dropped by the integer division.
		Pair<String, String>[] pairs = new Pair[keyValues.length / 2];
		for (int i = 0; i < pairs.length; i++)
			pairs[i] = Pair.create(keyValues[2 * i], keyValues[2 * i + 1]);
		// The tests assert on the returned boolean: true for an accepted start, false for one made
		// while this interstitial is busy.
		return interstitial.start(caller, (event, code) -> results.add(event + ":" + code), pairs);
	}

	/** Starts an ad and, as Android and the template page would, shows it and finishes the page. */
	private void showAd(String ad1) throws Exception {
		assertTrue(start("masterConfigUrl", server.url("master.json"), "appId", "puzzle", "ad1", ad1, "ad2", "vast.xml"));
		waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
		// Robolectric only records the started intent, so the intent the SDK sent is built into a
		// BrameNoAdActivity here.
		adActivity = Robolectric.buildActivity(BrameNoAdActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		adWebView = adActivity.getWindow().getDecorView().findViewWithTag(RhythmConstants.UI_TAG_AD_WEBVIEW);
		assertEquals(server.url("template.html"), shadowOf(adWebView).getLastLoadedUrl());
		// Reporting the page as finished is what leads to the loadCreative injection checked next.
		shadowOf(adWebView).getWebViewClient().onPageFinished(adWebView, server.url("template.html"));
		assertTrue(shadowOf(adWebView).getLastEvaluatedJavascript().contains("net.rnmd.loadCreative("));
	}

	private RhythmVideoAdInternal.WebAppInterface bridge() {
		return (RhythmVideoAdInternal.WebAppInterface) shadowOf(adWebView).getJavascriptInterface("rnmdBridgeCalls");
	}

	private void bridge(String call) {
		bridge().onBridgeCalls(call);
		// Idling runs whatever the bridge call posted to the main thread before the test inspects
		// the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private RhythmVideoAdInternal ad() {
		return interstitial.mBrameNoAd.rhythmVideoAdInternal;
	}

	private void playUntilStarted(String ad1) throws Exception {
		showAd(ad1);
		bridge("vpaid://onAdLoaded?adType=video&adDuration=15");
		waitFor(() -> ad().startAdInjected);
		// The dialog is up between onAdLoaded and the start, and onAdStarted must take it down.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		bridge("vpaid://onAdStarted");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private void waitForResults(String... expected) throws Exception {
		waitFor(() -> results.size() >= expected.length);
		// Sorted because callbacks from different jobs can arrive in any order, so each expected
		// list must be written in sorted order.
		Collections.sort(results);
		assertEquals(Arrays.asList(expected), results);
	}

	@Test
	public void showsVideoAdFiresTrackingAndReportsAdStopped() throws Exception {
		playUntilStarted("nomedia.xml");
		bridge("vpaid://onAdImpression");
		bridge("vpaid://onAdVideoFirstQuartile");
		waitFor(() -> requested("/imp") && requested("/q1") && requested("/track?e=AdStarted&m=two"));
		// iframe entries before it leave the app tracking its own macros; the frames' view keeps no activity
		waitFor(() -> requested("/atrack?e=AdStarted"));
		Field frames = Class.forName("com.brameno.ad.sdk.view.RhythmEventTracking").getDeclaredField("trackingWebView");
		frames.setAccessible(true);
		waitFor(() -> frames.get(null) != null);
		assertFalse(((View) frames.get(null)).getContext() instanceof Activity);
		// the first mediation has no ad, so the second is asked
		assertEquals(Arrays.asList("/master.json", "/app-puzzle.json", "/nomedia.xml", "/vast.xml"),
				server.requests().subList(0, 4));
		// onAdStopped ends the ad: the result is AdStopped with an empty code, and the ad activity
		// finishes.
		bridge("vpaid://onAdStopped");
		waitForResults("AdStopped:");
		assertTrue(adActivity.isFinishing());
	}

	@Test
	public void errorsReachResultWithTheirCodeAndBusyStartIsRefused() throws Exception {
		// stop is called first on an interstitial that never started, with nothing to stop.
		new BrameNoAdInterstitial().stop();
		assertTrue(start("masterConfigUrl", server.url("master.json"), "ad1", "nomedia.xml", "ad2", "none.xml"));
		// A second start on the same interstitial while the first is running returns false and
		// adds no result.
		assertFalse(start("masterConfigUrl", server.url("master.json")));
		// another interstitial is refused while this ad is in process
		new BrameNoAdInterstitial().start(caller, (event, code) -> results.add(event + ":" + code),
				Pair.create("masterConfigUrl", server.url("master.json")));
		// In sorted order: the other interstitial's refusal, then this ad's NO_AD after both
		// creatives came back empty.
		waitForResults("AdError:AD_ALREADY_EXISTS", "AdError:NO_AD");
		assertTrue(requested("/nomedia.xml") && requested("/none.xml"));
		results.clear();
		assertTrue(start("masterConfigUrl", server.url("master.json"), "placement", "down"));
		waitForResults("AdError:AD_SERVER_ERROR");
		results.clear();
		// the mediation server takes the request and never answers within adRequestTimeoutSeconds
		assertTrue(start("masterConfigUrl", server.url("master.json"), "appId", "timeout", "placement", "late"));
		waitForResults("AdError:AD_SERVER_ERROR");
		results.clear();
		// the creative loads and never starts within startAdTimeoutSeconds
		showAd("vast.xml");
		bridge("vpaid://onAdLoaded?adType=video&adDuration=15");
		// Only onAdLoaded arrives, so the start timeout fires ERROR_TIMEOUT and the wait dialog is
		// closed.
		waitForResults("AdError:ERROR_TIMEOUT");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		results.clear();
		// none.json is not among the files copied into the served folder, so fetching the master
		// config fails as NETWORK_ERROR.
		assertTrue(start("masterConfigUrl", server.url("none.json")));
		waitForResults("AdError:NETWORK_ERROR");
		results.clear();
		// the template page never finishes loading
		assertTrue(start("masterConfigUrl", server.url("master.json"), "appId", "timeout", "ad1", "vast.xml"));
		waitForResults("AdError:VPAID_TEMPLATE_TIMEOUT_ERROR");
		results.clear();
		// the master config answers 500 and the retry without the proxy fails: the proxy is set again
		System.setProperty("http.proxyHost", "proxy.invalid");
		// A one-off local server: the first connection gets a 500, and every later one is closed
		// with no response.
		try (ServerSocket config = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					for (String answer = "HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n";; answer = "") {
						Socket socket = config.accept();
						BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						// Reads the request headers up to the blank line before answering.
						for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine())
							;
						socket.getOutputStream().write(answer.getBytes());
						socket.close();
					}
				} catch (IOException e) {
					// closed
				}
			}).start();
			assertTrue(start("masterConfigUrl", "http://127.0.0.1:" + config.getLocalPort() + "/master.json"));
			waitForResults("AdError:NETWORK_ERROR");
			waitFor(() -> "proxy.invalid".equals(System.getProperty("http.proxyHost")));
		} finally {
			// Cleared so the unreachable proxy does not affect later tests.
			System.clearProperty("http.proxyHost");
		}
	}

	@Test
	public void skipAfterTheDelayAndBackEndTheAd() throws Exception {
		playUntilStarted("vast.xml");
		View skip = adActivity.getWindow().getDecorView().findViewWithTag(RhythmConstants.UI_TAG_SKIP_WEBVIEW);
		assertEquals(20, skip.getLayoutParams().height);
		// the timer page loads, creates its 15 s timer and shows the remaining time
		WebView timer = adActivity.getWindow().getDecorView().findViewWithTag(RhythmConstants.UI_TAG_TIMER_WEBVIEW);
		assertEquals(20, timer.getLayoutParams().height);
		shadowOf(timer).getWebViewClient().onPageFinished(timer, server.url("timer.html"));
		// The 15 passed to createTimer is the adDuration sent with onAdLoaded in playUntilStarted.
		assertEquals("javascript:net.rnmd.createTimer(15, true)", shadowOf(timer).getLastLoadedUrl());
		((RhythmTimerView.WebTimerInterface) shadowOf(timer).getJavascriptInterface("rnmdBridgeCalls"))
				.onBridgeCalls("sdk://createTimer?return=true");
		bridge().getAdRemainingTime("14");
		assertTrue(timer.isShown());
		// Back with 14 s left does not end the ad, and the skip view is still not shown.
		adActivity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(skip.isShown());
		// At 9 s remaining, the timer page gets the new time and the skip view appears, loaded
		// with skip.html.
		bridge().getAdRemainingTime("9");
		assertEquals("javascript:net.rnmd.updateRemainingTime(9)", shadowOf(timer).getLastLoadedUrl());
		assertTrue(skip.isShown());
		assertEquals(server.url("skip.html"), shadowOf((WebView) skip).getLastLoadedUrl());
		((RhythmSkipView.WebSkipInterface) shadowOf((WebView) skip).getJavascriptInterface("rnmdBridgeCalls"))
				.onBridgeCalls("sdk://clickSkip?skipped=true");
		waitForResults("AdStopped:");
		// clickSkip with skipped=true ends the ad as AdStopped and fires the skip tracking URL.
		assertTrue(requested("/skipped"));

		results.clear();
		playUntilStarted("vast.xml");
		// In the second run, back pressed once the skip point is reached ends the ad and finishes
		// the activity.
		bridge().getAdRemainingTime("9");
		adActivity.onBackPressed();
		waitForResults("AdStopped:");
		assertTrue(adActivity.isFinishing());
	}

	@Test
	public void clickThroughOpensLandingPageAndClosingItResumesTheAd() throws Exception {
		playUntilStarted("vast.xml");
		// A touch on the ad view comes first, as a user's tap would before the click-through.
		adWebView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		bridge("vpaid://onAdClickThru?playerHandles=true&url=" + URLEncoder.encode(server.url("landing.html"), "UTF-8"));
		Intent intent = shadowOf(caller).getNextStartedActivity();
		// The landing page opens as another BrameNoAdActivity, marked by activityType 2 in the
		// intent.
		assertEquals(2, intent.getIntExtra("activityType", 0));
		BrameNoAdActivity page = Robolectric.buildActivity(BrameNoAdActivity.class, intent).setup().get();
		RhythmLandingPageView view = (RhythmLandingPageView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(server.url("landing.html"), shadowOf(view.rhythmWebView).getLastLoadedUrl());
		// Opening the landing page fires the click tracking and pauses the ad, which fires the
		// pause tracking.
		waitFor(() -> requested("/clicked") && requested("/paused"));

		page.onBackPressed();
		assertTrue(page.isFinishing());
		// Back on the landing page resumes the ad through the template, and onAdPlaying then fires
		// the resume tracking.
		assertTrue(shadowOf(adWebView).getLastEvaluatedJavascript().contains("resumeAd"));
		bridge("vpaid://onAdPlaying");
		waitFor(() -> requested("/resumed"));
		// a tel: click-through dials the number as given
		bridge("vpaid://onAdClickThru?playerHandles=true&url=" + URLEncoder.encode("tel:5550100", "UTF-8"));
		Intent dial = shadowOf(caller).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
		// closed while the resumed ad has not reported playing: its playing check ends with it
		adActivity.onPause();
		adActivity.onResume();
		bridge("vpaid://onAdStopped");
		waitForResults("AdStopped:");
		// Gives any pending playing check time to run before the main looper is idled; /err must
		// not be requested once the ad has stopped.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(requested("/err"));
	}

	@Test
	public void displayAdDataIsAppliedAndExpandResizeUnexpandMoveTheView() throws Exception {
		showAd("vast.xml");
		bridge("mraid://onAdLoaded?adType=display");
		// The html is loaded into the ad view and the display Impression URL is used instead of
		// the video one. Tracking entries keyed by bridgeAuthority fire only on their own call, so
		// expand requests /dexpand but not /dresize.
		bridge().getDisplayAdData("{\"html\":\"<p>ad</p>\",\"Impression\":[\"" + server.url("dimp") + "\"],\"trackingEvents\":["
				+ "{\"url\":[\"" + server.url("dnone") + "\"]},{\"bridgeScheme\":\"mraid\",\"url\":[\"" + server.url("dnone") + "\"]},"
				+ "{\"bridgeScheme\":\"mraid\",\"bridgeAuthority\":\"expand\",\"url\":[\"" + server.url("dexpand") + "\"]},"
				+ "{\"bridgeScheme\":\"mraid\",\"bridgeAuthority\":\"resize\",\"url\":[\"" + server.url("dresize") + "\"]}]}");
		assertEquals("<p>ad</p>", shadowOf(adWebView).getLastLoadDataWithBaseURL().data);
		waitFor(() -> ad().startAdInjected);
		// the display ad gets the close button's page, not the skip button's
		WebView close = adActivity.getWindow().getDecorView().findViewWithTag(RhythmConstants.UI_TAG_SKIP_WEBVIEW);
		assertEquals(server.url("close.html"), shadowOf(close).getLastLoadedUrl());
		shadowOf(adWebView).getWebViewClient().onPageFinished(adWebView, "about:blank");
		bridge("mraid://onAdStarted");
		waitFor(() -> requested("/dimp"));
		assertFalse(requested("/imp"));

		RhythmVideoAdInternal ad = ad();
		// y counts from the window's top, above the content of the ad's (caller's) window
		int top = caller.getWindow().findViewById(android.R.id.content).getTop();
		bridge("mraid://expand?width=100&height=50&x=10&y=200");
		assertEquals(5010, ((View) ad.getParent()).getId());
		View expanded = adWebView;
		// Walks up from the ad's web view to the child of the ad view that expand placed.
		while (expanded.getParent() != ad)
			expanded = (View) expanded.getParent();
		ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) expanded.getLayoutParams();
		assertEquals(Arrays.asList(100, 50, 10, 200 - top), Arrays.asList(place.width, place.height, place.leftMargin, place.topMargin));
		waitFor(() -> requested("/dexpand"));
		assertFalse(requested("/dresize"));
		bridge("mraid://close");
		assertEquals(interstitial.mBrameNoAd, ad.getParent());
		bridge("mraid://resize?width=100&height=50&offsetX=0&offsetY=0");
		waitFor(() -> requested("/dresize"));
		// After the resize, two closes end the ad as AdStopped, while the single close after
		// expand left it in place under the interstitial's view.
		bridge("mraid://close");
		bridge("mraid://close");
		waitForResults("AdStopped:");
	}
}
