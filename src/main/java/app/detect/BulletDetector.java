/*
 * Finds coloured and bright areas in a row-major ARGB pixel array, where pixel (x, y) sits at
 * index width * y + x. The figure and sight searches scan the whole image with one HSV colour test
 * (hue 40 to 50, saturation 0.4 to 0.7, value at least 0.5). They return the bounding box of
 * matching pixels only when the matched share of the image falls inside a window. binarizeCenter
 * only counts bright pixels in a centred box, while markRegion and checkRect overwrite the pixels
 * in their rectangle with white, black or 0. The debug flag switches the scans to per-row text
 * dumps.
 */
package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;

import androidx.appcompat.widget.AppHelpers;
import com.ixvivel.game.util.AppUtils;
import debug.Log2;
import imaging.ColorMath;

public final class BulletDetector implements Detector {

    /**
     * When true, each scan builds one text line per row of formatted pixel values and writes it
     * with AppUtils.writeLog. When false, the figure and sight searches report only their final
     * ratio through Log2.
     */
    public boolean debug = false;
    /**
     * Fixed tuning constants returned to callers through Detector; no method in this class reads
     * them.
     */
    @Override
    public final float getOffset() {
        return 0.95F;
    }
    @Override
    public final float getMargin() {
        return 0.9F;
    }
    @Override
    public final float getRatioLimit() {
        return 0.965F;
    }
    @Override
    public final float getMinScore() {
        return 0.35F;
    }

    @Override
    public final int getMode() {
        return 1;
    }

    @Override
    public final void setDebug(boolean enable) {
        debug = enable;
    }

    /**
     * Returns luminance in the 0 to 1 range. API 24 and later use the platform Color.luminance,
     * and older versions fall back to ColorMath.
     */
    public final float getLuminance(int color) {
        return Build.VERSION.SDK_INT >= 24 ? Color.luminance(color) : (float) ColorMath.luminance(color);
    }

    @Override
    public final Rect findRegionFast(int[] pixels, int width, int height, float threshold, boolean bull) {
        return null;
    }

    @Override
    public final Rect findFigureRegion(int[] pixels, int width, int height, float threshold, int index, boolean strict) {
        // One HSV buffer is reused for every pixel, and colorToHsv overwrites it each time.
        final float[] hsv = new float[3];
        float figureRatio = 0;
        // Starts inverted, with left and top at the far edge and right and bottom at -1, so the
        // first matching pixel pulls each edge inward.
        final Rect figureRect = new Rect(width, height, -1, -1);
        for (int y = 0; y < height; ++y) {
            StringBuilder sb = null;
            if (debug) sb = new StringBuilder();
            for (int x = 0; x < width; ++x) {
                ColorMath.colorToHsv(pixels[width * y + x], hsv);
                if (debug) {
                    if (sb.length() > 0) sb.append("|");
                    sb.append(AppHelpers.formatHsvPixel(x, hsv));
                }
                // count pixels in the figure colour range and grow the bounding box around them
                if (hsv[0] >= 40 && hsv[0] < 50 && hsv[1] >= 0.4F && hsv[1] < 0.7F && hsv[2] >= 0.5F) {
                    ++figureRatio;
                    if (x < figureRect.left) figureRect.left = x;
                    if (x > figureRect.right) figureRect.right = x;
                    if (y < figureRect.top) figureRect.top = y;
                    else if (y > figureRect.bottom) figureRect.bottom = y;
                }
            }
            // The third argument is false only for row 0, so the first row is written differently
            // from the rows after it.
            if (debug) AppUtils.writeLog(AppHelpers.concat("figure", index), sb.toString(), y > 0);
        }
        // The count is a float, so an empty image gives 0/0 = NaN, every comparison below fails,
        // and null is returned.
        figureRatio = figureRatio / (width * height);
        if (debug) {
            AppUtils.writeLog(AppHelpers.concat("figure", index), "figure ratio: " + figureRatio, true);
        } else Log2.logValue("figure ratio: ", figureRatio);
        // For example, 80 matches in a 100x100 image give a ratio of 0.008. Strict mode accepts
        // that, since it lies between 0.005 and 0.25. Non-strict mode needs more than 0.01 and
        // returns null.
        return strict ? ((figureRatio > 0.005F && figureRatio < 0.25F) ? figureRect : null) : ((figureRatio > 0.01F && figureRatio < 0.5F) ? figureRect : null);
    }

    @Override
    public final Rect findSightRegion(int[] pixels, int width, int height, float threshold, boolean strict) {
        final float[] hsv = new float[3];
        float sightRatio = 0;
        final Rect sightRect = new Rect(width, height, -1, -1);
        for (int y = 0; y < height; ++y) {
            StringBuilder sb = null;
            if (debug) sb = new StringBuilder();
            for (int x = 0; x < width; ++x) {
                ColorMath.colorToHsv(pixels[width * y + x], hsv);
                if (debug) {
                    if (sb.length() > 0) sb.append("|");
                    sb.append(AppHelpers.formatHsvPixel(x, hsv));
                }
                // Same colour test as the figure search, so both searches mark the same pixels;
                // they differ in log name and strict upper bound.
                if (hsv[0] >= 40 && hsv[0] < 50 && hsv[1] >= 0.4F && hsv[1] < 0.7F && hsv[2] >= 0.5F) {
                    ++sightRatio;
                    if (x < sightRect.left) sightRect.left = x;
                    if (x > sightRect.right) sightRect.right = x;
                    if (y < sightRect.top) sightRect.top = y;
                    else if (y > sightRect.bottom) sightRect.bottom = y;
                }
            }
            if (debug) AppUtils.writeLog("sight", sb.toString(), y > 0);
        }
        sightRatio = sightRatio / (width * height);
        if (debug) {
            AppUtils.writeLog("sight", "sight ratio: " + sightRatio, true);
        } else Log2.logValue("sight ratio: ", sightRatio);
        // Strict mode caps the sight share at 0.05, far tighter than the figure's 0.25; non-strict
        // uses the same 0.01 to 0.5 window.
        return strict ? ((sightRatio > 0.005F && sightRatio < 0.05F) ? sightRect : null) : ((sightRatio > 0.01F && sightRatio < 0.5F) ? sightRect : null);
    }

    @Override
    public final Rect binarizeCenter(int[] pixels, int width, int height, Size size, int[][] grid) {
        // Centres a box of the given size. For example, width 200 and size width 50 give left 75
        // and right 125.
        int left = width / 2 - size.getWidth() / 2, top = height / 2 - size.getHeight() / 2;
        final Rect rect = new Rect(left, top, width / 2 - size.getWidth() / 2 + size.getWidth(), height / 2 - size.getHeight() / 2 + size.getHeight());
        float ratio = 0;
        for (int y = rect.top; y < rect.bottom; ++y) {
            if (y < height) {
                for (int x = rect.left; x < rect.right; ++x) {
                    // Only counts pixels brighter than 0.8; unlike markRegion, the array is left
                    // unchanged.
                    if (x < width && getLuminance(pixels[width * y + x]) > 0.8F) ++ratio;
                }
            }
        }
        // The divisor is the full box area, even when rows or columns past the image edge were
        // skipped, so clipped boxes get a lower ratio.
        ratio = ratio / (rect.width() * rect.height());
        return ratio > 0.02F ? rect : null;
    }

    @Override
    public final void markRegion(int[] pixels, int width, int height, Rect rect, float threshold) {
        for (int y = rect.top; y < rect.bottom; ++y) {
            StringBuilder sb = null;
            if (y < height) {
                if (debug) sb = new StringBuilder();
                for (int x = rect.left; x < rect.right; ++x) {
                    if (x < width) {
                        final int index = width * y + x, color = pixels[index];
                        float h = getLuminance(color);
                        // Transparency is checked first, so a fully transparent pixel becomes 0
                        // whatever its luminance.
                        if (Color.alpha(color) == 0) {
                            pixels[index] = 0;
                        } else if (h > threshold) {
                            pixels[index] = Color.WHITE;
                        } else {
                            pixels[index] = Color.BLACK;
                        }
                        if (debug) {
                            if (sb.length() > 0) sb.append("|");
                            // The one-element array carries luminance, not HSV, into the pixel
                            // formatter.
                            sb.append(AppHelpers.formatHsvPixel(x, new float[]{h}));
                        }
                    }
                }
                if (debug) AppUtils.writeLog("switcher", sb.toString(), y > 0);
            }
        }
    }

    @Override
    public final boolean checkRect(int[] pixels, int width, int height, Rect rect) {
        float ratio = 0;
        final float[] hsv = new float[3];
        for (int y = rect.top; y < rect.bottom; ++y) {
            if (y < height) {
                for (int x = rect.left; x < rect.right; ++x) {
                    if (x < width) {
                        final int index = width * y + x, color = pixels[index];
                        // Binarizes in place at a fixed luminance of 0.25, ignoring any caller
                        // threshold.
                        if (Color.alpha(color) == 0) {
                            pixels[index] = 0;
                        } else if (getLuminance(color) > 0.25F) {
                            pixels[index] = Color.WHITE;
                        } else {
                            pixels[index] = Color.BLACK;
                        }
                        // hue and saturation are taken from the original colour, not the binarized one
                        ColorMath.colorToHsv(color, hsv);
                        // Counts only a one-degree hue band with saturation above 0.95.
                        if (hsv[0] > 15 && hsv[0] < 16 && hsv[1] > 0.95F) ++ratio;
                    }
                }
            }
        }
        ratio = ratio / (rect.width() * rect.height());
        Log2.logValue("no bullet ratio: ", ratio);
        // For example, 8 matches in a 10x10 rect give 0.08 and return true; a rect in which every
        // pixel matches gives exactly 1.0 and returns false.
        return ratio > 0.05F && ratio < 1.0F;
    }

}
