package text;

import android.app.Dialog;
import android.content.SharedPreferences;

/**
 * Short helpers shared by many call sites: StringBuilders started with a text, a preference flag
 * and showing a built dialog.
 */
public final class TextBuilder {

    public static StringBuilder of(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder begin(String text) {
        return of(text);
    }

    public static StringBuilder startBuilder(String text) {
        return of(text);
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }
}
