package com.valsalio.picture.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;

import unnamed.PuzzleDatabase;
import unnamed.ScoreManager;
import unnamed.ScoreRecord;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: what the app's screens start from (the gallery cache, a signed-in player, saved scores), and
 * starting a screen the way the app starts it.
 */
public final class AppFixtures {

    private AppFixtures() {
    }

    /** Writes AppDataLoader's cache where HomeActivity keeps it: the list, its update time, one icon per app. */
    public static void seedGallery(Context context, String json, long updateTime) throws Exception {
        // Layout: the two text files go in files/katkuti/<package>/, and icons go in its katkuti
        // subfolder, each named by the URL's String.hashCode(). That hash may be negative and then
        // gives a name like "-1234".
        String dir = context.getFilesDir().getAbsolutePath() + "/katkuti/" + context.getPackageName();
        // This also creates the package folder, so both text files below can be opened.
        new File(dir + "/katkuti").mkdirs();
        write(dir + "/applicationsData.txt", json);
        write(dir + "/lastTimeUpdate.txt", Long.toString(updateTime));
        JSONArray apps = new JSONArray(json);
        for (int i = 0; i < apps.length(); i++) {
            String url = apps.getJSONObject(i).getString("small_application_icon");
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            // i = 0, 1, 2 gives hues 0, 110 and 220, so neighbouring icons differ in colour.
            icon.eraseColor(Color.HSVToColor(new float[] {i * 110f, 0.8f, 0.9f}));
            try (FileOutputStream out = new FileOutputStream(dir + "/katkuti/" + url.hashCode())) {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void write(String path, String text) throws Exception {
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(text);
        }
    }

    /** Signs a player in through the stand-in's sign-in result. */
    public static void signIn(Context context) {
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        GoogleSignIn.getSignedInAccountFromIntent(
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("Ann")));
    }

    /** PuzzleDatabase keeps its connection in a static field, which outlives a test's application and files. */
    public static void freshDatabase() throws Exception {
        // Clearing the static field makes the next use open a new connection. A rename of
        // "instance" fails here with NoSuchFieldException.
        Field instance = PuzzleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The value given to setSeconds is milliseconds, e.g. 55000 for "00:55". Moves and hint are
     * stored as text.
     */
    public static void saveScore(Context context, String level, String time, long millis, int moves, boolean hint) {
        ScoreRecord record = new ScoreRecord();
        record.setLevel(level);
        record.setTime(time);
        record.setSeconds(Long.toString(millis));
        record.setMoves(Integer.toString(moves));
        record.setHintTaken(Boolean.toString(hint));
        ScoreManager.saveScore(context, record);
    }

    /** Starts a screen with its background tasks run in place, and lets its posted work finish. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Set before building, so tasks started during onCreate run inline and have finished when
        // setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Drains work that was posted during setup, such as a gallery refresh.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Starts the screen that the given one asked for last. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // This consumes the intent that was started last. If nothing was started it is null, and
        // the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong screen fail with the name of the screen that was
        // actually started.
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return start(screen, intent);
    }
}
