/*
 * Builds a 64-character bit string from a block of pixels. The block becomes a bitmap and is
 * scaled to 9 by 8 through the inherited scaleBitmap. Each of the first eight columns is then
 * compared, pixel by pixel, with the column to its right.
 */
package app.detect;

import android.graphics.Bitmap;

public final class DifferenceHash extends GrayscaleConverter
{
    //size the input is scaled to before hashing
    private static final int HASH_WIDTH = 9;
    private static final int HASH_HEIGHT = 8;
    
    public final String computeHash(int[] pixels, int offset, int stride, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(pixels, offset, stride, width, height, Bitmap.Config.ARGB_8888);
        Bitmap bitmap2 = scaleBitmap(bitmap, HASH_WIDTH, HASH_HEIGHT);
        StringBuilder hashString = new StringBuilder();
        width = bitmap2.getWidth();
        height = bitmap2.getHeight();
        pixels = new int[width * height];
        bitmap2.getPixels(pixels, 0, width, 0, 0, width, height);
        //column by column, each pixel compared with its right neighbour
        for (int x = 0; x < HASH_WIDTH - 1; ++x) {
            for (int y = 0; y < HASH_HEIGHT; ++y) {
                if (pixels[y * width + x] > pixels[y * width + x + 1]) {
                    hashString.append("1");
                } else {
                    hashString.append("0");
                }
            }
        }
        return hashString.toString();
    }
}
