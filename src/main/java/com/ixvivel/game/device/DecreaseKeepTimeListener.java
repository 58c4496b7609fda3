/*
 * Moves a slider's range down by 500 on each click and keeps its width, so 1000–1500 becomes
 * 500–1000. A click that would take the minimum below zero is ignored.
 */
package com.ixvivel.game.device;

import android.view.View;

import app.minenex.ValueSliderView;

public final class DecreaseKeepTimeListener implements View.OnClickListener {
    public final ValueSliderView slider;

    public DecreaseKeepTimeListener(ValueSliderView slider) {
        this.slider = slider;
    }

    @Override
    public final void onClick(View v) {
        if (slider.minValue - 500 >= 0) {
            slider.setRange(slider.minValue - 500, slider.maxValue - 500);
        }
    }
}
