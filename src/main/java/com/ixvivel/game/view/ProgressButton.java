package com.ixvivel.game.view;

import common.AngleConverterBase;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.ixvivel.game.R;

/**
 * Draws a fill whose width is proportional to progress within [minProgress, maxProgress], over an
 * idle or progress background chosen by setProgress.
 */
public class ProgressButton extends AppCompatButton {
    public int progress;
    public int minProgress = 0;
    public int maxProgress = 100;
    public float cornerRadius = 0;
    public float inset = 0;
    public GradientDrawable progressDrawable;
    public GradientDrawable fillDrawable;
    public GradientDrawable idleDrawable;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressDrawable = new GradientDrawable();
        fillDrawable = new GradientDrawable();
        idleDrawable = new GradientDrawable();

        int idleColor = getResources().getColor(R.color.download_progress_background_color);
        int fillColor = getResources().getColor(R.color.download_button_background_color);
        int progressColor = getResources().getColor(R.color.download_progress_background_color);

        // The numeric indexes below are positions in AngleConverterBase.PROGRESS_BUTTON_ATTRS, so
        // reordering that array changes which attribute each read returns.
        TypedArray attributes = context.obtainStyledAttributes(attrs, AngleConverterBase.PROGRESS_BUTTON_ATTRS);

        try {
            inset = attributes.getDimension(7, inset);
            cornerRadius = attributes.getDimension(1, cornerRadius);
            idleColor = attributes.getColor(0, idleColor);
            idleDrawable.setColor(idleColor);
            progressColor = attributes.getColor(5, progressColor);
            progressDrawable.setColor(progressColor);
            fillColor = attributes.getColor(6, fillColor);
            fillDrawable.setColor(fillColor);
            progress = attributes.getInteger(4, progress);
            minProgress = attributes.getInteger(3, minProgress);
            maxProgress = attributes.getInteger(2, maxProgress);
        } finally {
            attributes.recycle();
        }

        idleDrawable.setCornerRadius(cornerRadius);
        progressDrawable.setCornerRadius(cornerRadius);
        // The fill sits inside the inset, so its corner radius is reduced by the same amount to
        // keep the curves concentric.
        fillDrawable.setCornerRadius(cornerRadius - inset);
        // Any progress read from attributes is discarded. Starting below minProgress means no fill
        // is drawn until setProgress is called.
        progress = minProgress - 1;
        setBackgroundDrawable(idleDrawable);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The lower bound is exclusive, so progress equal to minProgress draws no fill. The range
        // check also prevents the division below when minProgress equals maxProgress.
        if(progress > minProgress && progress <= maxProgress) {
            float width = (float)getMeasuredWidth();
            // Example: measured width 300, range 0..100 and progress 25 give a width of 75.
            width = width / (maxProgress - minProgress) * (progress - minProgress);
            // A width of at least two corner radii keeps both rounded ends intact on small
            // progress values.
            if(width < 2 * cornerRadius)
                width = 2 * cornerRadius;
            fillDrawable.setBounds((int)inset, (int)inset, (int)(width - inset), getMeasuredHeight() - (int)inset);
            fillDrawable.draw(canvas);
        }
        // The fill is drawn before the superclass content, so text stays on top of it.
        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Both bounds are inclusive here, so progress equal to minProgress shows the progress
        // background but no fill.
        this.setBackgroundDrawable((progress < minProgress || progress > maxProgress) ? idleDrawable : progressDrawable);
        invalidate();
    }

    /**
     * Changing a bound neither redraws nor re-selects the background; call setProgress afterwards.
     */
    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
}
