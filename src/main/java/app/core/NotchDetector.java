package app.core;

/**
 * Whether the screen has a cutout (notch). The service URLs send it as "cutout" (ServerUrls,
 * Version) so the service can pick layouts made for such screens; false until a window reports a
 * cutout.
 */
public final class NotchDetector {
    public static boolean hasNotch = false;
}
