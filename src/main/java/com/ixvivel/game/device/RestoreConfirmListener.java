/*
 * On confirmation, sends a command to the mouse, disconnects the device and leaves the screen.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class RestoreConfirmListener implements DialogInterface.OnClickListener {
    private final RestoreClickListener clickListener;

    RestoreConfirmListener(RestoreClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.inputClient.sendTouchAt(
                clickListener.activity.deviceId, 53, 0);
        clickListener.inputClient.disconnectDevice(
                clickListener.deviceState.id, clickListener.deviceState.macAddress);
        // Unlike the reboot path, no reconnect is scheduled here before leaving.
        clickListener.activity.onBackPressed();
    }
}
