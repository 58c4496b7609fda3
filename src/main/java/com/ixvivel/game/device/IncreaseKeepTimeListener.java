/*
 * Moves a slider's range up by 500 on each click and keeps its width. A click that would take the
 * maximum past 0xffff (65535) is ignored, so 65000–65500 stays where it is.
 */
package com.ixvivel.game.device;

import android.view.View;

import app.minenex.ValueSliderView;

public final class IncreaseKeepTimeListener implements View.OnClickListener {
    public final ValueSliderView slider;

    public IncreaseKeepTimeListener(ValueSliderView slider) {
        this.slider = slider;
    }

    @Override
    public final void onClick(View v) {
        if (slider.maxValue + 500 <= 0xffff) {
            slider.setRange(slider.minValue + 500, slider.maxValue + 500);
        }
    }
}
