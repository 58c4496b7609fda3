/*
 * Finds markers by HSV colour, with optional per-pixel debug logging. checkRect binarizes a region
 * in place and accepts it by its share of pure red pixels. findSightRegion and findFigureRegion
 * return the bounding box of pixels in a red band or a narrow hue band when their share of the
 * frame falls within thresholds set by fastCheck and mode. binarizeCenter just returns the centred
 * box, and the debug flag switches the finders from Log2 to AppUtils.writeLog, with one line per
 * pixel row.
 */
package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.util.AppUtils;
import debug.Log2;
import imaging.ColorMath;

public final class TargetDetector2
implements Detector
{
    public boolean debug = false;
    
    @Override
    public final void setDebug(boolean enable) {
        debug = enable;
    }
    
    //binarizes the region in place and checks the share of pure red pixels in it
    @Override
    public final boolean checkRect(int[] pixels, int rowStride, int rows, Rect region) {
        float[] hsv = new float[3];
        float redCount = 0;
        for (int y = region.top; y < region.bottom; y++) {
            // Rows and columns beyond the frame are skipped, but the ratio below still divides by
            // the full region area.
            if (y >= rows) break;
            for (int x = region.left; x < region.right; x++) {
                if (x >= rowStride) break;
                int pos = x + y * rowStride;
                int color = pixels[pos];
                ColorMath.colorToHsv(color, hsv);
                // Transparent pixels become 0. Hue of exactly 0, 120 or 300 with value above 0.45
                // becomes white, as does hue in [25, 35) with saturation above 0.7 and value above
                // 0.2; everything else becomes black.
                if (Color.alpha(color) == 0) {
                    pixels[pos] = 0;
                } else if ((hsv[0] == 120 || hsv[0] == 300 || hsv[0] == 0) && hsv[2] > 0.45f) {
                    pixels[pos] = Color.WHITE;
                } else if ((hsv[0] >= 25 && hsv[0] < 35) && hsv[1] > 0.7f && hsv[2] > 0.2f) {
                    pixels[pos] = Color.WHITE;
                } else {
                    pixels[pos] = Color.BLACK;
                }
                // Counted from the original colour: red above 50 with green and blue both 0.
                if (Color.red(color) > 50 && Color.green(color) == 0 && Color.blue(color) == 0) redCount++;
            }
        }
        // Example: 30 such pixels in a 20 by 20 region give 0.075, so true; a ratio of exactly
        // 1.0, with every pixel red, is rejected.
        float visibilityRatio = redCount / (float)(region.height() * region.width());
        Log2.logFloat("no bullet ratio: ", visibilityRatio);
        return (visibilityRatio > 0.05f && visibilityRatio < 1.0f);
    }
    
    @Override
    public final void markRegion(int[] pixels, int rowStride, int rows, Rect region, float minMargin) {
    }
    
    @Override
    public final float getRatioLimit() {
        return 0.85f;
    }
    
    @Override
    public final float getMargin() {
        return 0.0f;
    }
    
    @Override
    public final float getOffset() {
        return 0.4f;
    }
    
    @Override
    public final float getMinScore() {
        return 0.0f;
    }
    
    @Override
    public final int getMode() {
        return 1;
    }
    
    @Override
    public final Rect findSightRegion(int[] pixels, int rowStride, int rows, float S, boolean fastCheck) {
        // The box starts inverted so the first match sets left and right.
        Rect region = new Rect(rowStride, rows, -1, -1);
        float[] hsv = new float[3];
        float redHueCount = 0;
        for (int y = 0; y < rows; y++) {
            // A row's line is built only in debug mode; the last argument passed to writeLog below
            // is false only for row 0.
            StringBuilder diag = new StringBuilder();
            for (int x = 0; x < rowStride; x++) {
                ColorMath.colorToHsv(pixels[x + y * rowStride], hsv);
                if (debug) {
                    if (diag.length() > 0) diag.append("|"); 
                    diag.append(AppHelpers.formatHsvPixel(x, hsv));
                }
                //classify hsv values
                if ((hsv[0] >= 355.0f || hsv[0] < 5.0f) && hsv[1] >= S) {
                    // Hue wraps around 0 (at least 355, or below 5), and here S bounds saturation,
                    // not value.
                    redHueCount++;
                    //update left x
                    if (x < region.left) {
                        region.left = x;
                    }
                    if (x > region.right) {
                        region.right = x;
                    }
                    //update top y
                    if (y < region.top) {
                        region.top = y;
                    } else if (y > region.bottom) {
                        region.bottom = y;
                    }
                }
            }
            if (debug) AppUtils.writeLog("sight", diag.toString(), y > 0);
        }
        float redHueRatio = redHueCount / (rowStride * rows);
        if (debug) {
            AppUtils.writeLog("sight", "sight ratio: " + redHueRatio, true);
        } else {
            Log2.logFloat("sight ratio: ", redHueRatio);
        }
        // fastCheck halves the lower bound, so a ratio of 0.2 passes with it and fails without it.
        if (fastCheck) {
            if (redHueRatio > 0.15f && redHueRatio < 1.0f) return region;
        } else {
            if (redHueRatio > 0.3f && redHueRatio < 1.0f) return region;
        }
        return null;
    }
    
    @Override
    public final Rect findFigureRegion(int[] pixels, int rowStride, int rows, float S, int mode, boolean fastCheck) {
        Rect region = new Rect(rowStride, rows, -1, -1);
        float[] hsv = new float[3];
        float goldCount = 0;
        for (int y = 0; y < rows; y++) {
            StringBuilder diag = new StringBuilder();
            for (int x = 0; x < rowStride; x++) {
                ColorMath.colorToHsv(pixels[x + y * rowStride], hsv);
                if (debug) {
                    if (diag.length() > 0) diag.append("|");
                    diag.append(AppHelpers.formatHsvPixel(x, hsv));
                }
                //classify hsv values
                if (hsv[0] >= 50.0f && hsv[0] < 60.0f && hsv[1] >= S && hsv[2] > 0.5f) {
                    // Counts hue in [50, 60) with saturation of at least S and value above 0.5.
                    goldCount++;
                    //update left x
                    if (x < region.left) {
                        region.left = x;
                    }
                    if (x > region.right) {
                        region.right = x;
                    }
                    //update top y
                    if (y < region.top) {
                        region.top = y;
                    } else if (y > region.bottom) {
                        region.bottom = y;
                    }
                }
            }
            // Debug lines go to a log keyed by the concatenation of "figure" and mode.
            if (debug) AppUtils.writeLog(AppHelpers.concat("figure", mode), diag.toString(), y > 0);
        }
        float figureRatio = goldCount / (rowStride * rows);
        if (debug) {
            AppUtils.writeLog(AppHelpers.concat("figure", mode), "figure ratio: " + figureRatio, true);
        } else {
            Log2.logFloat("figure ratio: ", figureRatio);
        }
        // Example: a ratio of 0.08 passes with fastCheck, or for any mode other than 1, but fails
        // for mode 1 without fastCheck, which needs more than 0.1.
        if (fastCheck) {
            if (figureRatio > 0.05f && figureRatio < 0.75f) return region;
        } else {
            if (mode == 1) {
                if (figureRatio > 0.1f && figureRatio < 0.75f) return region;
            } else {
                if (figureRatio > 0.05f && figureRatio < 0.75f) return region;
            }
        }
        return null;
    }
    
    @Override
    public final Rect findRegionFast(int[] pixels, int rowStride, int rows, float S, boolean fastCheck) {
        return null;
    }
    
    @Override
    public final Rect binarizeCenter(int[] pixels, int rowStride, int rows, Size S, int[][] diffCache) {
        // Returns the centred box of size S with no pixel test: a width of 100, 80 rows and an S
        // of 20 by 10 give (40, 35, 60, 45).
        Rect region = new Rect(rowStride / 2 - S.getWidth() / 2, rows / 2 - S.getHeight() / 2, 
                rowStride / 2 - S.getWidth() / 2 + S.getWidth(), rows / 2 - S.getHeight() / 2 + S.getHeight());
        return region;
    }
    
}
