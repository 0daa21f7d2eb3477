/*
 * Covers the home screen's menu entries, its sign-in button and its gallery of other apps. Each
 * test seeds the gallery cache before starting HomeActivity, then clicks views and reads what the
 * activity started through its Robolectric shadow. The sign-in test feeds results back with
 * receiveResult and idles the main looper before reading the button's drawable. The drawable's
 * resource id tells signed in (white) from signed out (grey).
 */
package com.valsalio.picture.puzzle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.valsalio.picture.puzzle.R;
import com.valsalio.picture.puzzle.dynamicgallery.AppIconUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static com.valsalio.picture.puzzle.AppFixtures.seedGallery;
import static com.valsalio.picture.puzzle.AppFixtures.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Three entries: cats is new and not installed, the second is this app's own package, and dogs
     * is installed by the gallery test. An is_new of "1" versus "0" picks the new-app label or the
     * more-apps label.
     */
    static final String APPS = "[{\"packageId\":\"com.example.cats\",\"application_name\":[{\"english\":\"Cat Puzzle\"}],"
            + "\"small_application_icon\":\"http://127.0.0.1:1/cats.png\",\"is_new\":\"1\"},"
            + "{\"packageId\":\"com.valsalio.picture.puzzle\",\"application_name\":[{\"english\":\"Picture Puzzle\"}],"
            + "\"small_application_icon\":\"http://127.0.0.1:1/self.png\",\"is_new\":\"0\"},"
            + "{\"packageId\":\"com.example.dogs\",\"application_name\":[{\"english\":\"Dog Quiz\"}],"
            + "\"small_application_icon\":\"http://127.0.0.1:1/dogs.png\",\"is_new\":\"0\"}]";

    /**
     * Starts HomeActivity over an empty gallery, for tests that don't look at the gallery.
     */
    private HomeActivity home() throws Exception {
        seedGallery(RuntimeEnvironment.getApplication(), "[]", System.currentTimeMillis());
        return start(HomeActivity.class, null);
    }

    @Test
    public void menuOpensTheThreeScreens() throws Exception {
        HomeActivity home = home();
        int[] entries = {R.id.new_game_layout, R.id.slidepuzzle_scores_layout, R.id.setting_layout};
        Class<?>[] screens = {ChoosePhotosGridActivity.class, ScoreActivity.class, SettingsActivity.class};
        // Each click's started intent is taken in turn, so entries and screens must stay in the
        // same order.
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Reads the resource id the sign-in button's drawable was created from, which is how these
     * tests tell the two icons apart.
     */
    private static int icon(HomeActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.signin_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signInButtonSignsInAndOut() throws Exception {
        HomeActivity home = home();
        assertEquals(R.drawable.games_controller_grey, icon(home));

        // A sign-in that comes back without an account shows its message and leaves the player signed out.
        home.findViewById(R.id.google_play_signin_out_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The sign-in request goes out with request code 9001, and the result below is delivered
        // back for that same intent.
        assertEquals(9001, request.requestCode);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // Idling runs the work the result posts, so the dialog and the icon can be read
        // afterwards.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Sign-in was not completed"));
        assertEquals(R.drawable.games_controller_grey, icon(home));

        home.findViewById(R.id.google_play_signin_out_layout).performClick();
        request = shadowOf(home).getNextStartedActivityForResult();
        // An OK result that carries an account switches the icon to the white controller.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("Ann")));
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.games_controller_white, icon(home));

        // Signed in, the same button signs out.
        home.findViewById(R.id.google_play_signin_out_layout).performClick();
        shadowOf(getMainLooper()).idle();
        // Signing out starts no activity for result and leaves no last signed-in account.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertNull(GoogleSignIn.getLastSignedInAccount(home));
        assertEquals(R.drawable.games_controller_grey, icon(home));
    }

    @Test
    public void galleryShowsOtherAppsAndOpensThem() throws Exception {
        // com.example.dogs is installed, com.example.cats is not; the list's own entry for this app is left out.
        ComponentName dogs = new ComponentName("com.example.dogs", "com.example.dogs.Main");
        // Registering dogs with a launcher filter makes it resolve as installed, while cats gets
        // no such entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dogs);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dogs, launcher);
        seedGallery(RuntimeEnvironment.getApplication(), APPS, System.currentTimeMillis());
        HomeActivity home = start(HomeActivity.class, null);

        LinearLayout gallery = home.findViewById(R.id.appsGallery);
        // Two children: the entry for this app's own package is dropped, leaving cats then dogs in
        // list order.
        assertEquals(2, gallery.getChildCount());
        AppIconUi cats = (AppIconUi) gallery.getChildAt(0);
        AppIconUi dogsIcon = (AppIconUi) gallery.getChildAt(1);
        assertEquals("Cat Puzzle", cats.nameTextView.getText().toString());
        assertEquals(home.getString(R.string.new_application), cats.labelTextView.getText().toString());
        assertEquals("Dog Quiz", dogsIcon.nameTextView.getText().toString());
        assertEquals(home.getString(R.string.more_application_content), dogsIcon.labelTextView.getText().toString());
        // The icon comes from the PNG that seedGallery wrote for this URL.
        assertNotNull(cats.iconImageView.getDrawable());

        cats.iconImageView.performClick();
        // An app that is not installed opens its store page through a market URI that carries this
        // app's package as utm_source and fixed campaign fields.
        assertEquals("market://details?id=com.example.cats&utm_source=APP:com.valsalio.picture.puzzle"
                        + "&utm_medium=banner&utm_term=statistics&utm_campaign=AppsGallery",
                shadowOf(home).getNextStartedActivity().getDataString());
        dogsIcon.iconImageView.performClick();
        // An installed app is launched directly by package, and the home screen finishes after
        // launching it.
        assertEquals("com.example.dogs", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(home.isFinishing());
    }
}
