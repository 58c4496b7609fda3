/*
 * Shows a device's pending firmware revision (name, publish date, HTML description, mandatory
 * flag, icon). It drives the revision's download and installation through the Dfu singleton, keyed
 * by the device's address. The ProgressButton's label and fill are set only in updateProgressView,
 * which re-reads Dfu state. That method is called from onCreate, onResume, the broadcast receiver,
 * the Dfu listener and DownloadClickListener. The receiver and listener are attached in onCreate
 * and detached in onDestroy. A mandatory revision replaces normal back navigation.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.view.ProgressButton;

import codec.QrCodeDecoder;
import ui.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FirmwareUpdateActivity extends BaseActivity {
    public static final int ZERO_ARG = 0;

    public int deviceId;
    /**
     * The device's address; it is the key into dfu.revisions and for every Dfu state query on this
     * screen.
     */
    public String revisionKey;

    public ProgressButton downloadButton;
    /**
     * Created lazily by DownloadClickListener when an upgrade starts, and dismissed when Dfu
     * reports the upgrade finished.
     */
    public AlertDialog progressDialog = null;
    /**
     * Bound to the upgrade dialog's view and null until that dialog is first shown, which is why
     * updateProgressView checks it before each write.
     */
    public TextView progressText = null;

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            // A device state change closes the screen only when the device is disconnected and no
            // upgrade is running for it, so losing the connection mid-upgrade keeps the screen
            // open.
            if (action.equals("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED")) {
                Device devices = Device.getInstance();
                if (!devices.isConnected(deviceId) && !Dfu.getInstance().isUpgradingDevice(revisionKey)) {
                    finish();
                }
            } else if (action.equals("com.ixvivel.game.device.dfu.action.PROGRESS_CHANGED")) {
                // Skips the redraw once the activity has been destroyed.
                if (isDestroyed()) {
                    return;
                }
                updateProgressView();
            }
        }
    };

    public final Dfu.UpdateListener dfuListener = new Dfu.UpdateListener() {
        @Override
        public void onProgress(String deviceAddress, float progress) {
            updateProgressView();
        }

        @Override
        public void onResult(String deviceAddress, boolean successful) {
            updateProgressView();
        }

        @Override
        public void onDfuFinished(String deviceAddress, boolean successful) {
            updateProgressView();
            // Only success shows a toast and closes the screen. The progress dialog is dismissed
            // in both cases, so a failure leaves the user here with the button redrawn.
            if (successful) {
                Device devices = Device.getInstance();
                ToastUtil.makeText(self, getString(R.string.device_firmware_upgrade_success, devices.getTitle(deviceId)), true).show();
                finish();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onNoFirmware(String deviceAddress) {
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_version_update);

        enableBackNavigation();
        setTitle(R.string.device_firmware_upgrade);
        setBackClickListener(v -> onBackPressed());

        Dfu dfu = Dfu.getInstance();
        // Registering only when absent keeps this listener from appearing twice in Dfu's shared
        // list; onDestroy removes it.
        if (!dfu.listeners.contains(dfuListener)) {
            dfu.listeners.add(dfuListener);
        }

        Device devices = Device.getInstance();
        // -1 is the value used when the extra is absent.
        deviceId = getIntent().getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
        revisionKey = devices.findDevice(deviceId).getAddress();

        TextView firmware = findViewById(R.id.current_version);
        firmware.setText(devices.getDeviceName(deviceId));

        TextView update = findViewById(R.id.new_version);
        // May be null when Dfu has no revision for this address; the version, date and description
        // then show empty text.
        Dfu.RevisionInfo revisionInfo = dfu.revisions.get(revisionKey);
        update.setText(getString(R.string.new_version, revisionInfo != null ? revisionInfo.name : ""));

        TextView time = findViewById(R.id.published_time);
        // time is in seconds. Multiplying by 1000L in long arithmetic converts it to milliseconds
        // without int overflow, e.g. 86400 becomes 86400000. Locale.US fixes the digits of the
        // yyyy-MM-dd pattern.
        time.setText(revisionInfo != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(revisionInfo.time * 1000L)) : "");

        TextView desc = findViewById(R.id.new_version_desc);
        desc.setText(Html.fromHtml(revisionInfo != null ? revisionInfo.desc : ""));

        TextView mandatory = findViewById(R.id.mandatory);
        if (dfu.isMandatory(revisionKey)) {
            mandatory.setVisibility(View.VISIBLE);
        } else {
            mandatory.setVisibility(View.GONE);
        }

        ImageView image = findViewById(R.id.logo);
        image.setImageBitmap(devices.getDeviceIcon(deviceId));

        downloadButton = findViewById(R.id.download);
        downloadButton.setOnClickListener(new DownloadClickListener(this, dfu, devices));

        updateProgressView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
        filter.addAction("com.ixvivel.game.device.dfu.action.PROGRESS_CHANGED");
        registerReceiver(stateReceiver, filter);

        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("update_now", false)) {
            // Posting the click defers it until after onCreate returns, so an update_now launch
            // runs the normal button flow once the screen is set up.
            new Handler().post(() -> downloadButton.performClick());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
        Dfu.getInstance().listeners.remove(dfuListener);
    }

    @Override
    public final void onBackPressed() {
        Dfu dfu = Dfu.getInstance();
        // For a mandatory revision, back does not just close this screen; it calls finishAll on
        // QrCodeDecoder's list instance instead.
        if (dfu.isMandatory(revisionKey)) {
            QrCodeDecoder.getListInstance().finishAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Dfu state may have moved on while the screen was paused, so the button is redrawn.
        updateProgressView();
    }

    /**
     * Picks one of four button states from Dfu. Upgrading shows the install percentage from
     * dfu.progress, and available and downloaded shows full with Install. Available but not
     * downloaded shows the percentage from the download task's breakpoint info. Otherwise the
     * button shows Download or Resume. Each branch updates the button first, then mirrors the same
     * number into the dialog text if it exists.
     */
    public final void updateProgressView() {
        Dfu dfu = Dfu.getInstance();
        if (dfu.isUpgradingDevice(revisionKey)) {
            int progress = dfu.isUpgradingDevice(revisionKey) ? dfu.progress : 0;
            downloadButton.setProgress(progress);
            downloadButton.setText(getString(R.string.installing, (float)progress));
            // Returning here skips only the dialog text; the button has already been updated.
            if (progressText == null) return;
            progressText.setText(String.format(Locale.getDefault(), "%d", progress));
        } else if (dfu.isAvailable(revisionKey)) {
            if (dfu.isDownloaded(revisionKey)) {
                downloadButton.setProgress(100);
                downloadButton.setText(R.string.install);
                if (progressText == null) return;
                progressText.setText(String.format(Locale.getDefault(), "%d", 100));
            } else {
                Dfu.RevisionInfo revisionInfo = dfu.revisions.get(revisionKey);
                DownloadTask downloadTask = revisionInfo != null ? revisionInfo.getDownloadTask() : null;
                BreakpointInfo breakpointInfo = downloadTask != null ? StatusUtil.getCurrentInfo(downloadTask) : null;
                // Percentage of bytes written: an offset of 512 of a total of 2048 gives 100 * 512
                // / 2048 = 25.0, shown as 25. A total of 0 or less yields 0 instead of dividing by
                // zero.
                float progress = breakpointInfo != null && breakpointInfo.getTotalLength() > 0 ? 100.0f * breakpointInfo.getTotalOffset() / (float)breakpointInfo.getTotalLength() : 0.0f;
                downloadButton.setProgress((int)progress);
                downloadButton.setText(getString(R.string.downloading, progress));
                if (progressText == null) return;
                progressText.setText(String.format(Locale.getDefault(), "%.0f", progress));
            }
        } else {
            Dfu.RevisionInfo revisionInfo = dfu.revisions.get(revisionKey);
            DownloadTask downloadTask = revisionInfo != null ? revisionInfo.getDownloadTask() : null;
            BreakpointInfo breakpointInfo = downloadTask != null ? StatusUtil.getCurrentInfo(downloadTask) : null;
            // Without breakpoint info, the button offers a fresh Download at 0; with it, Resume
            // shows the saved percentage.
            if (breakpointInfo == null) {
                downloadButton.setProgress(0);
                downloadButton.setText(R.string.download);
                if (progressText == null) return;
                progressText.setText(String.format(Locale.getDefault(), "%d", 0));
            } else {
                float progress = breakpointInfo.getTotalLength() > 0 ? 100.0f * breakpointInfo.getTotalOffset() / (float)breakpointInfo.getTotalLength() : 0.0f;
                downloadButton.setProgress((int)progress);
                downloadButton.setText(R.string.resume);
                if (progressText == null) return;
                progressText.setText(String.format(Locale.getDefault(), "%.0f", progress));
            }
        }
    }
}
