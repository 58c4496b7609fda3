/*
 * Slider callback that displays each raw value multiplied by a fixed scale, so with scale 50 a
 * value of 4 shows as 200. Value changes are ignored.
 */
package com.ixvivel.game.device;

import app.minenex.ValueSliderView;

public final class ResolutionFormatter implements ValueSliderView.ValueCallback {
    private final int scale;

    ResolutionFormatter(int scale) { this.scale = scale; }

    @Override
    public String formatValue(int value) {
        return String.valueOf(value * scale);
    }

    @Override
    public void onValueChanged(int value, int index) {}
}
