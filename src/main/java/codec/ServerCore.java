/*
 * Exposes constant flags set once when the class loads: two fixed true flags and whether the
 * device runs API 28 or later.
 */
package codec;

import android.os.Build;

public final class ServerCore {

    public static final boolean featureOne;
    public static final boolean featureTwo;
    public static final boolean isApi28Plus;

    static {
        featureOne = true;
        featureTwo = true;
        isApi28Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
