/*
 * On confirmation, sends a command to the mouse and disconnects it. It then schedules
 * RebootDelayRunnable on the activity's handler to reconnect after three seconds and leaves the
 * screen.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class RebootConfirmListener implements DialogInterface.OnClickListener {
    public final RebootClickListener clickListener;

    RebootConfirmListener(RebootClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.inputClient.sendTouchAt(clickListener.activity.deviceId, 51, 0);
        clickListener.inputClient.disconnectDevice(clickListener.deviceState.id, clickListener.deviceState.macAddress);
        clickListener.activity.previousValue = clickListener.activity.currentValue;
        // Reconnect once the mouse has had time to restart
        clickListener.activity.handler.postDelayed(new RebootDelayRunnable(this), 3000);
        // onBackPressed runs right after the post, so the reconnect fires from the handler after
        // this screen has been left.
        clickListener.activity.onBackPressed();
    }
}
