/*
 * Drives the photo grid, reached from the home menu, and the bottom banner's visibility on three
 * screens. AppFixtures starts each screen with background tasks run inline and the main looper
 * idled, so assertions see the finished state. The banner test changes a shared preference and
 * then the active network between starts, and checks each newly started screen.
 */
package com.valsalio.picture.puzzle.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.aerserv.sdk.AerServBanner;
import com.valsalio.picture.puzzle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PhotoManager;
import unnamed.SettingsPrefs;

import static com.valsalio.picture.puzzle.AppFixtures.next;
import static com.valsalio.picture.puzzle.AppFixtures.seedGallery;
import static com.valsalio.picture.puzzle.AppFixtures.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoosePhotosGridActivityTest {

    @Test
    public void tappedPhotoOpensThePuzzle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An empty app list gives HomeActivity's gallery nothing to show.
        seedGallery(app, "[]", System.currentTimeMillis());
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(R.id.new_game_layout).performClick();
        // next fails unless the tap's last started intent targets ChoosePhotosGridActivity, then
        // starts that screen with the same intent.
        ChoosePhotosGridActivity grid = next(home, ChoosePhotosGridActivity.class);

        GridView photos = grid.findViewById(R.id.grid_view);
        // The grid is expected to show one cell per photo id known to PhotoManager.
        assertEquals(PhotoManager.getInstance().getPhotoIds().size(), photos.getAdapter().getCount());
        assertEquals(View.GONE, grid.findViewById(R.id.error_textview).getVisibility());
        // Clicking position 4 should store 4 through SettingsPrefs and start the puzzle with no
        // extras, so the choice travels through settings, not the intent.
        photos.performItemClick(null, 4, 4);
        assertEquals(4, SettingsPrefs.getPhotoPosition(app));
        android.content.Intent puzzle = shadowOf(grid).getNextStartedActivity();
        assertEquals(SlidePuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertNull(puzzle.getExtras());
    }

    @Test
    public void bannerNeedsNetworkAndAds() {
        Context app = RuntimeEnvironment.getApplication();
        AerServBanner banner = start(ChoosePhotosGridActivity.class, null).findViewById(R.id.bottom_ads_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad: YOUR_AERSERV_PLACEMENT_ID", banner.getText().toString());

        SharedPreferences prefs = app.getSharedPreferences(SettingsPrefs.PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the screen started on the next line already sees the
        // flag.
        prefs.edit().putBoolean("ads_removed", true).commit();
        assertEquals(View.GONE, start(ScoreDetailActivity.class, null).findViewById(R.id.bottom_ads_view).getVisibility());

        prefs.edit().putBoolean("ads_removed", false).commit();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the banner is hidden even though ads are no longer removed.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(View.GONE, start(ScoreActivity.class, null).findViewById(R.id.bottom_ads_view).getVisibility());
        assertEquals(View.GONE, start(ChoosePhotosGridActivity.class, null).findViewById(R.id.bottom_ads_view).getVisibility());
    }
}
