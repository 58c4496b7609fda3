/*
 * Dialog button handler that starts Bluetooth pairing with one device. It first stores false under
 * a remind key in the settings preferences, then records the device on the panel as the one
 * awaiting a bond.
 */
package com.ixvivel.game.device;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;
import text.StringUtil;

public final class BondDeviceListener implements DialogInterface.OnClickListener {
    public final DeviceListPanel activity;
    public final GameSettings deviceSettings;
    public final BluetoothDevice bluetoothDevice;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StringUtil.putBoolean(deviceSettings.preferences, "without_activate_mode_bond_remind", false);
        this.bluetoothDevice.createBond();
        // Set even when createBond returns false, since its result is not checked.
        this.activity.pendingBondDevice = this.bluetoothDevice;
    }

    public BondDeviceListener(DeviceListPanel panel, GameSettings settings, BluetoothDevice device) {
        this.activity = panel;
        this.deviceSettings = settings;
        this.bluetoothDevice = device;
    }
}
