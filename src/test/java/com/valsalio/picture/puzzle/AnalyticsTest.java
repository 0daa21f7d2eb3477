/*
 * Checks what each screen reports by reading the hits and events recorded on the activity's
 * analyticsTracker and firebaseAnalytics fields. The gallery is seeded with one app so that
 * HomeActivity has an icon to tap. Every other screen is started on its own and only its first
 * recorded action is compared. The home screen's whole sequence is compared after the tap.
 */
package com.valsalio.picture.puzzle;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.widget.LinearLayout;

import com.valsalio.picture.puzzle.activity.ChoosePhotosGridActivity;
import com.valsalio.picture.puzzle.activity.HomeActivity;
import com.valsalio.picture.puzzle.activity.ScoreActivity;
import com.valsalio.picture.puzzle.activity.ScoreDetailActivity;
import com.valsalio.picture.puzzle.activity.SettingsActivity;
import com.valsalio.picture.puzzle.activity.SlidePuzzleActivity;
import com.valsalio.picture.puzzle.dynamicgallery.AppIconUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Flattens both recorders into "type:label" strings, with tracker hits first in recorded order
     * and Firebase events after them. A hit is labelled by its action if it has one, else by its
     * screen name, so a screen view reads "screenview:activity:<class name>".
     */
    private static List<String> actions(BaseActivity screen) {
        List<String> actions = new ArrayList<>();
        for (Map<String, String> hit : screen.analyticsTracker.hits) {
            actions.add(hit.get("hitType") + ":" + (hit.containsKey("action") ? hit.get("action") : hit.get("screenName")));
        }
        for (Pair<String, Bundle> event : screen.firebaseAnalytics.events) {
            // Firebase events are labelled by their item_name parameter, for example
            // "app_open:com.example.cats" for the tapped gallery app.
            actions.add(event.first + ":" + event.second.getString("item_name"));
        }
        return actions;
    }

    @Test
    public void everyScreenSendsItsViewAndTheGalleryItsEvents() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppFixtures.seedGallery(app, "[{\"packageId\":\"com.example.cats\",\"application_name\":[{\"english\":\"Cats\"}],"
                + "\"small_application_icon\":\"http://127.0.0.1:1/cats.png\",\"is_new\":\"1\"}]", System.currentTimeMillis());
        List<Class<? extends BaseActivity>> screens = List.of(ChoosePhotosGridActivity.class, SlidePuzzleActivity.class,
                SettingsActivity.class, ScoreActivity.class, ScoreDetailActivity.class);
        for (Class<? extends BaseActivity> screen : screens) {
            assertEquals("screenview:activity:" + screen.getName(), actions(AppFixtures.start(screen, null)).get(0));
        }

        HomeActivity home = AppFixtures.start(HomeActivity.class, null);
        ((AppIconUi) ((LinearLayout) home.findViewById(R.id.appsGallery)).getChildAt(0)).iconImageView.performClick();
        // Tracker hits are always listed before Firebase events, so the two Firebase entries come
        // last whatever order they were logged in.
        assertEquals(List.of("screenview:activity:" + HomeActivity.class.getName(), "event:Show Apps gallery",
                "event:Open App", "view_item_list:Show Apps Gallery", "app_open:com.example.cats"), actions(home));
    }
}
