/*
 * Image view that draws a crosshair centred in its bounds, in one of three shapes picked by shape:
 * a filled dot, four arms, or a circle outline clipped to a horizontal band. setCrosshair sets
 * shape, colour and scale, then redraws. armLength holds that scale converted from dp to pixels,
 * while circleScale keeps the raw value.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class CrossHairsView extends AppCompatImageView {
    public int shape;
    public float circleScale;
    public float armLength;
    public float strokeWidth;

    public final Paint paint;

    public CrossHairsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        this.shape = 0;
        this.paint = new Paint();
        this.strokeWidth  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.7f, metrics);

        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.WHITE);
        this.paint.setStrokeWidth(this.strokeWidth);

        // Defaults: shape 0 (dot) with a 4 dp radius, white paint, 1.7 dp stroke.
        this.circleScale = 4.0f;
        this.armLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, metrics);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        float length = this.armLength;
        float scale = this.circleScale;

        // Any shape value other than 0, 1 or 2 draws nothing.
        switch (this.shape) {
        case 1: // cross of four arms
            this.paint.setStyle(Paint.Style.FILL);

            // Each arm starts armLength from the centre, leaving a gap, and runs outward for half
            // the half-size; e.g. width 200 gives x = 100 and a left arm from 50 - length to 100 -
            // length.
            canvas.drawRect(x - length - x / 2.0f, y - this.strokeWidth / 2, x - length, y + this.strokeWidth / 2, this.paint);
            canvas.drawRect(x + length, y - this.strokeWidth / 2, x + length + x / 2.0f, y + this.strokeWidth / 2, this.paint);
            canvas.drawRect(x - this.strokeWidth / 2, y - length - y / 2.0f, x + this.strokeWidth / 2, y - length, this.paint);
            canvas.drawRect(x - this.strokeWidth / 2, y + length,  x + this.strokeWidth / 2, y + length + y / 2.0f, this.paint);
            break;
        case 0: // filled dot
            this.paint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(x, y, length, this.paint);
            break;
        case 2: // circle outline clipped to a horizontal band
            this.paint.setStyle(Paint.Style.STROKE);

            canvas.save();

            // Radius = (half-width minus half stroke) × circleScale / 10; e.g. x = 100, stroke 2,
            // scale 4 gives 99 × 4 / 10 = 39.6, and the clip keeps rows within 19.8 (half the
            // radius) above and below the centre.
            scale = ((x - this.strokeWidth / 2.0f) * scale) / 10.0f;
            canvas.clipRect(new Rect(0, (int)(y - (scale * 3/6.0f)), (int) (2.0f * x), (int) ((scale * 3/6.0f) + y)));
            canvas.drawCircle(x, y, scale, this.paint);

            canvas.restore();
            break;
        }
    }

    public final void setCrosshair(int which, float scale, int color) {
        this.shape = which;
        this.paint.setColor(color);
        this.circleScale = scale;
        // One value serves both shapes: raw as the circle factor, and as a dp length for the dot
        // radius and the arm gap.
        this.armLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                scale, getContext().getResources().getDisplayMetrics());
        invalidate();
    }
}
