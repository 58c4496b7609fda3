/*
 * Slider callback that shows values as plain decimal text, so 1500 appears as "1500", and ignores
 * change events.
 */
package com.ixvivel.game.device;

import app.minenex.ValueSliderView;

public final class PlainValueFormatter implements ValueSliderView.ValueCallback {
    @Override
    public final void onValueChanged(int oldValue, int newValue) {
    }

    @Override
    public final String formatValue(int value) {
        return String.valueOf(value);
    }
}
