/*
 * Declares the contract that frame detectors implement: each call takes an ARGB pixel array with
 * its row stride and row count, and returns a verdict, a found Rect or null. Getters supply fixed
 * tuning values. HueSample keeps one colour's hue for later comparisons.
 */
package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;

public interface Detector
{
    void setDebug(boolean toggle);
    float getRatioLimit();
    boolean checkRect(int[] pixels, int rowStride, int rows, Rect area);
    void markRegion(int[] pixels, int rowStride, int rows, Rect area, float threshold);
    Rect findSightRegion(int[] pixels, int rowStride, int rows, float S, boolean fastCheck);
    Rect findFigureRegion(int[] pixels, int rowStride, int rows, float S, int lineMode, boolean fastCheck);
    Rect findRegionFast(int[] pixels, int rowStride, int rows, float S, boolean fastCheck);
    Rect binarizeCenter(int[] pixels, int rowStride, int rows, Size S, int[][] diffCache);
    int getMode();
    float getOffset();
    float getMargin();
    float getMinScore();
    
    final class HueSample
    {
        public final double baseHue;
        public final float[] hsv = new float[3];
        public HueSample(int color) {
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            
            Color.colorToHSV(color, hsv);
            baseHue = hsv[0];
        }
        
        /**
         * Returns the hue gap relative to the base hue, so a base of 200 and a sample of 180 give
         * 20/200 = 0.1. A base hue of 0 cannot be divided by, so it yields 0 for another hue-0
         * colour and Double.MAX_VALUE for anything else. Each call overwrites hsv.
         */
        public final double hueDistance(int color) {
            Color.colorToHSV(color, hsv);
            if (baseHue != 0.0) {
                return Math.abs(baseHue - hsv[0]) / baseHue;
            }
            if (hsv[0] == 0.0f) return 0;
            return Double.MAX_VALUE;
        }
    }
}
