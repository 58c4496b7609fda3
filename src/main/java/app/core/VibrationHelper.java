package app.core;

import android.os.Vibrator;

public final class VibrationHelper {
    public static VibrationHelper instance;

    public Vibrator vibrator;

    public static VibrationHelper getInstance() {
        if (instance == null) {
            instance = new VibrationHelper();
        }
        return instance;
    }

    /** A short buzz that confirms a tap on an overlay. */
    public void vibrateDefault() {
        if (vibrator != null) {
            vibrator.vibrate(10);
        }
    }
}
