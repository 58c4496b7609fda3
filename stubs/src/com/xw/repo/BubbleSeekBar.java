package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stands for the third-party com.xw.repo.BubbleSeekBar (a seek bar that shows its value in a
 * bubble), which no package registry serves. This replacement is a plain SeekBar with the
 * members the app calls: its progress listener reports each change and the start and end of a
 * drag. The range comes from android:min/android:max in the layout.
 */
public class BubbleSeekBar extends SeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
        void onStartTrackingTouch();
        void onStopTrackingTouch();
    }

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnProgressChangedListener(final OnProgressChangedListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch();
            }
        });
    }

    /** The value is drawn on the bar itself, so a scrolled container only needs a redraw. */
    public void correctOffsetWhenContainerOnScrolling() {
        invalidate();
    }

    /** The bar's value as a float, as the library takes it; the bar keeps whole steps. */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }
}
