/*
 * Fires the tracking entries configured for an ad event. startTracking looks up the event's
 * Tracking list in the map taken from RhythmAdParameters, and fireTracking decides for each entry
 * from timestamps kept in shared preferences. Each passing entry is sent one of three ways: a POST
 * on a joined worker thread, an iframe URL queued for a delegate WebView, or a request through
 * RhythmAdServerAPI. Queued iframe URLs go to a static WebView that loads the delegate page once;
 * its onPageFinished marks the page ready and drains the queue, and later startTracking calls
 * drain it on the UI thread. iFrameUrlsLock guards the queue and iframeDelegateLock lets only one
 * drain run at a time.
 */
package com.brameno.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brameno.ad.sdk.config.Tracking;
import com.brameno.ad.sdk.parser.RhythmConfigHelper;
import com.brameno.ad.sdk.remote.RhythmAdServerAPI;
import com.brameno.ad.sdk.remote.RhythmAdServerInterface;
import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.util.Util;

import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public final class RhythmEventTracking
{
    Context context = null;
    private HashMap<String, ArrayList<Tracking>> trackingHashMap = null;
    private RhythmAdServerInterface rhythmAdServerInterface = null;
    /**
     * Iframe URLs waiting for the delegate page; touched only while holding iFrameUrlsLock and
     * drained oldest first.
     */
    ArrayList<String> iFrameUrls = new ArrayList<String>();
    /**
     * Static, so one delegate WebView per process serves every instance; its client, and so the
     * queue that onPageFinished drains, belongs to whichever instance created it.
     */
    static WebView trackingWebView = null;
    RhythmAdParameters rhythmAdParameters = null;
    /**
     * Macros of the current startTracking call; the iframe branch's recursive call overwrites this
     * field, which is why it is restored right after that call.
     */
    private HashMap <String, String> trackingMacroHashmap;
    /**
     * Set once the delegate page has finished loading and never cleared in this class; until then
     * queued URLs only wait.
     */
    static boolean iframeDelegateWebViewAvailable = false;

    ReentrantLock iframeDelegateLock = new ReentrantLock();
    ReentrantLock iFrameUrlsLock = new ReentrantLock();
    
    /**
     * Entries under event are tried in list order. An unknown event, or a null map when the
     * constructor got no parameters, fires nothing and schedules no drain.
     */
    public final void startTracking(String event, HashMap <String, String> macroHashmap)
    {
        trackingMacroHashmap = macroHashmap;
        if (trackingHashMap != null)
        {
            // Taken once so that every entry in this call is checked against the same instant.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            
            ArrayList<Tracking> trackingList = trackingHashMap.get(event);
            
            if (trackingList == null)
            {
                return;
            }
            
            String post_data;
            
            for (final Tracking tracking : trackingList)
            {
                final String timeInterval = tracking.timeInterval;
                String eventName = tracking.name;
                
                // The rate limit is keyed by the entry's name, not by the event that triggered it,
                // so entries sharing a name share one stored timestamp.
                if (fireTracking(eventName, currentTime, timeInterval))
                {
                    final String type = tracking.type;
                    final String trackingUrl = tracking.url;
                    if (Util.parseBooleanValue(tracking.post))
                    {

                        // For POST entries the request body is post_data after macro replacement,
                        // even though the resulting variable is named after the URL.
                        post_data = tracking.post_data;
                        final String macroReplacedInTrackingUrl = new RhythmConfigHelper(rhythmAdParameters).getMacroReplacedInTrackingUrl(post_data, true, trackingMacroHashmap);
                        // The request runs on its own thread because Android forbids network I/O
                        // on the main thread, but the join below makes startTracking wait for it
                        // to finish before it moves to the next entry.
                        Thread postThread = new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                HttpURLConnection connection = null;
                                try
                                {
                                    URL urlObj = new URL(trackingUrl);
                                    byte[] bytes = macroReplacedInTrackingUrl.getBytes();
                                    int dataLength = bytes.length;
                                    connection = (HttpURLConnection) urlObj.openConnection();
                                    connection.setDoOutput(true);
                                    // A redirect reply is not followed, so its 3xx code is taken
                                    // as the final answer.
                                    connection.setInstanceFollowRedirects(false);
                                    connection.setRequestMethod("POST");
                                    connection.setRequestProperty("Content-Type",
                                            "application/x-www-form-urlencoded");
                                    // Content-Length is the byte count of the encoded body, not
                                    // its character count.
                                    connection.setRequestProperty("Content-Length",
                                            Integer.toString(dataLength));
                                    connection.setUseCaches(false);
                                    DataOutputStream output = null;
                                    try
                                    {
                                        output = new DataOutputStream(connection
                                                .getOutputStream());
                                        output.write(bytes);
                                        output.flush();
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    // Reading the response code completes the exchange and waits
                                    // for the reply; the code itself is not used.
                                    connection.getResponseCode();
                                    if (connection != null)
                                    {
                                        connection.disconnect();
                                    }
                                }
                                catch (Exception e)
                                {
                                    new StringBuilder(
                                            "Error sending POST tracking to R1: ")
                                            .append(e);
                                    if (connection != null)
                                    {
                                        connection.disconnect();
                                    }
                                }
                            }
                        });
                        try
                        {
                            postThread.start();
                            postThread.join();
                        }
                        catch (Exception e)
                        {
                            new StringBuilder(
                                    "Error sending POST tracking to R1: ")
                                    .append(e);
                        }
                    }
                    else if (type.equalsIgnoreCase("iframe"))
                    {
                        // The URL is queued first; the drain scheduled after the loop delivers it
                        // through the delegate page.
                        iFrameUrlsLock.lock();
                        iFrameUrls.add(trackingUrl);
                        iFrameUrlsLock.unlock();
                        HashMap<String, String> iframeMacroHashmap = new HashMap<String, String>();
                        String encodedTrackingUrl = trackingUrl;
                        try
                        {
                            encodedTrackingUrl = URLEncoder.encode(trackingUrl, "UTF-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                        }
                        iframeMacroHashmap.put(
                                "vpaidEventParameters", "event="+eventName+"&url="+encodedTrackingUrl);
                        // An entry named after its own event would fire this list again without end.
                        if (!eventName.equals(event))
                        {
                            // Re-enters startTracking for the entry's own name, so entries filed
                            // under that name fire with the vpaidEventParameters macro; the nested
                            // call also queues its own URLs and schedules its own drain.
                            startTracking(eventName, iframeMacroHashmap);
                            trackingMacroHashmap = macroHashmap;
                        }
                    }
                    else
                    {
                        // All other entries go through the server API, which receives the outer
                        // event rather than the entry's name, along with the entry's headers and
                        // the caller's macros.
                        new RhythmAdServerAPI(context, rhythmAdParameters).executeTrackingUrl(
                                event, trackingUrl, tracking.headers, 
                                rhythmAdServerInterface, trackingMacroHashmap);
                    }
                }// End of - if(fireTracking(eventName, currentTime, timeInterval))
            }// End of iteration over tracking list

            // The size is read under the lock because a drain on the UI thread may be removing
            // entries at the same moment.
            iFrameUrlsLock.lock();
            int urlCount = iFrameUrls.size();
            iFrameUrlsLock.unlock();
            
            // WebView may only be used on the UI thread, so creation and draining are posted
            // there; the cast requires context to be an Activity.
            if (urlCount > 0)
            {
                ((Activity)context).runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
	                   try
	                    {
	                        // The first call only creates the view and starts loading the delegate
	                        // page; the queued URLs stay in place until onPageFinished sees that
	                        // page.
	                        if (trackingWebView == null)
	                        {
	                            // Create WebView
	                            // and load URL
	                            // The view outlives this ad, so it holds the application, not the activity.
	                            trackingWebView = new WebView(context.getApplicationContext());
	                            trackingWebView.getSettings().setJavaScriptEnabled(true);
	                            trackingWebView.setWebViewClient(new AppWebViewClient());
	                            if ((rhythmAdParameters != null) && (!RhythmAdParameters.getValidString(rhythmAdParameters.iframeTrackingDelegateUrl).isEmpty()))
	                            {
	                                trackingWebView.loadUrl(RhythmAdParameters.getValidString(rhythmAdParameters.iframeTrackingDelegateUrl));
	                            }
	                        }
	                        else
	                        {
	                            // drain the queued URLs if no other drain holds
	                            // iframeDelegateLock and the delegate page is loaded
	                            if (iframeDelegateLock.tryLock())
	                            {
	                                // Without the flag the page is still loading, so the URLs stay
	                                // queued for onPageFinished to drain.
	                                if(iframeDelegateWebViewAvailable)
	                                {
	                                    String url;
	                                    String jsStr = "";
	                                    while (true)
	                                    {
	                                        url = null;
	                                        try
	                                        {
	                                            // Each pass removes the oldest URL under the lock
	                                            // and releases the lock before calling into the
	                                            // WebView; an empty queue ends the loop.
	                                            iFrameUrlsLock.lock();
	                                            if (iFrameUrls.size() > 0)
	                                            {
	                                                url = iFrameUrls.remove(0);
	                                            }
	                                            iFrameUrlsLock.unlock();
	                                            if (url != null)
	                                            {
	                                                // escape the URL for the single-quoted JS string
	                                                jsStr = "net.rnmd.startEventTracker('"
	                                                        + url.replace("\\", "\\\\").replace("'", "\\'") + "')";
	                                                // Loading a javascript: URL runs the call inside the
	                                                // delegate page, with one load per queued URL.
	                                                trackingWebView
	                                                        .loadUrl(String
	                                                                .format("javascript:%s",
	                                                                        jsStr));
	                                            }
	                                            if (url == null)
	                                            {
	                                                break;
	                                            }
	                                        }
	                                        catch (Exception e)
	                                        {
	                                            new StringBuilder(
	                                                    " @@@@@@@@@ Exception trying to call: ")
	                                                    .append(jsStr)
	                                                    .append(" : ")
	                                                    .append(e.getMessage());

	                                            if ((rhythmAdParameters != null) && (rhythmAdParameters.mBrameNoAd != null))
	                                            {
		                                            rhythmAdParameters.mBrameNoAd
		                                                    .reportException(e);
	                                            }
	                                            // Any failure reports the exception and ends this
	                                            // drain, and the URLs still queued wait for the next
	                                            // drain.
	                                            break;
	                                        }
	                                    }
	                                }
	                                // Unlocked only on the path where tryLock succeeded, because a
	                                // ReentrantLock must be released by its holder.
	                                iframeDelegateLock.unlock();
	                            }
	                        }
	                    }
	                    catch (Exception e)
	                    {
                            if ((rhythmAdParameters != null) && (rhythmAdParameters.mBrameNoAd != null))
                            {
	                            rhythmAdParameters.mBrameNoAd.reportException(e);
                            }
	                    }
	                    
                        if (rhythmAdParameters != null)
                        {
	                        String trackingUrl = RhythmAdParameters
	                                .getValidString(rhythmAdParameters.trackingUrl);
                        }
                    }
                });
            }
        }
    }
    /**
     * Decides whether the entry named key may fire now and, if so, stores its next allowed time
     * under key in the JSON kept in the trackingTimeInterval preference. timeInterval is never,
     * always, or a number of seconds, and the stored value becomes never, always, or the epoch
     * time in milliseconds when firing is next allowed. For example, interval 30 at currentTime
     * 1000000 stores 1030000.0, so a call at 1020000 is refused and one at 1030000 fires.
     */
    private boolean fireTracking(String key, long currentTime, String timeInterval)
    {
        boolean fire = false;
        String newTime = "never";
        String trackingTime = Util.readFromSharedPref(context, "trackingTimeInterval");
        JSONObject object = new JSONObject();
        
        // Any interval other than never or always must parse as a number of seconds; 2.5, for
        // example, adds 2500 ms.
        if (!timeInterval.equalsIgnoreCase("never") && !timeInterval.equalsIgnoreCase("always"))
        {
            // this means it is a proper number in seconds
            double timeIntervalNumber = Double.parseDouble(timeInterval) * 1000; // convert
            // to
            // milliseconds
            newTime = String.valueOf(currentTime + timeIntervalNumber);
        }
        else if (timeInterval.equalsIgnoreCase("always"))
        {
            newTime = "always";
        }
        try
        {
            // A missing preference means nothing has fired yet, so the entry fires and a fresh
            // object holding only this key is written.
            if (!Util.isNull(trackingTime))
            {
                object = Util.getJsonObjectFromString(trackingTime);
                // If the stored string yields no object, firing is refused for every key and
                // nothing is rewritten.
                if (object != null)
                {
                    if (!object.has(key))
                    {
                        // no time set
                        fire = true;
                    }
                    else
                    {
                        // A stored never means the entry already fired once and stays silent from
                        // then on; a stored always lets it fire on every call.
                        String recentTimeStr = object.getString(key);
                        if (recentTimeStr.equalsIgnoreCase("always"))
                        {
                            // always fire
                            fire = true;
                        }
                        else if (recentTimeStr.equalsIgnoreCase("never"))
                        {
                            // never fire
                            fire = false;
                        }
                        else
                        {
                            Double recentTime = Double.parseDouble(recentTimeStr);
                            if (currentTime >= recentTime)
                            {
                                // ready to be fired
                                fire = true;
                            }
                            else 
                            {
                                if(recentTime == 0)
                                {
                                    // time is zero, so fire
                                    fire = true;
                                }
                                else
                                {
                                    fire = false;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // no stored JSONObject
                    fire = false;
                }
            }
            else
            {
                // SharedPref doesnt have the tracking string
                fire = true;
            }

            // The stamp is written only when firing, so refused calls do not push the next allowed
            // time further out.
            if (fire)
            {
                // write new time stamp here
                object.put(key, newTime);
                Util.writeToSharedPref(context, "trackingTimeInterval", object.toString());
            }
        }
        catch (JSONException e)
        {
            // On a JSON error fire keeps whatever value was decided before the error, and the
            // error is reported when an ad object is available.
            new StringBuilder("fireTracking JSONException: ").append(e);
            if ((rhythmAdParameters != null) && (rhythmAdParameters.mBrameNoAd != null))
            {
                rhythmAdParameters.mBrameNoAd.reportException(e);
            }
        }
        return fire;
    }
    /**
     * Without parameters, trackingHashMap stays null and startTracking does nothing beyond
     * recording the macros.
     */
    public RhythmEventTracking(Context context, RhythmAdServerInterface rhythmAdServerInterface, RhythmAdParameters rhythmAdParameters)
    {
        this.context = context;
        this.rhythmAdParameters = rhythmAdParameters;
        if (this.rhythmAdParameters != null)
        {
            trackingHashMap = this.rhythmAdParameters.getTrackingHashMap();
        }
        this.rhythmAdServerInterface = rhythmAdServerInterface;
    }


    // For iframe tracking through delegate webview
    final class AppWebViewClient extends WebViewClient
    {
        /**
         * Returning false lets the WebView load navigations itself instead of passing them to
         * another app.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Let the view handle the URL
            return false;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        }

        /**
         * Only the delegate page counts, matched by exact string, and any other finished load is
         * ignored. On a match the static flag is set first so that later startTracking drains
         * proceed directly, and then URLs queued before the page was ready are sent.
         */
        @Override
        public final void onPageFinished(WebView view, final String url)
        {
            try
            {
                super.onPageFinished(view, url);
                if (url.equals(RhythmAdParameters.getValidString(rhythmAdParameters.iframeTrackingDelegateUrl)))
                {
                    iframeDelegateWebViewAvailable = true;

                    // tryLock skips this drain if another one already holds the lock, since that
                    // drain loops until the queue is empty.
                    if (iframeDelegateLock.tryLock())
                    {
                        if (iframeDelegateWebViewAvailable)
                        {
                            String url2;
                            String jsStr = "";
                            while (true)
                            {
                                url2 = null;
                                try
                                {
                                    // Uses the same oldest-first pass, lock and release order, and
                                    // escaping as the drain in startTracking, so the two must be
                                    // changed together.
                                    iFrameUrlsLock.lock();
                                    if (iFrameUrls.size() > 0)
                                    {
                                        url2 = iFrameUrls.remove(0);
                                    }
                                    iFrameUrlsLock.unlock();
                                    if (url2 != null)
                                    {
                                        // escape the URL for the single-quoted JS string
                                        jsStr = "net.rnmd.startEventTracker('"
                                                + url2.replace("\\", "\\\\").replace("'", "\\'") + "')";
                                        trackingWebView.loadUrl(String.format(
                                                "javascript:%s", jsStr));
                                    }
                                    if (url2 == null)
                                    {
                                        break;
                                    }
                                }
                                catch (Exception e)
                                {
                                    new StringBuilder(
                                            " @@@@@@@@@ Exception trying to call: ")
                                            .append(jsStr).append(" : ")
                                            .append(e.getMessage());
                                    if ((rhythmAdParameters != null) && (rhythmAdParameters.mBrameNoAd != null))
                                    {
                                        rhythmAdParameters.mBrameNoAd.reportException(e);
                                    }
                                    // A failure reports the exception and ends this drain, leaving
                                    // the rest of the URLs queued.
                                    break;
                                }
                            }
                        }
                        iframeDelegateLock.unlock();
                    }
                }
            }
            catch (Exception e)
            {
                // Errors are caught here so they never propagate out of the WebView callback, and
                // they are reported only when an ad object is available.
                new StringBuilder("RhythmEventTracking onPageFinished ex: ")
                        .append(e);
                if ((rhythmAdParameters != null) && (rhythmAdParameters.mBrameNoAd != null))
                {
                    rhythmAdParameters.mBrameNoAd.reportException(e);
                }
            }
        }
    }

}
