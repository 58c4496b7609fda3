/*
 * Asks the user to confirm a mouse reboot. The activity, input client and device state are kept in
 * public fields so that RebootConfirmListener, and the delayed runnable it posts, can reach them
 * after the dialog closes.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;

public final class RebootClickListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final InputClient inputClient;
    public final Device.DeviceState deviceState;

    RebootClickListener(MouseSettingsActivity activity, InputClient inputClient, Device.DeviceState deviceState) {
        this.activity = activity;
        this.inputClient = inputClient;
        this.deviceState = deviceState;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.reboot_mouse_confirm);
        builder.setPositiveButton(R.string.reboot_mouse_s, new RebootConfirmListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        // Cancel has no listener, so only the positive button leads to a reboot.
        builder.create().show();
    }
}
