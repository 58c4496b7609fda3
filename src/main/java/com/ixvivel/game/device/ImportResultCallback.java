package com.ixvivel.game.device;

/**
 * The end of an export or upload of the PC's intensity: the result (an upload's share code) goes to
 * ShareResultRunnable, which closes the upload's progress dialog, on the panel's handler; the
 * panel's list shows an exported preset.
 */
public final class ImportResultCallback implements WeaponDetectorClient.ResultCallback {
    public final ExportIntensityCallback outer;
    public final WeaponDetectorClient client;

    public ImportResultCallback(ExportIntensityCallback outer, WeaponDetectorClient client) {
        this.outer = outer;
        this.client = client;
    }

    @Override
    public void onResult(String result, boolean successful) {
        DeviceListPanel.GamepadPanel panel = outer.exportListener.gamepadPanel;
        panel.pendingDialog = panel.progressDialog;
        panel.progressDialog = null;
        panel.detector.reload();
        panel.outer.handler.post(new ShareResultRunnable(this, successful, result));
    }
}
