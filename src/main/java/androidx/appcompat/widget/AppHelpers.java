package androidx.appcompat.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.minenex.OverlayManager;

import com.google.gson.Gson;
import com.ixvivel.game.util.Device;

import debug.Log2;

import java.util.Iterator;

/**
 * The app's own short helpers that its callers reach under this name: each static method is one
 * code sequence shared by many call sites.
 */
public final class AppHelpers {

    /** Overlay dialogs are shown from an overlay view, so their window needs the overlay type. */
    public static void setOverlayWindowType(Window window) {
        window.setType(OverlayManager.getWindowType());
    }

    /** Shows value / scale, e.g. 1500 and 1000 give "1.5". */
    public static void setScaledText(int value, float scale, TextView textView) {
        textView.setText(String.valueOf(value / scale));
    }

    public static void setTextColorRes(Context context, int colorId, TextView textView) {
        textView.setTextColor(context.getResources().getColor(colorId));
    }

    public static void setBackgroundRes(Context context, int drawableId, View view) {
        view.setBackground(context.getDrawable(drawableId));
    }

    public static boolean isString(Context context, int stringId, String text) {
        return context.getString(stringId).equals(text);
    }

    /** One pixel of a detector's debug dump: "x:h,s,v". */
    public static String formatHsvPixel(int x, float[] hsv) {
        StringBuilder builder = new StringBuilder().append(x).append(':');
        for (int i = 0; i < hsv.length; i++) {
            builder.append(i > 0 ? "," : "").append(hsv[i]);
        }
        return builder.toString();
    }

    public static void logValue(String label, float value) {
        Log2.logValue(label, value);
    }

    public static String concat(String text, int number) {
        return text + number;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static String appendBoth(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** The device states of the given state; with skipMice set, mice are left out. */
    public static Iterator devicesByState(int state, boolean skipMice) {
        return Device.getInstance().getDevicesByState(state, skipMice).iterator();
    }

    /** JSON text to an array of the given class, e.g. int[].class and "[1,2]". */
    public static <T> T fromJson(Class<T> type, String json) {
        return new Gson().fromJson(json, type);
    }

    /** Files the filled row under its key and starts the next row. */
    public static SparseArray<Float> putRow(SparseArray<SparseArray<Float>> table, int key, SparseArray<Float> row) {
        table.put(key, row);
        return new SparseArray<Float>();
    }
}
