/*
 * Finds areas of one saturated hue (hue 50 to 60, saturation at least 0.9, value 0.77 to 0.87) in
 * a row-major ARGB array indexed as width * y + x. The figure and sight searches share that test
 * and bounding-box logic and differ only in log target and strict ratio window. binarizeCenter
 * rewrites a centred box to white, black or 0 and reports whether enough of it is bright. The
 * debug flag, set through setDebug, turns on per-row pixel dumps via AppUtils.writeLog; otherwise
 * the search ratios go to Log2. getMode reports 2, against 1 in BulletDetector.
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

public final class FigureSightDetector implements Detector {

    public boolean debug = false;

    /**
     * Constant tuning values handed to callers through Detector; nothing in this class reads them.
     */
    @Override
    public final float getMargin() {
        return 0;
    }
    @Override
    public final float getOffset() {
        return 0;
    }
    @Override
    public final float getRatioLimit() {
        return 0.85F;
    }
    @Override
    public final float getMinScore() {
        return 0;
    }

    @Override
    public final int getMode() {
        return 2;
    }

    @Override
    public final void setDebug(boolean enable) {
        debug = enable;
    }

    @Override
    public final Rect findSightRegion(int[] pixels, int width, int height, float limitRatio, boolean strict) {
        float sightRatio = 0;
        // Inverted start box, so the first matching pixel sets left, right and top.
        final Rect sightRect = new Rect(width, height, -1, -1);
        final float[] hsv = new float[3];
        // Declared once but replaced with a fresh builder at the start of each row while debug is
        // on.
        StringBuilder sb = null;
        for (int y = 0; y < height; y++) {
            if (debug) {
                sb = new StringBuilder();
            }
            for (int x = 0; x < width; x++) {
                ColorMath.colorToHsv(pixels[width * y + x], hsv);
                if (debug) {
                    if (sb.length() > 0) sb.append("|");
                    sb.append(AppHelpers.formatHsvPixel(x, hsv));
                }
                // count pixels in the sight colour range and grow the bounding box around them
                if (hsv[0] >= 50 && hsv[0] < 60 && hsv[1] >= 0.9F && hsv[2] >= 0.77F && hsv[2] < 0.87F) {
                    ++sightRatio;
                    if (x < sightRect.left) sightRect.left = x;
                    if (x > sightRect.right) sightRect.right = x;
                    if (y < sightRect.top) sightRect.top = y;
                    else if (y > sightRect.bottom) sightRect.bottom = y;
                }

            }
            if (debug) AppUtils.writeLog("sight", sb.toString(), y > 0);
        }
        // The float count divided by the pixel count gives NaN for an empty image, which fails
        // both windows and yields null.
        sightRatio = sightRatio / (width * height);
        if (debug) {
            AppUtils.writeLog("sight", "sight ratio: " + sightRatio, true);
        } else Log2.logValue("sight ratio: ", sightRatio);
        // With a 200x100 image, 150 matches give 0.0075. Strict mode accepts it, since that is
        // under 0.05. Non-strict mode rejects it, because it needs more than 0.01.
        return strict ? ((sightRatio > 0.005F && sightRatio < 0.05F) ? sightRect : null) : ((sightRatio > 0.01F && sightRatio < 0.5F) ? sightRect : null);
    }

    @Override
    public final boolean checkRect(int[] pixels, int width, int height, Rect rect) {
        return false;
    }

    @Override
    public final void markRegion(int[] pixels, int width, int height, Rect rect, float limitRatio) {

    }

    @Override
    public final Rect findFigureRegion(int[] pixels, int width, int height, float limitRatio, int index, boolean strict) {
        float figureRatio = 0;
        final Rect figureRect = new Rect(width, height, -1, -1);
        final float[] hsv = new float[3];
        StringBuilder sb = null;
        for (int y = 0; y < height; y ++) {
            if (debug) sb = new StringBuilder();
            for (int x = 0; x < width; ++x) {
                ColorMath.colorToHsv(pixels[width * y + x], hsv);
                if (debug) {
                    if (sb.length() > 0) sb.append("|");
                    sb.append(AppHelpers.formatHsvPixel(x, hsv));
                }
                // Identical test to findSightRegion, so on the same pixels both searches return
                // the same box whenever both windows accept the ratio.
                if (hsv[0] >= 50 && hsv[0] < 60 && hsv[1] >= 0.9F && hsv[2] >= 0.77F && hsv[2] < 0.87F) {
                    ++figureRatio;
                    if (x < figureRect.left) figureRect.left = x;
                    if (x > figureRect.right) figureRect.right = x;
                    if (y < figureRect.top) figureRect.top = y;
                    else if (y > figureRect.bottom) figureRect.bottom = y;
                }
            }
            if (debug) AppUtils.writeLog(AppHelpers.concat("figure", index), sb.toString(), y > 0);
        }
        figureRatio = figureRatio / (width * height);
        if (debug) {
            AppUtils.writeLog(AppHelpers.concat("figure", index), "figure ratio: " + figureRatio, true);
        } else Log2.logValue("figure ratio: ", figureRatio);
        // Strict figure window is 0.005 to 0.25, wider than the sight's 0.05 cap.
        return strict ? ((figureRatio > 0.005F && figureRatio < 0.25F) ? figureRect : null) : ((figureRatio > 0.01F && figureRatio < 0.5F) ? figureRect : null);
    }

    @Override
    public final Rect findRegionFast(int[] pixels, int width, int height, float threshold, boolean bull) {
        return null;
    }

    @Override
    public final Rect binarizeCenter(int[] pixels, int width, int height, Size size, int[][] grid) {
        // Box of the requested size centred on the image: width 100 with box width 40 gives
        // columns 30 to 69.
        int left = width / 2 - size.getWidth() / 2, top = height / 2 - size.getHeight() / 2;
        final Rect rect = new Rect(left, top, width / 2 - size.getWidth() / 2 + size.getWidth(), height / 2 - size.getHeight() / 2 + size.getHeight());
        float ratio = 0;
        for (int y = rect.top; y < rect.bottom; ++y) {
            if (y < height) {
                for (int x = rect.left; x < rect.right; ++x) {
                    if (x < width) {
                        final int index = width * y + x, color = pixels[index];
                        // transparent pixels become 0, bright ones white, the rest black
                        if (Color.alpha(color) == 0) {
                            pixels[index] = 0;
                        } else if (((Build.VERSION.SDK_INT >= 24) ? Color.luminance(color) : (float) ColorMath.luminance(color)) > 0.5F) {
                            pixels[index] = Color.WHITE;
                            ++ratio;
                        } else {
                            pixels[index] = Color.BLACK;
                        }
                    }
                }
            }
        }
        // Divides by the whole box area, including any part outside the image.
        ratio = ratio / (rect.width() * rect.height());
        // More than 5% of the box must turn white, and the pixels stay binarized whether or not
        // the box is returned.
        return ratio > 0.05F ? rect : null;
    }

}
