/*
 * Computes a perceptual hash string of a pixel block. The block becomes a bitmap, which the
 * inherited GrayscaleConverter methods resize to hashSize squared and gray. The lowest reducedSize
 * by reducedSize DCT coefficients are then each compared with their mean.
 */
package app.detect;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 感知哈希算法
 */
public final class PerceptualHash extends GrayscaleConverter {

    public int hashSize = 32;
    public int reducedSize = 8;
    /**
     * Sized from hashSize when the field is initialized, so changing hashSize after construction
     * leaves this array at 32 entries.
     */
    public double[] dctWeights = new double[hashSize];

    public PerceptualHash() {
        for (int i = 1; i < hashSize; i++)
            dctWeights[i] = 1;
        // The zero-frequency term is scaled by 1/sqrt(2), the usual DCT-II normalization.
        dctWeights[0] = 1 / Math.sqrt(2.0);
    }

    /**
     * The width argument is overwritten before it is read, and rows are taken from index 0 with
     * the given stride; the inherited calls recycle each intermediate bitmap.
     */
    public final String computeHash(int[] pixels, int width, int stride, int rectW, int rectH) {
        Bitmap bmp = Bitmap.createBitmap(pixels, 0, stride,
                rectW, rectH, Bitmap.Config.ARGB_8888);
        bmp = toGrayscale(scaleBitmap(bmp, hashSize, hashSize));
        width = bmp.getWidth();
        int height = bmp.getHeight();

        pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        // computing DCT
        double[][] out = dctMatrix(pixels, width);
        double[][] f = dct(out);

        // The mean covers the 8 by 8 block minus f[0][0], hence 63 terms, yet f[0][0] still gets
        // its own bit; bits run row by row, giving 64 characters.
        double m = 0, len = (reducedSize * reducedSize - 1);
        for (int y = 0; y < reducedSize; y++) {
            for (int x = 0; x < reducedSize; x++) {
                m += f[y][x];
            }
        }
        m -= f[0][0];
        m /= len;
        StringBuilder hash = new StringBuilder(64);
        for (int y = 0; y < reducedSize; y++) {
            for (int x = 0; x < reducedSize; x++) {
                hash.append(f[y][x] > m ? "1" : "0");
            }
        }
        return hash.toString();
    }

    private double[][] dctMatrix(int[] pixels, int width) {
        // gauge image brightness
        double matrix[][] = new double[hashSize][hashSize];
        for (int x = 0; x < hashSize; x++) {
            for (int y = 0; y < hashSize; y++) {
                // After grayscaling, all color channels are equal, so blue alone gives brightness;
                // note the [x][y] indexing.
                matrix[x][y] = Color.blue(pixels[width * y + x]);
            }
        }
        return matrix;
    }

    private double[][] dct(double[][] matrix) {
        double[][] out = new double[hashSize][hashSize];
        double lxu, lxv, total;
        double byt = Math.PI / (2.0 * hashSize);
        // Only the low-frequency corner is computed, each value as a full 32 by 32 sum; the rest
        // of out stays 0.
        for (int xu = 0; xu < reducedSize; xu++) {
            for (int xv = 0; xv < reducedSize; xv++) {
                total = 0;
                for (int xx = 0; xx < hashSize; xx++) {
                    lxu = (2 * xx + 1) * xu * byt;
                    for (int xy = 0; xy < hashSize; xy++) {
                        lxv = (2 * xy + 1) * xv * byt;
                        total += Math.cos(lxu) * Math.cos(lxv) * matrix[xx][xy];
                    }
                }
                total *= (dctWeights[xu] * dctWeights[xv] / 4.0);
                out[xu][xv] = total;
            }
        }
        return out;
    }
}
