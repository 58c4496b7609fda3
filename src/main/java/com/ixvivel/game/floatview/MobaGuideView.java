/*
 * Draws a 1 dp orange crosshair over the view: a horizontal line at 56.4% of the height and a
 * vertical line through the horizontal centre. Line thickness is converted from dp with the
 * display metrics, so it scales with screen density.
 */
package com.ixvivel.game.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixvivel.game.R;

public class MobaGuideView extends AppCompatImageView {
    final public Paint   linePaint;

    public MobaGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        Paint outlinePaint = new Paint();
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, m));
        linePaint.setColor(getResources().getColor(R.color.base_color_assist_orange));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, m));
        outlinePaint.setColor(getResources().getColor(R.color.base_color_assist_orange));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width  = getWidth();
        int height = getHeight();
        float half_width = width  / 2.0f;
        float center_x = half_width;
        // The horizontal guide sits below the middle, e.g. y = 564 px in a 1000 px tall view.
        float center_y = height * 0.564f;
        canvas.drawLine(0, center_y, width, center_y, linePaint);
        canvas.drawLine(center_x, 0, center_x, height, linePaint);
    }
}
