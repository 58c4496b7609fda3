/*
 * Handles the firmware screen's download button. Once the revision is downloaded, it checks the
 * connection kind and the battery, then starts the upgrade and shows a non-cancelable progress
 * dialog. Otherwise it starts the download, after a network check and possibly a data-usage
 * confirmation. It reads and writes the host activity's public fields (deviceId, revisionKey,
 * progressDialog, progressText). Every click path except the two warning returns ends by asking
 * the host to redraw its progress.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;

/**
 * Click handler of the download button in FirmwareUpdateActivity.
 */
public final class DownloadClickListener implements View.OnClickListener {
    /**
     * These fields are public because StartDownloadListener reaches host and dfu through them.
     */
    public final FirmwareUpdateActivity host;
    public final Dfu dfu;
    public final Device device;

    public DownloadClickListener(FirmwareUpdateActivity host, Dfu dfu, Device devices) {
        this.host = host;
        this.dfu = dfu;
        this.device = devices;
    }

    @Override
    public void onClick(View v) {
        // A finished download turns this button from a download trigger into an install trigger.
        // The two checks below stop with a warning dialog and skip the progress redraw.
        if (dfu.isDownloaded(host.revisionKey)) {
            // firmware can only be upgraded over Bluetooth
            if (device.findDevice(host.deviceId).kind != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(host);
                builder.setTitle(R.string.remind);
                builder.setMessage(host.getString(R.string.upgrade_firmware_bluetooth_only));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
                return;
            }
            // Devices without a battery skip the level check; with one, a level under 3 blocks the
            // upgrade.
            if (device.hasBattery(host.deviceId) && device.getBatteryLevel(host.deviceId) < 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(host);
                builder.setTitle(R.string.remind);
                builder.setMessage(host.getString(R.string.upgrade_firmware_battery_low));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
                return;
            }
            Dfu.getInstance().startUpgrade(host.self, device.getTitle(host.deviceId), host.revisionKey);
            // The dialog is shown only if Dfu reports the revision available or already upgrading
            // after startUpgrade has been called.
            if (dfu.isAvailable(host.revisionKey) || dfu.isUpgradingDevice(host.revisionKey)) {
                // The host's dialog object is reused across clicks; only its content view is
                // replaced each time.
                if (host.progressDialog == null) {
                    host.progressDialog = new AlertDialog.Builder(host.self).create();
                }
                View view = LayoutInflater.from(host.self).inflate(R.layout.custom_upgrading_dialog_view, null);
                host.progressDialog.setView(view, 0, 0, 0, 0);
                host.progressDialog.setCanceledOnTouchOutside(false);
                host.progressDialog.setCancelable(false);
                host.progressDialog.show();
                // Binding progressText after the dialog is shown lets updateProgressView write the
                // percentage into the dialog from now on.
                host.progressText = view.findViewById(R.id.progress);
            }
        } else {
            // A getNetworkType result of 0 shows a toast, 1 asks for confirmation before
            // downloading, and any other value downloads at once.
            int type = AppUtils.getNetworkType(host.self);
            if (type == 0) {
                Toast.makeText(host.self, R.string.check_network, Toast.LENGTH_SHORT).show();
            } else if (type == 1) {
                new AlertDialog.Builder(host.self)
                        .setTitle(R.string.download_data_notice)
                        .setMessage(host.getString(R.string.download_data_warning))
                        .setPositiveButton(R.string.resume, new StartDownloadListener(this))
                        .setNegativeButton(R.string.stop, new DismissClickListener())
                        .setCancelable(false)
                        .create().show();
            } else {
                dfu.startDownload(host.self, host.revisionKey);
            }
        }
        // Redraws the button for whatever state the steps above left Dfu in.
        host.updateProgressView();
    }
}
