/*
 * Turns Android bitmaps gray and resizes them, choosing at construction between OpenCV calls and
 * plain Android drawing according to DeviceCapabilities. Both toGrayscale and scaleBitmap consume
 * their input: they recycle it and return a new ARGB_8888 bitmap. The one exception is that
 * scaleBitmap returns the input itself when it already has the target size. editDistance is a
 * standalone string helper that uses no state of the class.
 */
package app.detect;

import device.DeviceCapabilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Converts bitmaps to grayscale and scales them, with OpenCV where the device supports it.
 */
public class GrayscaleConverter {

    /**
     * Set once from DeviceCapabilities in the constructor, but it is public and not final, so
     * changing it later switches both conversion paths from the next call on.
     */
    public boolean useOpenCv;
    public final Paint grayPaint;

    public GrayscaleConverter() {
        // Zero saturation gives every color row the same luminance weights, so the software path
        // yields equal red, green and blue in each pixel.
        ColorMatrix greyMatrix = new ColorMatrix();
        greyMatrix.setSaturation(0);

        this.grayPaint = new Paint();
        grayPaint.setColorFilter(new ColorMatrixColorFilter(greyMatrix));

        useOpenCv = DeviceCapabilities.isOpenCvSupported();
    }

    /**
     * Counts the positions where the strings differ, up to the shorter length, then adds the
     * length difference, without aligning insertions: "abc" against "bc" gives 2 + 1 = 3, and
     * "1010" against "1001" gives 2.
     */
    public static int editDistance(String s1, String s2) {
        int count = 0;
        for (int i = 0; i < s1.length() && i < s2.length(); i++) {
            if (s1.charAt(i) != s2.charAt(i)) {
                count++;
            }
        }
        return count + Math.abs(s1.length() - s2.length());
    }

    /**
     * The input is recycled in both branches, so callers must not touch it after this call.
     */
    public final Bitmap toGrayscale(Bitmap bmp) {
        if (useOpenCv) {
            Mat mat = new Mat();
            Utils.bitmapToMat(bmp, mat);
            // dst is cloned only to get an allocated Mat; cvtColor replaces it with a
            // single-channel image, which matToBitmap spreads back over the ARGB pixels.
            Mat dst = mat.clone();
            Imgproc.cvtColor(mat, dst, Imgproc.COLOR_RGBA2GRAY);
            Bitmap bmpGrayscale = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, bmpGrayscale);
            mat.release();
            dst.release();
            bmp.recycle();
            return bmpGrayscale;
        } else {
            final int width = bmp.getWidth();
            final int height = bmp.getHeight();
            Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmpGrayscale);
            c.drawBitmap(bmp, 0f, 0f, grayPaint);
            bmp.recycle();
            return bmpGrayscale;
        }
    }

    public final Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        // A bitmap that already has the target size comes back as the same object, unrecycled, so
        // recycling the result also releases the original.
        if (bitmap.getWidth() == targetWidth && bitmap.getHeight() == targetHeight) {
            return bitmap;
        }
        if (useOpenCv) {
            Mat mat = new Mat();
            Utils.bitmapToMat(bitmap, mat);
            Mat scaled = mat.clone();
            Imgproc.resize(mat, scaled, new Size(targetWidth, targetHeight));
            bitmap.recycle();
            Bitmap scaledBmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(scaled, scaledBmp);
            mat.release();
            scaled.release();
            return scaledBmp;
        } else {
            // The filter flag asks for bilinear filtering when scaling.
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            bitmap.recycle();
            return scaledBmp;
        }
    }
}
