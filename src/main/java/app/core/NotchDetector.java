package app.core;

/**
 * Whether the screen has a display cutout; sent with the version and service queries.
 */
public final class NotchDetector {
    public static boolean hasNotch = false;
}
