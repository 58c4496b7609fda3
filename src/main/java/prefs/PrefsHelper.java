package prefs;

import android.content.SharedPreferences;

/**
 * One preference value written and applied.
 */
public final class PrefsHelper {

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void put(SharedPreferences preferences, String key, boolean value) {
        putBoolean(preferences, key, value);
    }

    public static void put(SharedPreferences preferences, String key, int value) {
        putInt(preferences, key, value);
    }
}
