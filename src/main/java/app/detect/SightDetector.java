/*
 * Finds on-screen markers in a frame by colour. checkRect binarizes a region in place by luminance
 * and accepts it when target colours appear with little dark area. The two region finders return
 * the bounding box of pixels in one narrow hue, saturation and brightness band, but only when
 * their share of the frame falls in a range. binarizeCenter tests a centred box for a near-white
 * top edge, while findRegionFast returns null and the getters return constants.
 */
package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;

import java.util.ArrayList;
import debug.Log2;
import imaging.ColorMath;

public final class SightDetector
implements Detector
{
    /**
     * Exact ARGB values counted by checkRect; a pixel matches only if its whole packed int equals
     * one of these.
     */
    public final ArrayList<Integer> targetColors = new ArrayList<>();
    
    public SightDetector() {
        targetColors.add(Color.rgb(243, 111, 99));
        targetColors.add(Color.rgb(255, 0, 0));
    }
    
    @Override
    public final void setDebug(boolean toggle) {
        //do nothing
    }
    
    @Override
    public final boolean checkRect(int[] pixels, int rowStride, int rows, Rect region) {
        double blackCount = 0;
        double pinkCount = 0;
        
        for (int y = region.top; y < region.bottom; y++) {
            for (int x = region.left; x < region.right; x++) {
                // Indexes assume a row-major array with rowStride ints per row. The region is not
                // clipped, so it must lie inside the array.
                int pos = x + y * rowStride;
                int color = pixels[pos];
                // Transparent pixels become 0; others turn white above luminance 0.25 and black
                // otherwise. Color.luminance needs API level N, so older devices use ColorMath.
                if (Color.alpha(color) == 0) {
                    pixels[pos] = 0;
                } else if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Color.luminance(color) : 
                    (float) ColorMath.luminance(color)) > 0.25f) {
                    pixels[pos] = Color.WHITE;
                } else {
                    pixels[pos] = Color.BLACK;
                    blackCount++; 
                }
                // The test uses color, read before the overwrite, so binarizing does not hide
                // target pixels.
                if (targetColors.contains(color)) {
                    pinkCount++;
                }
            }
        }
        // Example: a 10 by 10 region with 4 black pixels and 1 target pixel gives 0.04, under
        // 0.05, so the result is true.
        if (pinkCount > 0 && blackCount / (double)(region.height() * region.width()) < 0.05f) {
            return true;
        }
        return false;
    }
    
    @Override
    public final void markRegion(int[] pixels, int rowStride, int rows, Rect region, float threshold) {
        //do nothing
    }
    
    @Override
    public final float getRatioLimit() {
        return 0.965f;
    }
    
    @Override
    public final float getMargin() {
        return 0.0f;
    }
    
    @Override
    public final float getOffset() {
        return 0.5f;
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
        // The box starts inverted (left at the width, right at -1), so the first matching pixel
        // sets both left and right.
        Rect region = new Rect(rowStride, rows, -1, -1);
        float[] hsv = new float[3];
        float pinkCount = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < rowStride; x++) {
                ColorMath.colorToHsv(pixels[x + y * rowStride], hsv);
                // Matches hue in [40, 50), saturation of at least 0.95 and value within 0.01 of S.
                // For S = 0.8, values from 0.79 up to just under 0.81 pass.
                if (hsv[0] >= 40 && hsv[0] < 50 && hsv[1] >= 0.95f && hsv[2] >= S - 0.01f && hsv[2] < S + 0.01f) {
                    pinkCount++;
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
        }
        // The share is taken over the whole frame: 200 matches in a 100 by 100 frame give 0.02,
        // inside (0.015, 0.15), so the box is returned. Right holds the largest matched x, not one
        // past it.
        float pinkRatio = pinkCount / (rowStride * rows);
        Log2.logFloat("sight ratio: ", pinkRatio);
        if (pinkRatio > 0.015f && pinkRatio < 0.15f) {
            return region;
        }
        return null;
    }
    
    @Override
    public final Rect findFigureRegion(int[] pixels, int rowStride, int rows, float S, int mode, boolean fastCheck) {
        Rect region = new Rect(rowStride, rows, -1, -1);
        float[] hsv = new float[3];
        float pinkCount = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < rowStride; x++) {
                ColorMath.colorToHsv(pixels[x + y * rowStride], hsv);
                if (hsv[0] >= 40 && hsv[0] < 50 && hsv[1] >= 0.95f && hsv[2] >= S - 0.01f && hsv[2] < S + 0.01f) {
                    pinkCount++;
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
        }
        float pinkRatio = pinkCount / (rowStride * rows);
        Log2.logFloat("figure ratio: ", pinkRatio);
        // Same scan as findSightRegion, but with an upper bound of 0.75; mode and fastCheck do not
        // change the result.
        if (pinkRatio > 0.015f && pinkRatio < 0.75f) {
            return region;
        }
        return null;
    }
    
    @Override
    public final Rect findRegionFast(int[] pixels, int rowStride, int rows, float S, boolean fastCheck) {
        return null;
    }
    
    @Override
    public final Rect binarizeCenter(int[] pixels, int rowStride, int rows, Size S, int[][] diffCache) {
        // Centres a box of size S. A width of 100, 80 rows and an S of 20 by 10 give left 40, top
        // 35, right 60 and bottom 45.
        Rect region = new Rect(rowStride / 2 - S.getWidth() / 2, rows / 2 - S.getHeight() / 2, 
                rowStride / 2 - S.getWidth() / 2 + S.getWidth(), rows / 2 - S.getHeight() / 2 + S.getHeight());
        //the middle third of the top row has to be near white
        for (int x = region.left + region.width() / 3; x < region.left + region.width() * 2 / 3; x++) {
            // With that box, the scan covers x 46 to 52 on row 35; any channel at or below 200
            // rejects the box.
            int color = pixels[x + region.top * rowStride];
            if (Color.red(color) <= 200 
                    || Color.green(color) <= 200 
                    || Color.blue(color) <= 200) {
                return null;
            }
        }
        return region;
    }
    
}
