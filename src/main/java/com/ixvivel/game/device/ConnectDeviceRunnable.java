/*
 * Deferred task that connects one device. It holds the client, the device index and that device's
 * state. When run, it passes the index and the state's MAC address to connectDevice.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.util.Device;

public final class ConnectDeviceRunnable implements Runnable {
    public final InputClient client;
    public final int index;
    public final Device.DeviceState state;

    public ConnectDeviceRunnable(final InputClient client, final int index, final Device.DeviceState state) {
        super();
        this.client = client;
        this.index = index;
        this.state = state;
    }

    @Override
    public final void run() {
        // The MAC address is read from the state when the task runs, not when it is built.
        this.client.connectDevice(this.index, this.state.macAddress);
    }
}
