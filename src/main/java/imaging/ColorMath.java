package imaging;

/**
 * Colour conversions of the detectors, written out so that they give the same values on every
 * API level.
 */
public final class ColorMath {

    /**
     * ARGB to hue in [0, 360), saturation and value in [0, 1], as Color.colorToHSV gives them.
     * Grey has hue 0 and saturation 0.
     */
    public static void colorToHsv(int color, float[] hsv) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float h = 0;
        if (delta > 0) {
            if (r == max) {
                h = (g - b) / delta;
            } else if (g == max) {
                h = 2 + (b - r) / delta;
            } else {
                h = 4 + (r - g) / delta;
            }
            h *= 60;
            if (h < 0) {
                h += 360;
            }
        }
        hsv[0] = h;
        hsv[1] = max == 0 ? 0 : delta / max;
        hsv[2] = max / 255f;
    }

    /** Relative luminance of an sRGB colour in [0, 1], as Color.luminance (API 24) gives it. */
    public static double luminance(int color) {
        return 0.2126 * linear((color >> 16) & 0xff) + 0.7152 * linear((color >> 8) & 0xff)
                + 0.0722 * linear(color & 0xff);
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
