package com.ixvivel.game.device;

/**
 * A Bluetooth session with one device (channel), as the input client finds it for a bound
 * device that has no valid address of its own (InputClient.findVirtualDevice). Sessions such as
 * BleOtaConnection extend it.
 */
public abstract class BluetoothSession {
    public final int channelId;

    public BluetoothSession(int channelId) {
        this.channelId = channelId;
    }

    /** The session is connected and has its characteristics, so the device can be used. */
    public boolean isReady() {
        return false;
    }
}
