/*
 * Draws a set of line segments over the image, each as a thin line with a small dot at both ends,
 * faded by that segment's own alpha. Callers fill the segments list, and onDraw reads it on each
 * pass. Both constructors run init first to set up the shared paint, colours and pixel sizes.
 */
package com.ixvivel.game.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixvivel.game.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ShadowLineView extends AppCompatImageView {
    public final Paint paint = new Paint();
    public int lineColor;
    public int dotColor;
    public int dotRadius;

    /**
     * Read as it stands on every draw; changing the list does not by itself schedule a redraw.
     */
    public ArrayList<Segment> segments = new ArrayList<>();

    public ShadowLineView(Context context) {
        super(context, null);
        init(context);
    }

    public ShadowLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Iterator<Segment> it = segments.iterator();
        while (it.hasNext()) {
            Segment e = it.next();
            // setColor also replaces the paint's alpha, so setAlpha must follow it for both the
            // line and the dots; an alpha of 0.5 gives 127 after truncation.
            paint.setColor(lineColor);
            paint.setAlpha((int) (255 * e.alpha));
            canvas.drawLine(e.start.x, e.start.y, e.end.x, e.end.y, paint);

            paint.setColor(dotColor);
            paint.setAlpha((int) (255 * e.alpha));
            canvas.drawCircle(e.start.x, e.start.y, dotRadius, paint);
            canvas.drawCircle(e.end.x, e.end.y, dotRadius, paint);

        }
    }

    public final void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Stroke width still governs drawLine under FILL style; 1dp becomes 3 pixels at density 3.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));

        Resources res = context.getResources();
        lineColor = res.getColor(R.color.lib_color_8);
        dotColor = res.getColor(R.color.base_color_assist_orange);
        // Cast truncates, so 3dp at density 1.5 gives 4 pixels rather than 4.5.
        dotRadius = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
    }

    /**
     * Non-static inner class, so creating one needs an enclosing ShadowLineView; both points are
     * kept by reference.
     */
    public final class Segment {
        public Point start, end;
        public float alpha;

        public Segment(Point start, Point end, float alpha) {
            this.start = start;
            this.end = end;
            this.alpha = alpha;
        }
    }
}
