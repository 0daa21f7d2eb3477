/*
 * Shows the saved sound, vibration, hint and difficulty settings when created and writes each one
 * back to SettingsPrefs as soon as its control is tapped. onCreate binds the views before
 * showSettings reads the preferences. viewClickHandler then saves the tapped control's new state,
 * choosing what to write by the view's id.
 */
package com.valsalio.picture.puzzle.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.valsalio.picture.puzzle.BaseActivity;
import com.valsalio.picture.puzzle.R;

import unnamed.SettingsPrefs;

/**
 * Sound, vibration and hint switches and the difficulty level; each change is saved at once.
 */
public class SettingsActivity extends BaseActivity {
    private Context context;
    private Switch soundSwitch;
    private Switch vibrationSwitch;
    private Switch hintSwitch;
    private RadioGroup levelGroup;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.settings_layout);
        context = this;
        // Views must be bound before showSettings, which sets their checked state.
        bindViews();
        showSettings();
    }

    private void bindViews() {
        soundSwitch = (Switch) findViewById(R.id.settings_sound_switch);
        vibrationSwitch = (Switch) findViewById(R.id.settings_vibration_switch);
        hintSwitch = (Switch) findViewById(R.id.settings_hint_switch);
        levelGroup = (RadioGroup) findViewById(R.id.settings_level_group);
    }

    private void showSettings() {
        soundSwitch.setChecked(SettingsPrefs.isSoundEnabled(context));
        vibrationSwitch.setChecked(SettingsPrefs.isVibrateEnabled(context));
        hintSwitch.setChecked(SettingsPrefs.isShowHintEnabled(context));
        // Levels are the board sizes: 3 easy, 4 medium, 5 hard.
        switch (SettingsPrefs.getDifficultyLevel(context)) {
            case 4:
                levelGroup.check(R.id.settings_medium_radio);
                break;
            case 5:
                levelGroup.check(R.id.settings_hard_radio);
                break;
            // Any stored level other than 4 or 5, 3 included, shows as easy, so an unexpected
            // value still selects one radio button.
            default:
                levelGroup.check(R.id.settings_easy_radio);
                break;
        }
    }

    /**
     * A switch's isChecked here is its state after the tap has toggled it. Each radio button
     * stores its board size, so easy writes 3 and hard 5, the values showSettings maps back to
     * buttons.
     */
    public void viewClickHandler(View view) {
        switch (view.getId()) {
            case R.id.settings_sound_switch:
                SettingsPrefs.setSoundEnabled(context, soundSwitch.isChecked());
                break;
            case R.id.settings_vibration_switch:
                SettingsPrefs.setVibrateEnabled(context, vibrationSwitch.isChecked());
                break;
            case R.id.settings_hint_switch:
                SettingsPrefs.setShowHintEnabled(context, hintSwitch.isChecked());
                break;
            case R.id.settings_easy_radio:
                SettingsPrefs.setDifficultyLevel(context, 3);
                break;
            case R.id.settings_medium_radio:
                SettingsPrefs.setDifficultyLevel(context, 4);
                break;
            case R.id.settings_hard_radio:
                SettingsPrefs.setDifficultyLevel(context, 5);
                break;
            // Any other view id changes nothing.
            default:
                break;
        }
    }
}
