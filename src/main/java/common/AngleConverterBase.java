package common;

import android.graphics.PointF;
import android.util.Log;

import com.ixvivel.game.R;

/**
 * Base of the angle/radius projections (MapProjection), and the short helpers its other callers
 * reach under this name: log lines, a connection state's name and ProgressButton's attributes.
 */
public abstract class AngleConverterBase {

    private static final String TAG = "RawmLog";

    /** ProgressButton's attributes, in the order it reads them by index. */
    public static final int[] PROGRESS_BUTTON_ATTRS = R.styleable.ProgressButton;

    public abstract float mapAngle(float sector, float angleOffset);

    public abstract PointF gridToPoint(int x, int y);

    public abstract float mapRadius(float angle, float radius, float sector, int distanceScale);

    /** angle + offset turned into [0, 360): 350 + 20 gives 10, -30 + 0 gives 330. */
    public float normalizeAngle(float angle, float offset) {
        float result = (angle + offset) % 360f;
        return result < 0 ? result + 360f : result;
    }

    /** 0 not connected, 1 connecting, 2 connected. */
    public static String deviceName(int state) {
        switch (state) {
            case 0:
                return "disconnected";
            case 1:
                return "connecting";
            case 2:
                return "connected";
            default:
                return "state " + state;
        }
    }

    /** A log line at the given android.util.Log priority, with the stack trace of error if any. */
    public static void log(int priority, Throwable error, String message) {
        Log.println(priority, TAG, error == null ? message : message + "\n" + Log.getStackTraceString(error));
    }

    public static void info(String message) {
        log(Log.INFO, null, message);
    }

    public static void error(String message) {
        log(Log.ERROR, null, message);
    }

    public static void logError(Throwable error) {
        log(Log.ERROR, error, String.valueOf(error));
    }
}
