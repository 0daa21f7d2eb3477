/*
 * Robolectric tests for the score summary screen and the per-level score list, using scores saved
 * through the fixtures into a database that is reset before each test. The tests check the best
 * time shown for each level and which level each layout opens in ScoreDetailActivity. They also
 * cover the Play Games buttons when signed in, and the dialogs shown when those screens fail.
 * Finally they check the list's highlight, closing with OK, resetting, and the empty state that
 * follows a reset.
 */
package com.valsalio.picture.puzzle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.valsalio.picture.puzzle.AppFixtures;
import com.valsalio.picture.puzzle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ScoreManager;
import unnamed.ScoreRecord;

import static android.os.Looper.getMainLooper;
import static com.valsalio.picture.puzzle.AppFixtures.next;
import static com.valsalio.picture.puzzle.AppFixtures.saveScore;
import static com.valsalio.picture.puzzle.AppFixtures.seedGallery;
import static com.valsalio.picture.puzzle.AppFixtures.signIn;
import static com.valsalio.picture.puzzle.AppFixtures.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {
    /**
     * Application context used to save scores, sign in and resolve string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() throws Exception {
        // Scores persist in the database, so without this reset one test's saved scores would
        // change another test's best times and list counts.
        AppFixtures.freshDatabase();
    }

    /**
     * Gives null for a view that is not VISIBLE, so assertNull on this means the view is hidden,
     * not that its text is empty.
     */
    private static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void bestTimeOfEachLevelAndItsList() throws Exception {
        // Two easy results are saved, the faster one second. The best time must then be 00:55
        // (55000 ms, against 100000 ms), so the best is picked by time and not by save order.
        saveScore(app, "easy_level", "01:40", 100000, 40, false);
        saveScore(app, "easy_level", "00:55", 55000, 31, true);
        saveScore(app, "medium_levelD", "03:20", 200000, 90, false);
        // Seeds an empty apps-gallery list stamped with the current time before HomeActivity
        // starts.
        seedGallery(app, "[]", System.currentTimeMillis());
        HomeActivity home = start(HomeActivity.class, null);
        // The scores layout on Home starts ScoreActivity, and next() turns that started intent
        // into the running activity under test.
        home.findViewById(R.id.slidepuzzle_scores_layout).performClick();
        ScoreActivity scores = next(home, ScoreActivity.class);

        assertEquals("Best time: 00:55", text(scores, R.id.easy_highscore_textview));
        assertEquals("Best time: 03:20", text(scores, R.id.medium_highscore_textview));
        // No hard score was saved, so the hard best-time view is hidden and text() returns null.
        assertNull(text(scores, R.id.hard_highscore_textview));
        // This test never signs in, so the Play Games block stays GONE.
        assertEquals(View.GONE, scores.findViewById(R.id.google_show_leaderboard).getVisibility());
        int[] levels = {R.id.easy_level_layout, R.id.medium_level_layout, R.id.hard_level_layout};
        for (int i = 0; i < levels.length; i++) {
            scores.findViewById(levels[i]).performClick();
            ShadowActivity.IntentForResult list = shadowOf(scores).getNextStartedActivityForResult();
            // Each level layout starts ScoreDetailActivity for a result with request code 302. The
            // level extra is 3, 4 or 5 for easy, medium and hard, so the hard layout (i = 2) sends
            // 5, matching the board side used by the difficulty settings.
            assertEquals(302, list.requestCode);
            assertEquals(ScoreDetailActivity.class.getName(), list.intent.getComponent().getClassName());
            assertEquals(3 + i, list.intent.getIntExtra("extra_level", 0));
        }
    }

    @Test
    public void signedInOpensPlayGamesScreensAndShowsFailures() {
        // The sign-in fixture is what makes the Play Games block visible on the next line.
        signIn(app);
        ScoreActivity scores = start(ScoreActivity.class, null);
        assertEquals(View.VISIBLE, scores.findViewById(R.id.google_show_leaderboard).getVisibility());
        int[] buttons = {R.id.showLeaderBoard, R.id.showAchievment};
        String[] screens = {LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, AchievementsClient.ACTION_SHOW_ACHIEVEMENTS};
        for (int i = 0; i < buttons.length; i++) {
            scores.findViewById(buttons[i]).performClick();
            // The button goes through Play Games tasks whose listeners run on the main looper, so
            // the looper must be idled before the started intent can be seen.
            shadowOf(getMainLooper()).idle();
            ShadowActivity.IntentForResult screen = shadowOf(scores).getNextStartedActivityForResult();
            // Both screens share request code 5001; only the intent action tells the leaderboard
            // and achievements screens apart.
            assertEquals(5001, screen.requestCode);
            assertEquals(screens[i], screen.intent.getAction());
        }

        // Signed out elsewhere, the service refuses the screen and a dialog tells why.
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        // After the sign-out, the click starts no activity.
        scores.findViewById(R.id.showAchievment).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(scores).getNextStartedActivityForResult());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The dialog message is the resource string followed by the status code in parentheses.
        assertTrue(message, message.startsWith(app.getString(R.string.achievements_exception) + " (status 4)"));

        // Back on the screen the silent sign-in fails, and both buttons still answer with a dialog.
        scores.onResume();
        // Idling lets the silent sign-in attempted on resume finish and fail.
        shadowOf(getMainLooper()).idle();
        // Failure strings are listed in the same order as the buttons, so index i pairs each
        // button with its own message.
        int[] failures = {R.string.leaderboards_exception, R.string.achievements_exception};
        for (int i = 0; i < buttons.length; i++) {
            scores.findViewById(buttons[i]).performClick();
            shadowOf(getMainLooper()).idle();
            message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertTrue(message, message.startsWith(app.getString(failures[i]) + " (status 4)"));
        }
    }

    @Test
    public void levelListHighlightsBestResetsAndCloses() {
        // Three easy results, with the fastest in the middle. Row 1 (55000 ms against 100000 and
        // 130000) must be the only highlighted row, which also shows the list keeps the saved
        // order.
        saveScore(app, "easy_level", "01:40", 100000, 40, false);
        saveScore(app, "easy_level", "00:55", 55000, 31, true);
        saveScore(app, "easy_level", "02:10", 130000, 52, false);
        ScoreActivity scores = start(ScoreActivity.class, null);
        scores.findViewById(R.id.easy_level_layout).performClick();
        ScoreDetailActivity detail = next(scores, ScoreDetailActivity.class);

        assertEquals(app.getString(R.string.easy_level_score), text(detail, R.id.title));
        ListView list = detail.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        for (int row = 0; row < 3; row++) {
            View view = list.getAdapter().getView(row, null, list);
            // getCreatedFromResId gives the drawable resource the row background was inflated
            // from, so the highlight is checked by resource id.
            int background = shadowOf(view.getBackground()).getCreatedFromResId();
            if (row == 1) {
                assertEquals(R.drawable.rounded_rectangle_blue_border, background);
                assertEquals("00:55", ((TextView) view.findViewById(R.id.time_textview)).getText().toString());
                assertEquals(app.getString(R.string.yes), ((TextView) view.findViewById(R.id.helptaken_textview)).getText().toString());
            } else {
                assertNotEquals(R.drawable.rounded_rectangle_blue_border, background);
            }
        }

        detail.findViewById(R.id.ok_button).performClick();
        assertTrue(detail.isFinishing());
        // OK finishes with RESULT_CANCELED and deletes nothing; the three scores are still there.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertEquals(3, ScoreManager.getScores(app, "easy_level").size());

        scores.findViewById(R.id.easy_level_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(scores).getNextStartedActivityForResult();
        // The detail screen is started from the captured request intent so it receives the same
        // level extra, 3 for easy.
        detail = start(ScoreDetailActivity.class, request.intent);
        detail.findViewById(R.id.reset_button).performClick();
        assertTrue(detail.isFinishing());
        // Reset removes every easy score, and getScores then gives null rather than an empty list.
        assertNull(ScoreManager.getScores(app, "easy_level"));
        // The detail's result is handed back to ScoreActivity by hand. After idling, the easy
        // best-time view must be hidden, which shows the summary reloads when the list returns.
        shadowOf(scores).receiveResult(request.intent, shadowOf(detail).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
        assertNull(text(scores, R.id.easy_highscore_textview));

        // With no scores left the list gives way to the empty message.
        detail = start(ScoreDetailActivity.class, request.intent);
        // With nothing saved, only the empty message shows; the list and the reset button are both
        // GONE.
        assertEquals(app.getString(R.string.no_score_found), text(detail, R.id.no_scorefound_textview));
        assertEquals(View.GONE, detail.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.reset_button).getVisibility());
    }

    @Test
    public void eachLevelKeyListsItsOwnScores() {
        String[] keys = {"easy_level", "medium_levelD", "hard_level"};
        int[] titles = {R.string.easy_level_score, R.string.medium_level_score, R.string.hard_level_score};
        for (int i = 0; i < keys.length; i++) {
            // Saves one score per level key: times 01:00, 02:00 and 03:00, at 60000, 120000 and
            // 180000 ms.
            saveScore(app, keys[i], "0" + (i + 1) + ":00", (i + 1) * 60000L, 10 + i, false);
        }
        for (int i = 0; i < keys.length; i++) {
            // The level extra 3 + i must select key i and title i. With exactly one row of the
            // matching key, no level's list picks up another level's scores.
            ScoreDetailActivity detail = start(ScoreDetailActivity.class, new Intent().putExtra("extra_level", 3 + i));
            assertEquals(app.getString(titles[i]), text(detail, R.id.title));
            ListView list = detail.findViewById(R.id.list_view);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(keys[i], ((ScoreRecord) list.getAdapter().getItem(0)).getLevel());
        }
    }
}
