/*
 * Dialog button handler that calls the gamepad panel's applyIntensity with both flags true;
 * IntensityListener differs only in passing false as the second flag.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class IntensityConfirmListener implements DialogInterface.OnClickListener {
    public final DeviceListPanel.GamepadPanel panel;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        panel.applyIntensity(true, true);
    }

    public IntensityConfirmListener(DeviceListPanel.GamepadPanel panel) {
        this.panel = panel;
    }
}
