/*
 * Decodes a 32-bit int into a 2-bit flag field and two 15-bit sizes in dp, converts the sizes to
 * pixels with the context's display metrics, and can repack them. For example,
 * (1<<30)|(100<<15)|50 gives flags 1, width 100 dp and height 50 dp.
 */
package app.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class PackedSize {

    /**
     * flags [2], width [15], height [15]
     */
    public PackedSize(Context ctx, int value) {
        // The shift is arithmetic, but the 0x3 mask keeps only the top two bits.
        flags  = (value >> 30) & 0x3;
        widthUnits = (value >> 15) & 0x7fff;
        heightUnits = value & 0x7fff;
        if (widthUnits == 0) {
            // A zero width means square, so the height is copied. pack then writes the height into
            // both fields.
            widthUnits = heightUnits;
        }
        metrics = ctx.getResources().getDisplayMetrics();
        // The cast drops any fractional pixel.
        heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightUnits, metrics);
        widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthUnits, metrics);
    }

    public final int pack() {
        // No masking is done here, so the fields must fit their ranges (flags 0–3, sizes 0–0x7fff)
        // for the packed value to decode back the same.
        return (flags << 30) | (widthUnits << 15) | heightUnits;
    }

    public final int getWidthPx() {
        return widthPx;
    }

    /**
     * Updates the pixel height too; width and flags stay unchanged.
     */
    public final void setHeight(int height) {
        heightUnits = height;
        heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightUnits, metrics);
    }

    public final int getHeightPx() {
        return heightPx;
    }

    public final int getFlags() {
        return flags;
    }

    public final DisplayMetrics metrics;
    public int heightPx;
    public int widthPx;
    public int flags;
    public int widthUnits;
    public int heightUnits;
}
