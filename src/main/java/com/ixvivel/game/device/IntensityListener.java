/*
 * Dialog button handler that calls applyIntensity on the gamepad panel with true then false, the
 * second flag being the one IntensityConfirmListener sets.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class IntensityListener implements DialogInterface.OnClickListener {
    public final DeviceListPanel.GamepadPanel panel;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        panel.applyIntensity(true, false);
    }

    public IntensityListener(DeviceListPanel.GamepadPanel panel) {
        this.panel = panel;
    }
}
