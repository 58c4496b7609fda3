/*
 * Runnable that shows a warning dialog with the intensity-locked message and a single OK button
 * that only closes it, built on the activity reached through the warning listener's outer panel.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;

import com.ixvivel.game.R;

public final class WarningDialogRunnable implements Runnable {
    public final DeviceListPanel.GamepadPanel.WarningListener listener;

    @Override
    public final void run() {
        new AlertDialog.Builder(listener.outer.activity)
                .setTitle(R.string.warning)
                .setMessage(R.string.intensity_locked_warning)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    public WarningDialogRunnable(DeviceListPanel.GamepadPanel.WarningListener listener) {
        this.listener = listener;
    }
}
