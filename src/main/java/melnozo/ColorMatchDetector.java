package melnozo;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;
import androidx.appcompat.widget.AppHelpers;
import imaging.ColorMath;
import com.ixvivel.game.util.AppUtils;

/**
 * Variant whose yellow band is hue [50, 60), with the saturation floor supplied by the caller. Its
 * binarizeCenter looks for exact marker colours instead of testing the centre.
 */
public final class ColorMatchDetector implements RegionDetector {

    public boolean debug = false;

    @Override
    public final int getMode() {
        return 1;
    }

    @Override
    public final float getMinScore() {
        return 0.25f;
    }

    @Override
    public final float getMargin() {
        return 0.25f;
    }

    @Override
    public final float getOffset() {
        return 0.95f;
    }

    @Override
    public final float getRatioLimit() {
        return 0.965f;
    }

    @Override
    public final Rect findSightRegion(int[] grayscale, final int fullWidth, final int fullHeight, final float threshold, boolean validateRatio) {
        final Rect sight = new Rect(fullWidth, fullHeight, -1, -1);
        int yellowCount = 0;
        // Basic search
        float[] hsv = new float[3];
        for (int y = 0; y < fullHeight; y++) {
            StringBuilder sb = new StringBuilder();
            for (int x = 0; x < fullWidth; x++) {
                int idx = y * fullWidth + x;
                int color = grayscale[idx];
                ColorMath.colorToHsv(color, hsv);
                if (debug) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(AppHelpers.formatHsvPixel(x, hsv));
                }
                // There is no brightness test here, unlike HueRangeDetector. threshold is the
                // minimum saturation, not a luminance.
                if (hsv[0] < 50 || hsv[0] >= 60) {
                    continue;
                }
                if (hsv[1] < threshold) {
                    continue;
                }
                yellowCount++;
                if (x < sight.left) {
                    sight.left = x;
                }
                if (x > sight.right) {
                    sight.right = x;
                }
                if (y < sight.top) {
                    sight.top = y;
                }
                if (y > sight.bottom) {
                    sight.bottom = y;
                }
            }
            if (debug) {
                // Log scan pixels
                AppUtils.writeLog("sight", sb.toString(), y > 0);
            }
        }
        float ratio = (float) yellowCount / (fullWidth * fullHeight);
        if (debug) {
            AppUtils.writeLog("sight", "sight ratio: " + ratio, true);
        } else {
            AppHelpers.logValue("sight ratio: ", ratio);
        }
        // The non-validated upper bound is 10% here, much tighter than the 50% used by
        // findFigureRegion.
        if (validateRatio) {
            return ratio > 0.005f && ratio < 0.05f ? sight : null;
        } else {
            return (ratio > 0.01f && ratio < 0.1f) ? sight : null;
        }
    }

    @Override
    public final Rect findRegionFast(int[] grayscale, int fullWidth, int fullHeight, float threshold, boolean validateRatio) {
        return null;
    }

    @Override
    public final void markRegion(int[] grayscale, final int fullWidth, final int fullHeight, Rect box, final float threshold) {
        for (int y = box.top; y < box.bottom && y < fullHeight; y++) {
            for (int x = box.left; x < box.right && x < fullWidth; x++) {
                int idx = y * fullWidth + x;
                int color = grayscale[idx];
                final int alpha = Color.alpha(color);
                if (alpha == 0) {
                    grayscale[idx] = Color.TRANSPARENT;
                } else {
                    final float luminance = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Color.luminance(color) : (float) ColorMath.luminance(color);
                    if (luminance > threshold) {
                        grayscale[idx] = Color.WHITE;
                    } else {
                        grayscale[idx] = Color.BLACK;
                    }
                }
            }
        }
    }

    @Override
    public final Rect findFigureRegion(int[] grayscale, final int fullWidth, final int fullHeight, final float threshold, int id, boolean validateRatio) {
        final Rect sight = new Rect(fullWidth, fullHeight, -1, -1);
        int yellowCount = 0;
        float[] hsv = new float[3];
        for (int y = 0; y < fullHeight; y++) {
            StringBuilder sb = new StringBuilder();
            for (int x = 0; x < fullWidth; x++) {
                int idx = y * fullWidth + x;
                int color = grayscale[idx];
                ColorMath.colorToHsv(color, hsv);
                if (debug) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(AppHelpers.formatHsvPixel(x, hsv));
                }
                if (hsv[0] < 50 || hsv[0] >= 60) {
                    continue;
                }
                if (hsv[1] < threshold) {
                    continue;
                }
                yellowCount++;
                if (x < sight.left) {
                    sight.left = x;
                }
                if (x > sight.right) {
                    sight.right = x;
                }
                if (y < sight.top) {
                    sight.top = y;
                }
                if (y > sight.bottom) {
                    sight.bottom = y;
                }
            }
            if (debug) {
                // Log scan pixels
                AppUtils.writeLog(AppHelpers.concat("figure", id), sb.toString(), y > 0);
            }
        }
        float ratio = (float) yellowCount / (fullWidth * fullHeight);
        if (debug) {
            AppUtils.writeLog(AppHelpers.concat("figure", id), "figure ratio: " + ratio, true);
        } else {
            AppHelpers.logValue("figure ratio: ", ratio);
        }
        if (validateRatio) {
            return ratio > 0.005f && ratio < 0.25f ? sight : null;
        } else {
            return (ratio > 0.01f && ratio < 0.5f) ? sight : null;
        }
    }

    @Override
    public final Rect binarizeCenter(int[] colors, final int fullWidth, final int fullHeight, final Size searchSize, final int[][] markerColor) {
        int markerWidth = searchSize.getWidth();
        int markerHeight = searchSize.getHeight();
        Point p = new Point();
        boolean found = false;
        int nearest = Integer.MAX_VALUE;
        // The loops stop markerHeight/markerWidth short of the edges, so the returned rect always
        // fits inside the frame.
        for (int y = 0; y < fullHeight - markerHeight; y++) {
            for (int x = 0; x < fullWidth - markerWidth; x++) {
                int idx = y * fullWidth + x;
                int color = colors[idx];
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // A non-empty markerColor replaces the built-in golden list entirely. Each entry
                // must hold at least three values, read as r, g, b.
                if (markerColor != null && markerColor.length > 0) {
                    boolean colorFound = false;
                    for (int[] c : markerColor) {
                        if (r == c[0] && g == c[1] && b == c[2]) {
                            colorFound = true;
                            break;
                        }
                    }
                    if (colorFound) {
                        int dist = x * x + y * y;
                        if (dist < nearest) {
                            found = true;
                            nearest = dist;
                            p.x = x;
                            p.y = y;
                        }
                    }
                } else if (r == 255 && g >= 221 && g <= 223 && b == 0) {
                    // Golden
                    int dist = x * x + y * y;
                    if (dist < nearest) {
                        found = true;
                        nearest = dist;
                        p.x = x;
                        p.y = y;
                    }
                } else if (r == 239 && g == 209 && b == 0) {
                    // Golden
                    int dist = x * x + y * y;
                    if (dist < nearest) {
                        found = true;
                        nearest = dist;
                        p.x = x;
                        p.y = y;
                    }
                } else if (r == 255 && g == 216 && b == 0) {
                    // Golden
                    int dist = x * x + y * y;
                    if (dist < nearest) {
                        found = true;
                        nearest = dist;
                        p.x = x;
                        p.y = y;
                    }
                } else if (r == 254 && g == 223 && b <= 1) {
                    // Golden
                    int dist = x * x + y * y;
                    if (dist < nearest) {
                        found = true;
                        nearest = dist;
                        p.x = x;
                        p.y = y;
                    }
                } else if (r == 249 && g == 224 && b == 75) {
                    // Golden
                    int dist = x * x + y * y;
                    if (dist < nearest) {
                        found = true;
                        nearest = dist;
                        p.x = x;
                        p.y = y;
                    }
                } else if (r == 244 && g == 223 && b == 101) {
                    // Golden
                    int dist = x * x + y * y;
                    if (dist < nearest) {
                        found = true;
                        nearest = dist;
                        p.x = x;
                        p.y = y;
                    }
                }
            }
        }
        if (found) {
            // Validate center area
            RegionDetector.HueReference hr = new RegionDetector.HueReference(colors[p.y * fullWidth + p.x]);
            double hueMatch = 0;
            for (int y = p.y; y < fullHeight; y++) {
                for (int x = p.x; x < fullWidth; x++) {
                    int idx = y * fullWidth + x;
                    int color = colors[idx];
                    double d = hr.hueDistance(color);
                    if (d > 0.005f) {
                        break;
                    } else {
                        hueMatch++;
                    }
                }
            }
            // The divisor is the marker area, not the scanned area. A 40x40 marker (1600 pixels)
            // needs a hueMatch above 0.8, which means at least one matching pixel.
            double whiteRatio = hueMatch / (markerWidth * markerHeight);
            AppUtils.logLong(hueMatch + "=>[" + whiteRatio + "]");
            if (whiteRatio > 0.0005) {
                return new Rect(p.x, p.y, p.x + markerWidth, p.y + markerHeight);
            }
        }
        return null;
    }

    @Override
    public final boolean checkRect(int[] grayscale, final int fullWidth, final int fullHeight, final Rect rect) {
        int yellowCount = 0;
        float[] hsv = new float[3];
        for (int y = rect.top; y < rect.bottom && y < fullHeight; y++) {
            for (int x = rect.left; x < rect.right && x < fullWidth; x++) {
                final int idx = y * fullWidth + x;
                int color = grayscale[idx];
                final int alpha = Color.alpha(color);
                if (alpha == 0) {
                    grayscale[idx] = Color.TRANSPARENT;
                } else {
                    final float luminance = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Color.luminance(color) : (float) ColorMath.luminance(color);
                    if (luminance > 0.25f) {
                        grayscale[idx] = Color.WHITE;
                    } else {
                        grayscale[idx] = Color.BLACK;
                    }
                }
                ColorMath.colorToHsv(color, hsv);
                if (hsv[0] > 15f && hsv[0] < 16f) {
                    if (hsv[1] > 0.95f) {
                        yellowCount++;
                    }
                }
            }
        }
        float ratio = (float) yellowCount / (rect.width() * rect.height());
        AppHelpers.logValue("no bullet ratio: ", ratio);
        // Over 5% of the rect must match. A rect that matches completely, or has zero area (NaN),
        // returns false.
        return ratio > 0.05f && ratio < 1.0f;
    }

    @Override
    public final void setDebug(boolean debug) {
        this.debug = debug;
    }
}
