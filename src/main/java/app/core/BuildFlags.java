/*
 * Computes two flags once, at class load: whether the current version name ends in ".dev" or
 * ".try", and whether the device brand is anything other than HONOR, ignoring case.
 */
package app.core;

import android.os.Build;

import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Version;

public final class BuildFlags {
    public static final boolean isDev;

    public static final boolean isNotHonor;

    static {
        // read only, the value does not take part in isDev
        boolean debugEnabled = AppUtils.debugEnabled;
        isDev = Version.getInstance().currentInfo.name.endsWith(".dev") || Version.getInstance().currentInfo.name.endsWith(".try");
        // Calling equalsIgnoreCase on the constant tolerates a null brand, which yields true.
        isNotHonor = !("HONOR".equalsIgnoreCase(Build.BRAND));
    }
}
