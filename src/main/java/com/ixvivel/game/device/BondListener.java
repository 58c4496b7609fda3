/*
 * Dialog button handler that starts Bluetooth pairing with one device and stores it as the panel's
 * pending bond device. Unlike BondDeviceListener, it writes no preferences.
 */
package com.ixvivel.game.device;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

public final class BondListener implements DialogInterface.OnClickListener {
    public final DeviceListPanel activity;
    public final BluetoothDevice bluetoothDevice;

    public BondListener(DeviceListPanel panel, BluetoothDevice device) {
        this.activity = panel;
        this.bluetoothDevice = device;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.bluetoothDevice.createBond();
        this.activity.pendingBondDevice = this.bluetoothDevice;
    }
}
