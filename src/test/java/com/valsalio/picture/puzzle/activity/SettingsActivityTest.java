/*
 * Robolectric test that sets preferences before SettingsActivity is built, checks the switches and
 * radio buttons show them, then taps each control and checks that the preference changes at once,
 * with no separate save step.
 */
package com.valsalio.picture.puzzle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.Switch;

import com.valsalio.picture.puzzle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsAreShownFromPrefsAndEachTapIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        // Prefs are written before the activity is built, because the controls read them while
        // setup() runs the create, start and resume steps.
        SettingsPrefs.setSoundEnabled(context, false);
        SettingsPrefs.setShowHintEnabled(context, true);
        SettingsPrefs.setDifficultyLevel(context, 5);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch sound = activity.findViewById(R.id.settings_sound_switch);
        Switch vibration = activity.findViewById(R.id.settings_vibration_switch);
        Switch hint = activity.findViewById(R.id.settings_hint_switch);
        assertFalse(sound.isChecked());
        // Vibration is never set in this test, so its checked state shows the default is on.
        assertTrue(vibration.isChecked());
        assertTrue(hint.isChecked());
        // Difficulty 5 checks the hard radio; the medium radio stores 4 below, matching board
        // sides 5 and 4.
        assertTrue(((RadioButton) activity.findViewById(R.id.settings_hard_radio)).isChecked());

        // Each tap flips a switch and writes it straight to SettingsPrefs, which the asserts then
        // read back.
        sound.performClick();
        vibration.performClick();
        hint.performClick();
        activity.findViewById(R.id.settings_medium_radio).performClick();
        assertTrue(SettingsPrefs.isSoundEnabled(context));
        assertFalse(SettingsPrefs.isVibrateEnabled(context));
        assertFalse(SettingsPrefs.isShowHintEnabled(context));
        assertEquals(4, SettingsPrefs.getDifficultyLevel(context));
    }
}
