package app.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class PackedSize {

    /**
     * flags [2], width [15], height [15]
     */
    public PackedSize(Context ctx, int value) {
        flags_  = (value >> 30) & 0x3;
        width_ = (value >> 15) & 0x7fff;
        height_ = value & 0x7fff;
        // Width 0 means square. pack() then writes the copied width, so the zero is not kept.
        if (width_ == 0) {
            width_ = height_;
        }
        metrics_ = ctx.getResources().getDisplayMetrics();
        heightPx_ = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height_, metrics_);
        widthPx_ = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width_, metrics_);
    }

    public final int pack() {
        // Flags 2 or 3 set the sign bit, so the packed int is negative.
        return (flags_ << 30) | (width_ << 15) | height_;
    }

    public final int getWidthPx() {
        return widthPx_;
    }

    /**
     * Height must fit in 15 bits (0 to 32767), otherwise pack() spills it into the width field.
     */
    public final void setHeight(int height) {
        height_ = height;
        heightPx_ = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height_, metrics_);
    }

    public final int getHeightPx() {
        return heightPx_;
    }

    public final int getFlags() {
        return flags_;
    }

    public final DisplayMetrics metrics_;
    public int heightPx_;
    public int widthPx_;
    public int flags_;
    public int width_;
    public int height_;
}
