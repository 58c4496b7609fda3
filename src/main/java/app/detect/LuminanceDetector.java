/*
 * Implements Detector by scanning ARGB pixel arrays in row-major order, where index = width * row
 * + column, with HSV and luminance tests. checkRect and markRegion binarize a clipped rectangle in
 * place to white or black, and checkRect also measures the share of one narrow hue band.
 * findSightRegion and findFigureRegion bound the pixels with hue from 50 up to 60 and return that
 * box only when their share of the image falls in a window that depends on nickname.
 * binarizeCenter places a template-sized box at the matching color nearest the top-left corner.
 * The debug flag, set through setDebug, switches both region scans to per-pixel HSV logging.
 */
package app.detect;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.util.AppUtils;

import imaging.ColorMath;
import debug.Log2;

public final class LuminanceDetector implements Detector {

    /**
     * When true, both region scans build one text line of formatted HSV values per row and write
     * it, plus the final ratio, through AppUtils.writeLog instead of Log2.
     */
    public boolean debug;

    public LuminanceDetector() {
        debug = false;
    }

    /**
     * Binarizes the area inside rect in place and checks whether the share of
     * red pixels in it points to no bullet.
     */
    @Override
    public boolean checkRect(int[] pixels, int width, int height, Rect rect) {
        // One HSV buffer is reused for every pixel, so no array is allocated per pixel.
        float[] hsv = new float[3];
        float red = 0;
        // Rows and columns past the image end the loops early, so a rect that overhangs the image
        // is clipped; the area computed below still uses the full rect size.
        for (int row = rect.top; row < rect.bottom; row++) {
            if (row >= height) {
                break;
            }
            for (int column = rect.left; column < rect.right; column++) {
                if (column >= width) {
                    break;
                }
                final int index = width * row + column;
                final int color = pixels[index];
                // Fully transparent pixels become 0 rather than opaque black.
                if (Color.alpha(color) == 0) {
                    pixels[index] = 0;
                } else {
                    float luminance;
                    // Color.luminance(int) exists only from API 24, so older devices fall back to
                    // ColorMath.
                    if (Build.VERSION.SDK_INT >= 24) {
                        luminance = Color.luminance(color);
                    } else {
                        luminance = (float) ColorMath.luminance(color);
                    }
                    if (luminance > 0.25) {
                        pixels[index] = Color.WHITE;
                    } else {
                        pixels[index] = Color.BLACK;
                    }
                }
                // The hue test reads color, taken before the pixel was overwritten, so
                // binarization does not change what is counted.
                ColorMath.colorToHsv(color, hsv);
                if (hsv[0] > 15 && hsv[0] < 16 && hsv[1] > 0.95) {
                    red++;
                }
            }
        }
        // Example: a 100 by 100 rect with 600 matching pixels gives 0.06, inside the open window
        // (0.05, 1), so the result is true; an empty rect gives 0 / 0, which is NaN and makes both
        // comparisons false.
        float area = rect.width() * rect.height();
        red /= area;
        Log2.logValue("no bullet ratio: ", red);
        return red > 0.05 && red < 1;
    }

    /**
     * Collects the yellow sight pixels into a bounding box and returns it when
     * their share of the image is within the expected range.
     */
    @Override
    public Rect findSightRegion(final int[] pixels, int width, int height, float V, boolean nickname) {
        // Starts inverted (left = width, top = height, right = bottom = -1) so the first match
        // sets left, right and top; right and bottom end as inclusive indices of the outermost
        // match.
        Rect rect = new Rect(width, height, -1, -1);
        StringBuilder sb = null;
        float[] hsv = new float[3];
        float yellow = 0;
        for (int row = 0; row < height; row++) {
            if (debug) {
                sb = new StringBuilder();
            }
            for (int column = 0; column < width; column++) {
                ColorMath.colorToHsv(pixels[width * row + column], hsv);
                if (debug) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(AppHelpers.formatHsvPixel(column, hsv));
                }
                // V is the minimum saturation a pixel needs to count.
                if (hsv[0] >= 50 && hsv[0] < 60 && hsv[1] >= V) {
                    yellow++;
                    if (column < rect.left) {
                        rect.left = column;
                    }
                    if (column > rect.right) {
                        rect.right = column;
                    }
                    // Because of the else-if, the first matching row only sets top and bottom
                    // moves only for later rows, so matches confined to a single row leave bottom
                    // at -1.
                    if (row < rect.top) {
                        rect.top = row;
                    } else if (row > rect.bottom) {
                        rect.bottom = row;
                    }
                }
            }
            if (debug) {
                // The last argument is false only for row 0 and true for every later row and for
                // the ratio line.
                AppUtils.writeLog("sight", sb.toString(), row > 0);
            }
        }
        float total = width * height;
        float r = yellow / total;
        if (debug) {
            AppUtils.writeLog("sight", "sight ratio: " + r, true);
        } else {
            Log2.logValue("sight ratio: ", r);
        }
        // Example: in a 200 by 100 image, 1500 matches give 0.075, accepted in normal mode (0.01
        // to 0.1) but rejected with nickname (0.005 to 0.05); no matches give 0 and null, so the
        // inverted rect is never returned.
        return nickname ? (r > 0.005 && r < 0.05 ? rect : null) : (r > 0.01 && r < 0.1 ? rect : null);
    }

    /**
     * Uses the same clipping, transparency and luminance rules as checkRect, but with the caller's
     * threshold and no hue counting.
     */
    @Override
    public void markRegion(int[] pixels, int width, int height, Rect rect, float threshold) {
        for (int row = rect.top; row < rect.bottom; row++) {
            if (row >= height) {
                break;
            }
            for (int column = rect.left; column < rect.right; column++) {
                if (column >= width) {
                    break;
                }
                final int index = width * row + column;
                final int color = pixels[index];
                if (Color.alpha(color) == 0) {
                    pixels[index] = 0;
                } else {
                    float luminance;
                    if (Build.VERSION.SDK_INT >= 24) {
                        luminance = Color.luminance(color);
                    } else {
                        luminance = (float) ColorMath.luminance(color);
                    }
                    pixels[index] = luminance > threshold ? Color.WHITE : Color.BLACK;
                }
            }
        }
    }

    /**
     * Runs the same bounding-box scan as findSightRegion; only the log name, which includes
     * switchType, and the wider acceptance windows differ.
     */
    @Override
    public Rect findFigureRegion(int[] pixels, int width, int height, float V, int switchType, boolean nickname) {
        Rect rect = new Rect(width, height, -1, -1);
        StringBuilder sb = null;
        float[] hsv = new float[3];
        float yellow = 0;
        for (int row = 0; row < height; row++) {
            if (debug) {
                sb = new StringBuilder();
            }
            for (int column = 0; column < width; column++) {
                ColorMath.colorToHsv(pixels[width * row + column], hsv);
                if (debug) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(AppHelpers.formatHsvPixel(column, hsv));
                }
                if (hsv[0] >= 50 && hsv[0] < 60 && hsv[1] >= V) {
                    yellow++;
                    if (column < rect.left) {
                        rect.left = column;
                    }
                    if (column > rect.right) {
                        rect.right = column;
                    }
                    if (row < rect.top) {
                        rect.top = row;
                    } else if (row > rect.bottom) {
                        rect.bottom = row;
                    }
                }
            }
            if (debug) {
                AppUtils.writeLog(AppHelpers.concat("figure", switchType), sb.toString(), row > 0);
            }
        }
        float total = width * height;
        final float r = yellow / total;
        if (debug) {
            AppUtils.writeLog(AppHelpers.concat("figure", switchType), "figure ratio: " + r, true);
        } else {
            Log2.logValue("figure ratio: ", r);
        }
        // Accepted shares are 0.005 to 0.25 with nickname and 0.01 to 0.5 otherwise, both bounds
        // exclusive.
        return nickname ? (r > 0.005 && r < 0.25 ? rect : null) : (r > 0.01 && r < 0.5 ? rect : null);
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Fixed constants reported to Detector callers; no method in this class reads them.
     */
    @Override
    public float getMinScore() {
        return 0.25f;
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public float getOffset() {
        return 0.95f;
    }

    /**
     * Returns null for every input.
     */
    @Override
    public Rect findRegionFast(int[] pixels, int width, int height, float threshold, boolean isBoss) {
        return null;
    }

    @Override
    public float getRatioLimit() {
        return 0.965f;
    }

    /**
     * Leaves pixels unchanged despite the name: returns a template-sized Rect anchored at the
     * matching pixel nearest the top-left corner, or null.
     */
    @Override
    public Rect binarizeCenter(int[] pixels, int width, int height, Size templateSize, int[][] excludeColors) {
        int templateWidth = templateSize.getWidth();
        final int templateHeight = templateSize.getHeight();
        int distance;
        Point position = new Point();
        int minDistance = Integer.MAX_VALUE;
        // find the matching pixel closest to the top left corner
        for (int row = 0; row < height - templateHeight; row++) {
            // Only start positions where the whole template fits strictly inside the image are
            // tried. Distance is row squared plus column squared, and the strict less-than keeps
            // the first of equal distances in row-major order; for example, row 3, column 4 at 25
            // beats row 0, column 6 at 36.
            for (int column = 0; column < width - templateWidth; column++) {
                int index = width * row + column;
                int color = pixels[index];
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // A non-empty excludeColors replaces the built-in RGB set: a pixel matches when
                // its red, green and blue equal the first three entries of any row.
                if (excludeColors != null && excludeColors.length > 0) {
                    boolean found = false;
                    for (int[] excludeColor : excludeColors) {
                        if (r == excludeColor[0] && g == excludeColor[1] && b == excludeColor[2]) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        distance = row * row + column * column;
                        if (distance < minDistance) {
                            position.x = column;
                            position.y = row;
                            minDistance = distance;
                        }
                    }
                } else if ((r == 0xff && g >= 0xdd && g <= 0xdf && b == 0) ||
                        (r == 0xef && g == 0xd1 && b == 0) ||
                        (r == 0xff && g == 0xd8 && b == 0) ||
                        (r == 0xfe && g == 0xdf && b <= 1) ||
                        (r == 0xf9 && g == 0xe0 && b == 0x4b) ||
                        (r == 0xf4 && g == 0xdf && b == 0x65)) {
                    distance = row * row + column * column;
                    if (distance < minDistance) {
                        position.x = column;
                        position.y = row;
                        minDistance = distance;
                    }
                }
            }
        }
        // minDistance still at Integer.MAX_VALUE means no pixel matched.
        if (minDistance < Integer.MAX_VALUE) {
            int smallRange = position.x;
            int totalRange = position.y;
            HueSample sample = new HueSample(pixels[width * totalRange + smallRange]);
            double correctRange = 0, limit = 0.005f;
            // The runs are summed for every row from the match down to the image bottom, not only
            // for template height rows, and hue distance is measured against the anchor pixel's
            // sample.
            for (int row = totalRange; row < height; row++) {
                // each row counts from the start column up to the first pixel that differs from the sample
                for (int c = smallRange; c < width; c++) {
                    if (sample.hueDistance(pixels[width * row + c]) > limit) {
                        break;
                    }
                    correctRange++;
                }
            }
            // The sum is divided by the template area, so with a 40 by 20 template a single
            // counted pixel gives 0.00125, already above the 0.0005 cutoff.
            double correctRatio = correctRange / (templateWidth * templateHeight);
            AppUtils.logLong(correctRange + "=>[" + correctRatio + "]");
            if (correctRatio > 0.0005) {
                return new Rect(smallRange, totalRange, smallRange + templateWidth, totalRange + templateHeight);
            }
        }
        return null;
    }

    @Override
    public float getMargin() {
        return 0.25f;
    }
}
