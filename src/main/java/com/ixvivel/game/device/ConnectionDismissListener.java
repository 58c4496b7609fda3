package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.PcConnection;

/**
 * Ends a macro recording when its dialog closes: the PC stops reporting keys, or the mouse that
 * reported them (deviceId, -1 for none) gets its touches back.
 */
public final class ConnectionDismissListener implements DialogInterface.OnDismissListener {
    public final PcConnection pcConnection;
    public final InputClient inputClient;
    public final int deviceId;

    public ConnectionDismissListener(PcConnection pcConnection, InputClient inputClient, int deviceId) {
        this.pcConnection = pcConnection;
        this.inputClient = inputClient;
        this.deviceId = deviceId;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (pcConnection.connected) {
            pcConnection.sendLogKey(false, false, false, false);
        } else if (deviceId >= 0) {
            inputClient.resetTouch(deviceId, "M3");
        }
    }
}
