package debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ixvivel.game.util.AppUtils;

/**
 * Short helpers shared by many call sites: debug log lines, preference writes, texts and URL
 * pieces.
 */
public final class Log2 {

    public static void logValue(String label, float value) {
        AppUtils.logLong(label + value);
    }

    public static void logFloat(String label, float value) {
        logValue(label, value);
    }

    public static void putInt(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void setText(Context context, int stringId, TextView textView) {
        textView.setText(context.getString(stringId));
    }

    public static String appendParam(String query, String name, String value) {
        return query + name + value;
    }

    public static StringBuilder buildUrl(String base, String query, String name) {
        return new StringBuilder().append(base).append(query).append(name);
    }

    public static StringBuilder newBuilder(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }
}
