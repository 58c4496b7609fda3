/*
 * Handles the OK button of the dialog that offers to bind a locked upload to the single connected
 * device. It starts the upload with that device's display name as the value to bind.
 */
package com.ixvivel.game.about;

import android.content.DialogInterface;

import com.ixvivel.game.util.Device;

import java.util.ArrayList;
import java.util.List;

public final class BoundAddressOkListener implements DialogInterface.OnClickListener {
    public final List<Device.DeviceState> devices;
    public final LockedUploadListener lockedListener;

    public BoundAddressOkListener(LockedUploadListener listener, ArrayList<Device.DeviceState> devices) {
        this.lockedListener = listener;
        this.devices = devices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // LockedUploadListener creates this listener only when its list holds exactly one device,
        // so index 0 is that device.
        MyPrivateActivity.handleConfigClick(lockedListener.uploadListener.adapter.activity, lockedListener.uploadListener.entry, devices.get(0).getDisplayName());
    }
}
