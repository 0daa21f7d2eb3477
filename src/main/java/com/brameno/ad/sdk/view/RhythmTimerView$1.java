package com.brameno.ad.sdk.view;

/**
 * Loads the timer page with its duration; meant to run on the UI thread.
 */
final class RhythmTimerView$1
        implements Runnable
{

    public final void run()
    {
        try
        {
            // The URL and duration are stored before loading so onPageFinished can match the URL
            // and build createTimer from the duration.
            timerView.timerUrl = countDownTimerUrl;
            timerView.totalDuration = totalVideoDuration;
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

    RhythmTimerView$1(RhythmTimerView rhythmtimerview, String s, int i)
    {
        timerView = rhythmtimerview;
        countDownTimerUrl = s;
        totalVideoDuration = i;
    }

}
