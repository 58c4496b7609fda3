package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Short helpers shared by the overlay views: distances, preference writes, button texts, option
 * lists and split lists.
 */
public final class MathUtil {

    /** (a - b) * c + d: with c = a - b and d = dx * dx, the squared distance of a drag. */
    public static float mulAdd(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }

    public static void putInt(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void setText(Context context, int stringId, TextView textView) {
        textView.setText(context.getString(stringId));
    }

    public static void setTextRes(Context context, int stringId, TextView textView) {
        setText(context, stringId, textView);
    }

    public static void setTextResource(Context context, int stringId, TextView textView) {
        setText(context, stringId, textView);
    }

    public static void setTextById(Context context, int stringId, TextView textView) {
        setText(context, stringId, textView);
    }

    /** Adds one option: its label at the end of labels and its key at the same index of keys. */
    public static void addOption(Resources resources, int stringId, List labels, List keys, String key) {
        labels.add(resources.getString(stringId));
        keys.add(key);
    }

    /** Adds the parts of text split by regex to parts and returns the new size of parts. */
    public static int splitInto(String text, String regex, int limit, List<String> parts) {
        Collections.addAll(parts, text.split(regex, limit));
        return parts.size();
    }
}
