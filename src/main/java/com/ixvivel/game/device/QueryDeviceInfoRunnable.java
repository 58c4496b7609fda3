/*
 * Retry task for a device info query. It logs the retry, and if the device at the index is
 * connected but still has no name key, it sends that device a heartbeat through InputClient.
 */
package com.ixvivel.game.device;

import android.text.TextUtils;

import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;

public final class QueryDeviceInfoRunnable implements Runnable {
    public final Device device;
    public final int index;

    @Override
    public final void run() {
        AppUtils.logLong("query info for " + this.device.getTitle(this.index) + " again");
        Device.DeviceState s = this.device.findDevice(index);
        if (this.device.isConnected(this.index)) {
            // A connected device that already has a name key gets nothing sent, and a disconnected
            // one is skipped entirely.
            if (TextUtils.isEmpty(s.nameKey)) {
                InputClient.getInstance().sendHeartbeat(this.index);
                return;
            }
        }
    }

    public QueryDeviceInfoRunnable(final Device device, final int index) {
        super();
        this.device = device;
        this.index = index;
    }
}
