package com.valsalio.picture.puzzle;

import android.app.Application;

/**
 * The application: holds the flag that lifts the portrait lock of BaseActivity.
 */
public class PhotoPuzzleApplication extends Application {
    /**
     * Static, so the flag lasts only as long as the process.
     */
    public static boolean isOrientationUnlocked;
}
