package common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Short helpers on device names and addresses, and the image cache folder.
 */
public final class DeviceLabelFormatter {

    /** Addresses of devices reached through the USB relay start with this label. */
    public static final String RELAY_PREFIX = "RELAY:";

    public static boolean hasLabelPrefix(String address) {
        return address != null && address.startsWith(RELAY_PREFIX);
    }

    /** A MAC address "AA:BB:CC:DD:EE:FF", either case. */
    public static boolean isValidAddress(String address) {
        return address != null && address.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
    }

    /** A device that still names itself and has a MAC address. */
    public static boolean matchesDevice(String name, String address) {
        return !TextUtils.isEmpty(name) && isValidAddress(address);
    }

    public static boolean isCoolerName(String name, String model) {
        String text = name != null ? name : model;
        return text != null && text.toLowerCase(Locale.ROOT).contains("cooler");
    }

    /**
     * The model name of a device that reports name: the longest of the known names
     * ("A|B|alias|...") that name equals or starts with, e.g. "X1-3F2A" with "X1|X2" gives "X1";
     * a name matching none is kept, and a device without a name goes by its address.
     */
    public static String formatLabel(String name, String address, String knownNames) {
        if (TextUtils.isEmpty(name)) {
            return address;
        }
        String best = null;
        if (knownNames != null) {
            for (String known : knownNames.split("\\|")) {
                if (!known.isEmpty() && name.startsWith(known) && (best == null || known.length() > best.length())) {
                    best = known;
                }
            }
        }
        return best != null ? best : name;
    }

    public static String format(String name, String address, String knownNames) {
        return formatLabel(name, address, knownNames);
    }

    /**
     * The app's cache folder: on the external storage when preferExternal and it is mounted and
     * usable, else the internal one, else /data/data/PACKAGE/cache.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File dir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            dir = new File("/data/data/" + context.getPackageName() + "/cache/");
        }
        return dir;
    }
}
