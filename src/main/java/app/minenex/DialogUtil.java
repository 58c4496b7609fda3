package app.minenex;

import android.app.Dialog;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.List;

/**
 * Short helpers shared by the overlay views: dialogs, preference flags, split lists and
 * StringBuilders started with a prefix.
 */
public final class DialogUtil {

    public static void show(Dialog dialog) {
        dialog.show();
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(SharedPreferences preferences, String key, boolean value) {
        putBoolean(preferences, key, value);
    }

    public static void saveFlag(SharedPreferences preferences, String key, boolean value) {
        putBoolean(preferences, key, value);
    }

    /** Adds the parts of text split by regex to parts and returns the new size of parts. */
    public static int splitInto(String text, String regex, int limit, List<String> parts) {
        Collections.addAll(parts, text.split(regex, limit));
        return parts.size();
    }

    public static StringBuilder create(String prefix) {
        return new StringBuilder().append(prefix);
    }

    public static StringBuilder startBuilder(String prefix) {
        return create(prefix);
    }

    public static StringBuilder buildPrefix(String prefix) {
        return create(prefix);
    }

    public static StringBuilder filePrefix(String prefix) {
        return create(prefix);
    }

    public static StringBuilder fileNameBuilder(String prefix) {
        return create(prefix);
    }
}
