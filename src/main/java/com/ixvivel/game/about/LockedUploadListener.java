/*
 * Handles the positive button of the upload confirm dialog. A locked entry needs exactly one
 * device from Device.getDevicesByState(2, false): with one, the user is asked to bind the upload
 * to it; with zero or several, only a warning is shown. An unlocked entry is uploaded at once with
 * its existing bound address.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

public final class LockedUploadListener implements DialogInterface.OnClickListener {
    public final UploadClickListener uploadListener;

    public LockedUploadListener(UploadClickListener listener) {
        this.uploadListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (uploadListener.entry.locked == 1) {
            ArrayList<Device.DeviceState> deviceList = Device.getInstance().getDevicesByState(2, false);
            AlertDialog.Builder adb;
            // With zero devices, or more than one, the builder gets no positive button, so the
            // dialog can only be cancelled.
            if (deviceList.size() != 1) {
                adb = new AlertDialog.Builder(uploadListener.adapter.activity).setMessage(R.string.upload_locked_should_connected_warning);
            } else {
                adb = new AlertDialog.Builder(uploadListener.adapter.activity).setMessage(R.string.upload_locked_should_bound_address_confirm)
                        .setPositiveButton(android.R.string.ok, new BoundAddressOkListener(this, deviceList));
            }
            adb.setNegativeButton(android.R.string.cancel, null).create().show();
        } else {
            MyPrivateActivity.handleConfigClick(uploadListener.adapter.activity, uploadListener.entry, uploadListener.entry.boundAddress);
        }
    }
}
