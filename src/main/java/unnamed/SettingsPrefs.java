/*
 * Reads and writes puzzle settings as single keys in one private SharedPreferences file named by
 * PREF_NAME. Each call opens that file again, and setters save with commit, which writes before
 * returning. Getters fall back to defaults when a key is absent: vibrate and sound on, hints off,
 * ads not removed, photo position 0, empty location 0, difficulty 3.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings saved in Shared Preferences
 * 
 */

public class SettingsPrefs {
	/**
	 * Every method here uses this file name, so all keys share one store.
	 */
	public static final String PREF_NAME = "setting_puzzle_pref";

	public static boolean isAdsRemoved(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Gives false until some other code stores ads_removed as true.
		return pref.getBoolean("ads_removed", false);
	}

	public static void setVibrateEnabled(Context context, Boolean isVibrate) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// isVibrate must not be null: putBoolean takes a primitive, and unboxing null throws.
		editor.putBoolean("vibrate_status", isVibrate);
		// commit blocks until written, so a following isVibrateEnabled sees the new value.
		editor.commit();
	}

	public static boolean isVibrateEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Vibration counts as on until the user turns it off.
		return pref.getBoolean("vibrate_status", true);
	}

	public static void setPhotoPosition(Context context, int position) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("photo_position", position);
		editor.commit();
	}

	public static int getPhotoPosition(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);

		// Gives 0 when no position has been saved.
		return pref.getInt("photo_position", 0);
	}



	public static void setEmptyLocation(Context context, int emptyLocation) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("empty_location", emptyLocation);
		editor.commit();
	}

	public static int getEmptyLocation(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);

		// Gives 0 when no empty location has been saved.
		return pref.getInt("empty_location", 0);
	}

	public static void setDifficultyLevel(Context context, int size) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The size argument is stored under the difficulty_level key.
		editor.putInt("difficulty_level", size);
		editor.commit();
	}

	/*
	 * get difficulty level
	 */
	public static int getDifficultyLevel(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Gives 3 until setDifficultyLevel saves a value.
		return pref.getInt("difficulty_level", 3);
	}

	public static void setSoundEnabled(Context context, Boolean isSound) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// isSound must not be null, because it is unboxed for putBoolean.
		editor.putBoolean("sound_enable_disable", isSound);
		editor.commit();
	}

	public static boolean isSoundEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Sound counts as on until the user turns it off.
		return pref.getBoolean("sound_enable_disable", true);
	}

	public static void setShowHintEnabled(Context context, Boolean isShowHint) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// isShowHint must not be null, because it is unboxed for putBoolean.
		editor.putBoolean("showhint_enable_disable", isShowHint);
		editor.commit();
	}

	public static boolean isShowHintEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Unlike sound and vibration, hints count as off by default.
		return pref.getBoolean("showhint_enable_disable", false);
	}
}
