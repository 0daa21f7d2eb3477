/*
 * Base class for the app's activities. On creation it locks portrait orientation unless the
 * activity is the slide puzzle screen or PhotoPuzzleApplication has unlocked orientation. It adds
 * the instance to a static list and sends one screen-view hit named "activity:" plus the concrete
 * class name. It also hands subclasses the protected tracker and Firebase Analytics instance.
 * onDestroy cancels any dialog and takes the instance out of the list, so an override must call
 * through to it.
 */
package com.valsalio.picture.puzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.valsalio.picture.puzzle.activity.SlidePuzzleActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class BaseActivity extends Activity {
    /**
     * Created lazily by the first onCreate and shared by every subclass instance; an entry stays
     * until that instance's onDestroy removes it.
     */
    private static ArrayList<Activity> activityStack;
    protected Tracker analyticsTracker;
    protected FirebaseAnalytics firebaseAnalytics;
    private Context activityContext;
    private AlertDialog alertDialog;
    private boolean dialogShown;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!(this instanceof SlidePuzzleActivity) && !PhotoPuzzleApplication.isOrientationUnlocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (activityStack == null) {
            activityStack = new ArrayList();
        }
        activityStack.add(this);
        activityContext = this;
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.setScreenName("activity:" + getClass().getName());
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dialog_shown", dialogShown);
    }

    @Override
    public void onDestroy() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        if (activityStack != null && activityStack.contains(this)) {
            activityStack.remove(this);
        }
        activityContext = null;
        super.onDestroy();
    }
}
