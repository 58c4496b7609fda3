/*
 * A Runnable that, when run, asks the InputClient to connect to the activity's device using the
 * MAC address from the given device state. deviceId is read when the task runs, not when it is
 * built.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.util.Device;

public final class MouseSettingsRefreshTask implements Runnable {
    public final MouseSettingsActivity activity;
    public final InputClient presenter;
    public final Device.DeviceState deviceInfo;

    public MouseSettingsRefreshTask(MouseSettingsActivity activity, InputClient presenter, Device.DeviceState deviceInfo) {
        this.activity = activity;
        this.presenter = presenter;
        this.deviceInfo = deviceInfo;
    }

    public final void run() {
        this.presenter.connectDevice(this.activity.deviceId, this.deviceInfo.macAddress);
    }
}
