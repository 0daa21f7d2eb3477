package com.brameno.ad.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Pair;

import com.brameno.ad.sdk.util.NoAdReason;

import java.util.HashMap;

/**
 * Wraps one BrameNoAd for a full-screen ad and shows a blocking progress dialog from the start
 * of the request until the ad starts or stops.
 */
public final class BrameNoAdInterstitial {

  BrameNoAd mBrameNoAd = null;
  private ProgressDialog mProgress = null;
  private Boolean mIsBusy = false;
  private Context mContext = null;

  @SafeVarargs
  public final Boolean start(final Context context, final RhythmAdResult resultListner,
          Pair<String, String>... params) {
    if (context == null) return false;

    // At least one key/value pair is required, and an empty call returns false before anything is
    // created.
    if (params.length == 0) return false;

      // While the progress dialog is up, a second start is refused, so only one request runs at a
      // time.
      if (mIsBusy) return false;
      mContext = context;

    // Stop the last video if it is still running.
    stop();

    mBrameNoAd = new BrameNoAd(context);
    if (mBrameNoAd == null) return false;
    final BrameNoAd brameNoAd = mBrameNoAd;

    // start loading timer.
    mIsBusy = true;
    // The dialog cannot be cancelled, so only the AdStarted, AdStopped or AdError paths (through
    // stop) dismiss it.
    mProgress = new ProgressDialog(context);
    mProgress.setMessage("Loading...");
    mProgress.setCancelable(false);
    mProgress.show();

    // convert from Variable Parameters to HashMap
    HashMap<String, String> extrInfo = new HashMap<String, String>();
    // A repeated key keeps only its last value, and a pair holding non-String values fails here.
    for (Pair<String, String> e : params) {
        extrInfo.put(e.first, e.second);
    }

    // callback functions
    RhythmEventListener adLoadedListener =  new RhythmEventListener() {
        public void onEvent(RhythmEvent event, HashMap<String, String> extras) {
            // The context is cast to Activity here and in stop(), so a non-Activity Context throws
            // on the first event.
            Activity activity = (Activity)context;
          event.toString();
          activity.runOnUiThread(new Runnable() {
              @Override
            public void run() {
              // The null check covers a stop() that ran before this posted runnable.
              if (mBrameNoAd != null)
                mBrameNoAd.startAd();
            }
          });
        }
    };

    RhythmEventListener adStartedListener = new RhythmEventListener() {
        @Override
        public void onEvent(RhythmEvent event, HashMap<String, String> extras) {
          event.toString();
          // Clearing the flag before dismissing keeps stop() from dismissing the dialog a second
          // time.
          if (mIsBusy){
            mIsBusy = false;
            mProgress.dismiss();
          }
        }
    };

    RhythmEventListener adStoppedListener = new RhythmEventListener() {
        @Override
        public void onEvent(RhythmEvent event, HashMap<String, String> extras) {
          String eventString = event.toString();
          stop();
          // call the user's callback function
          if (resultListner != null){
            resultListner.onEvent(eventString, "");
          }
          // On the UI thread stop() has already set mBrameNoAd to null, so the listeners are
          // taken from the ad they were added to.
          brameNoAd.removeRhythmEventListeners();
        }
    };

    RhythmEventListener adErrorListener = new RhythmEventListener() {
        @Override
        public void onEvent(RhythmEvent event, HashMap<String, String> extras) {
            String eventString = event.toString();
            String errString = "";
            if (!extras.isEmpty() && extras.containsKey("errorCode"))
                errString = extras.get("errorCode");
            new StringBuilder().append(eventString).append(": ").append(errString);
            // An AD_ALREADY_EXISTS error leaves the current ad running, and only the listeners are
            // removed.
            if (!errString.equals(NoAdReason.AD_ALREADY_EXISTS.name()))
                stop();

            // call the user's callback function
            if (resultListner != null)
              resultListner.onEvent(eventString, errString);
            brameNoAd.removeRhythmEventListeners();
        }
    };

    // Add listeners
    mBrameNoAd.addRhythmEventListener(RhythmEvent.AdLoaded, adLoadedListener);
    mBrameNoAd.addRhythmEventListener(RhythmEvent.AdStarted, adStartedListener);
    mBrameNoAd.addRhythmEventListener(RhythmEvent.AdStopped, adStoppedListener);
    mBrameNoAd.addRhythmEventListener(RhythmEvent.AdError, adErrorListener);

    // initiate AD request
    mBrameNoAd.initAd(extrInfo);

    // The result comes through resultListner, and true only means the request was sent.
    return true;
  }

  // Stops any video currently running.

  public final void stop(){
    // Before start() got past its checks there is no context and nothing to stop.
    if (mContext == null) return;
    Activity activity = (Activity)mContext;
    activity.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                if (mIsBusy){
                  mIsBusy = false;
                  mProgress.dismiss();
                }
                if (mBrameNoAd != null) {
                  mBrameNoAd.stopAd();
                  mBrameNoAd = null;
                }
              }
            }
    );

  }
}
