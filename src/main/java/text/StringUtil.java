package text;

import android.content.SharedPreferences;

/**
 * Short helpers shared by the device screens: preference flags and StringBuilders started with a
 * text.
 */
public final class StringUtil {

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(SharedPreferences preferences, String key, boolean value) {
        putBoolean(preferences, key, value);
    }

    public static StringBuilder create(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder startWith(String text) {
        return create(text);
    }
}
