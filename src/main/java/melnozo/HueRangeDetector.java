package melnozo;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;
import androidx.appcompat.widget.AppHelpers;
import imaging.ColorMath;
import com.ixvivel.game.util.AppUtils;

/**
 * Finds pixels in a fixed yellow HSV band. Each scan also returns the bounding box of the matches,
 * but only when the match ratio lies inside a window.
 */
public final class HueRangeDetector implements RegionDetector {

    public boolean debug = false;

    @Override
    public final int getMode() {
        return 1;
    }

    @Override
    public final float getMinScore() {
        return 0.35f;
    }

    @Override
    public final float getMargin() {
        return 0.9f;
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
        // The box starts inverted (left=width, right=-1) so the first match pulls it inward. If
        // nothing matches, the ratio is 0 and null is returned, so the inverted box is never
        // handed out.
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
                // Hue band is [40, 50), saturation [0.4, 0.7) and value at least 0.5. A pixel must
                // pass all three tests to count.
                if (hsv[0] < 40.0f || hsv[0]>=50.0f) {
                    continue;
                }
                if (hsv[1] < 0.4f || hsv[1] >= 0.70f) {
                    continue;
                }
                if (hsv[2] < 0.5f) {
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
            // The last argument is false only for row 0, so each scan's log starts from its first
            // row.
            if (debug) {
                // Log scan pixels
                AppUtils.writeLog("sight", sb.toString(), y > 0);
            }
        }
        // A zero-sized frame gives 0/0 = NaN, which fails both comparisons below, so the result is
        // null.
        float ratio = (float) yellowCount / (fullWidth * fullHeight);
        if (debug) {
            AppUtils.writeLog("sight", "sight ratio: " + ratio, true);
        } else {
            AppHelpers.logValue("sight ratio: ", ratio);
        }
        // In a 1920x1080 frame (2,073,600 pixels), validated mode needs between 10,368 and 103,680
        // matches, which is 0.5% to 5%.
        if (validateRatio) {
            return ratio > 0.005f && ratio < 0.05f ? sight : null;
        } else {
            return (ratio > 0.01f && ratio < 0.5f) ? sight : null;
        }
    }

    /**
     * Color.luminance exists only from API 24 (N), so older devices fall back to ColorMath.
     */
    public final float getLuminance(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Color.luminance(color);
        } else {
            return (float) ColorMath.luminance(color);
        }
    }

    @Override
    public final void markRegion(int[] grayscale, final int fullWidth, final int fullHeight, Rect box, final float threshold) {
        for (int y = box.top; y < box.bottom && y < fullHeight; y++) {
            StringBuilder sb = new StringBuilder();
            for (int x = box.left; x < box.right && x < fullWidth; x++) {
                int idx = y * fullWidth + x;
                int color = grayscale[idx];
                float lumi = getLuminance(color);
                if (Color.alpha(color) == 0) {
                    grayscale[idx] = Color.TRANSPARENT;
                } else if (lumi > threshold) {
                    grayscale[idx] = Color.WHITE;
                } else {
                    grayscale[idx] = Color.BLACK;
                }
                if (debug) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(AppHelpers.formatHsvPixel(x, new float[]{lumi}));
                }
            }
            if (debug) {
                AppUtils.writeLog("switcher", sb.toString(), y > 0);
            }
        }
    }

    /**
     * Same yellow band as findSightRegion, but the validated upper bound is 25% instead of 5%. The
     * id only picks the debug log name.
     */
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
                if (hsv[0] < 40.0f || hsv[0]>=50.0f) {
                    continue;
                }
                if (hsv[1] < 0.4f || hsv[1] >= 0.70f) {
                    continue;
                }
                if (hsv[2] < 0.5f) {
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
        Rect region = new Rect(
                (fullWidth / 2) - (searchSize.getWidth() / 2),
                (fullHeight / 2) - (searchSize.getHeight() / 2),
                (fullWidth / 2) - (searchSize.getWidth() / 2) + searchSize.getWidth(),
                (fullHeight / 2) - (searchSize.getHeight() / 2) + searchSize.getHeight()
        );
        // Validate center area
        int centerWhite = 0;
        for (int y = region.top; y < region.bottom && y < fullHeight; y++) {
            for (int x = region.left; x < region.right && x < fullWidth; x++) {
                int idx = y * fullWidth + x;
                int color = colors[idx];
                if (getLuminance(color) > 0.8f) {
                    centerWhite++;
                }
            }
        }
        // The divisor is the unclipped window area. With 100x100 the window is returned only when
        // more than 200 pixels have luminance above 0.8.
        float whiteRatio = centerWhite / (float) (region.width() * region.height());
        if (whiteRatio > 0.02f) {
            return region;
        } else {
            return null;
        }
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
                    final float luminance = getLuminance(color);
                    if (luminance > 0.25f) {
                        grayscale[idx] = Color.WHITE;
                    } else {
                        grayscale[idx] = Color.BLACK;
                    }
                }
                // The hue test uses the local copy taken before the overwrite, so the binarized
                // value written above does not affect the count.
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
        // The ratio must be over 5% and below 100%. A rect made entirely of the hue is rejected,
        // and a zero-area rect gives NaN and returns false.
        return ratio > 0.05f && ratio < 1.0f;
    }

    @Override
    public final Rect findRegionFast(int[] grayscale, int fullWidth, int fullHeight, float threshold, boolean validateRatio) {
        return null;
    }

    @Override
    public final void setDebug(boolean debug) {
        this.debug = debug;
    }
}
