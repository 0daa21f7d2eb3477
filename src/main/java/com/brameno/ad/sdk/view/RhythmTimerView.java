/*
 * Shows a countdown timer web page in a transparent WebView and drives it from the ad. setUpTimer
 * loads the page on the UI thread through TimerPageLoader and records its URL and duration. When
 * that URL finishes loading, AppWebViewClient calls createTimer in the page. The page answers
 * through the JavaScript bridge, which sets timerCreated. Only after that do remaining-time, pause
 * and resume calls reach the page, each sent as a javascript: URL on the UI thread.
 */
package com.brameno.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brameno.ad.sdk.util.RLog;
import com.brameno.ad.sdk.util.RhythmConstants;
import com.brameno.ad.sdk.util.Util;

public final class RhythmTimerView extends RelativeLayout {

    /**
     * The page reaches WebTimerInterface under this global name, as
     * rnmdBridgeCalls.onBridgeCalls(message).
     */
    private final String TIMER_BRIDGE_NAME = "rnmdBridgeCalls";
    RhythmVideoAdInternal rhythmVideoAdInternal;
    WebView webView;
    int width;
    int height;
    /**
     * Only the bridge callback sets this, and nothing shown resets it. Until the page confirms
     * creation, injectRemainingTime, pauseTimer and resumeTimer send nothing.
     */
    boolean timerCreated = false;
    /**
     * Lets pauseTimer skip a repeat pause. resumeTimer clears it whether or not the timer was
     * paused.
     */
    private boolean isPaused = false;
    private LinearLayout parentLinearLayout;
    LinearLayout webviewLinearLayout;
    /**
     * Compared with each finished URL so that only the timer page triggers createTimer. It stays
     * empty until TimerPageLoader runs.
     */
    String timerUrl = "";
    /**
     * Held in milliseconds. setUpTimer and updateDuration write it, and onPageFinished converts it
     * to whole seconds.
     */
    int totalDuration = 0;
    public class WebTimerInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebTimerInterface(Context c) {
            mContext = c;
        }

        /** Receives bridge calls from the timer page. */
        @JavascriptInterface
        public void onBridgeCalls(String message) {
            try {
                ClickHandler handler = new ClickHandler();
                // A null type means the message is not a known event, so it is ignored.
                final ClickHandler.ClickEventType eventType = handler.getEventType(message);
                if (eventType != null) {
                    switch (eventType) {
                        case createTimer:
                            // Only a "true" value, in any case, marks the timer as created. A
                            // false, missing or malformed value leaves the flag as it was.
                            boolean validCreate = Boolean.parseBoolean(handler.getQueryParameters(message, "return"));
                            if (validCreate)
                                timerCreated = true;
                            RLog.i("=================onBridgeCalls timerCreated ==" + timerCreated);
                            break;
                    }
                }
            } catch (Exception e) {

                // The error reaches the ad only when both links exist. Otherwise it is dropped.
                if (rhythmVideoAdInternal != null &&
                        rhythmVideoAdInternal.rhythmVideoAd != null)
                    rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
            }

        }
    }

    public RhythmTimerView(Context context, RhythmVideoAdInternal videoAdLocal,int w,int h) {
        super(context);
        height = h;
        width = w ;
        rhythmVideoAdInternal = videoAdLocal;
        parentLinearLayout = new LinearLayout(context);
        webviewLinearLayout = new LinearLayout(context);

        RelativeLayout.LayoutParams relativeLayouyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The WebView and its wrapper both get the fixed w by h size. The outer layouts wrap that
        // content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        parentLinearLayout.setLayoutParams(relativeLayouyParams);
        webviewLinearLayout.setLayoutParams(params);
        webView = new WebView(context);
        webView.setLayoutParams(params);
        webviewLinearLayout.addView(webView);
        parentLinearLayout.addView(webviewLinearLayout);
        this.setLayoutParams(relativeLayouyParams);
         this.addView(parentLinearLayout);
        // The bridge is registered before any page loads, so the timer page can call back as soon
        // as it runs.
        webView.addJavascriptInterface(new WebTimerInterface(context), TIMER_BRIDGE_NAME);
        webView.setWebViewClient(new AppWebViewClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        Util.enableChromeDebugging();
        // Both the view and the WebView are made fully transparent, so only what the page draws is
        // seen over the content below.
        webView.setBackgroundColor(0x00000000);
        this.setBackgroundColor(0x00000000);
        webView.setTag(RhythmConstants.UI_TAG_TIMER_WEBVIEW);

    }

    final class AppWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView load every URL itself rather than passing it to another
         * app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {}

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Integer division drops the fraction, so 15500 ms becomes createTimer(15, true).
            if (timerUrl.equals(url)){
                injectJavascriptWrapper("net.rnmd.createTimer(" + String.valueOf(totalDuration / 1000) + ", true)");

            }

        }
    }

    final void injectJavascriptWrapper(final String thisJS){
        performOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Loading a javascript: URL runs the snippet inside the page that is already
                    // loaded.
                    webView.loadUrl(String.format("javascript:%s", thisJS));
                } catch (Exception e) {
                    if (rhythmVideoAdInternal != null &&
                            rhythmVideoAdInternal.rhythmVideoAd != null)
                        rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
                }
            }
        });

    }

    final void performOnUiThread(Runnable action) {
        // With any context that is not an Activity, the action is never run, and no timer page or
        // script is loaded.
        if (this.getContext() instanceof Activity) {
            ((Activity) this.getContext()).runOnUiThread(action);
        }
    }

    /**
     * The string is placed into the script as it is, so it must be a valid JavaScript expression
     * such as "12.5".
     */
    public final void injectRemainingTime(String remainingTime) {
        if (timerCreated) {
            injectJavascriptWrapper("net.rnmd.updateRemainingTime(" + remainingTime +")");
        }
    }

    /**
     * Loads the timer page; when it finishes loading, the timer is created with durationMs.
     */
    public final void setUpTimer(int durationMs, String url) {
        // The URL and duration are stored later, inside the runnable on the UI thread, and not
        // here.
        performOnUiThread(new TimerPageLoader(this, url, durationMs));
    }

    private static final class TimerPageLoader
            implements Runnable
    {

        public final void run()
        {
            try
            {
                timerView.timerUrl = countDownTimerUrl;
                timerView.totalDuration = totalVideoDuration;
                // onPageFinished fires after this load completes and uses the fields set just
                // above.
                timerView.webView.loadUrl(countDownTimerUrl);
                return;
            }
            catch (Exception exception) {
                if (timerView.rhythmVideoAdInternal != null && timerView.rhythmVideoAdInternal.rhythmVideoAd != null)
                    timerView.rhythmVideoAdInternal.rhythmVideoAd.reportException(exception);
                return;
            }
        }

        final RhythmTimerView timerView;
        final String countDownTimerUrl;
        final int totalVideoDuration;

        TimerPageLoader(RhythmTimerView timerView, String countDownTimerUrl, int totalVideoDuration)
        {
            this.timerView = timerView;
            this.countDownTimerUrl = countDownTimerUrl;
            this.totalVideoDuration = totalVideoDuration;
        }

    }

    public final void startTimer() {
        // Same as resuming, so it does nothing before the page has confirmed the timer.
        resumeTimer();
    }

    /**
     * Takes a new duration in seconds from the ad and shows it as the remaining time.
     */
    public final void updateDuration(String duration) {
        // For example, "12.5" gives 12500 ms. The same text is then sent as the remaining time. A
        // non-numeric string throws NumberFormatException here.
        totalDuration = (int) (Double.parseDouble(duration) * 1000);
        injectRemainingTime(duration);
    }

    public final void pauseTimer() {
        // A pause is sent only once per resume and never before the timer exists.
        if (timerCreated && !isPaused) {
            isPaused = true;
            injectJavascriptWrapper("net.rnmd.pauseTimer()");
        }
    }
    public final void resumeTimer() {
        if (timerCreated) {
            isPaused = false;
            injectJavascriptWrapper("net.rnmd.resumeTimer()");
        }
    }
}
