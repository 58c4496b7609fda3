/*
 * Asks the user to confirm a mouse restore, showing both a title and a message. The activity,
 * input client and device state are public fields so that RestoreConfirmListener can read them
 * when the positive button is pressed.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;

public final class RestoreClickListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final InputClient inputClient;
    public final Device.DeviceState deviceState;

    RestoreClickListener(MouseSettingsActivity activity, InputClient inputClient, Device.DeviceState deviceState) {
        this.activity = activity;
        this.inputClient = inputClient;
        this.deviceState = deviceState;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.restore_mouse);
        builder.setMessage(R.string.restore_mouse_confirm);
        builder.setPositiveButton(R.string.restore_mouse_s, new RestoreConfirmListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        // Cancel has no listener and does nothing beyond closing the dialog.
        builder.create().show();
    }
}
