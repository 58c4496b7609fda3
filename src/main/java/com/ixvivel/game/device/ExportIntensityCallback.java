/*
 * Receives the PC connection's reply to an export or upload request started by
 * ExportIntensityClickListener. onIntensityData first closes the panel's progress dialog. It then
 * reports failure on an empty result, or hands off to a warning dialog when asked. Otherwise it
 * imports the returned data through WeaponDetectorClient, using the form's options. For uploads it
 * shows a progress dialog again afterwards, and onImportDone does nothing.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.device.DeviceListPanel.GamepadPanel;
import com.ixvivel.game.util.PcConnection;

import ui.DialogHelper;

public final class ExportIntensityCallback extends GamepadPanel.WarningListener implements PcConnection.IntensityListener {

    public ExportIntensityCallback(final ExportIntensityClickListener outer) {
        super(outer);
        this.outer = outer;
    }

    @Override
    public final void onImportDone() {
    }

    @Override
    public final void onIntensityData(final String result, final boolean showWarning) {
        // The spinner opened by the click listener is closed and its field cleared first. Every
        // later branch therefore starts with no dialog showing.
        final Dialog progressDialog = this.outer.panel.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.outer.panel.progressDialog = null;
        }
        // A null or empty result means the request failed. The error toast names the entered
        // config name, and its wording depends on whether this was an upload or an export.
        if (TextUtils.isEmpty((CharSequence)result)) {
            Toast toast;
            if (this.outer.isUpload) {
                toast = DialogHelper.makeErrorToast(this.outer.context, this.outer.panel.outer.getFormattedString(R.string.intensity_upload_failed, this.outer.nameEdit.getText().toString()), true);
            }
            else {
                toast = DialogHelper.makeErrorToast(this.outer.context, this.outer.panel.outer.getFormattedString(R.string.intensity_export_failed, this.outer.nameEdit.getText().toString()), true);
            }
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            return;
        }
        if (showWarning) {
            // The warning dialog is posted to the panel's handler rather than shown directly, and
            // nothing is imported on this path.
            this.outer.panel.outer.handler.post(new WarningDialogRunnable(this));
            return;
        }
        final WeaponDetectorClient instance = WeaponDetectorClient.getInstance();
        // The arguments are the package key, the returned data, the upload flag, the listener's
        // checkedFlag, the figure checkbox state, and false. ImportResultCallback receives the
        // client so it can report back. A false return gets the same failure toast as an empty
        // result.
        if (!instance.importIntensity("MOUSE_GAME_PACKAGE_NAME", result, this.outer.isUpload, this.outer.checkedFlag, this.outer.figureBox.isChecked(), false, new ImportResultCallback(this, instance))) {
            Toast toast2;
            if (this.outer.isUpload) {
                toast2 = DialogHelper.makeErrorToast(this.outer.context, this.outer.panel.outer.getFormattedString(R.string.intensity_upload_failed, this.outer.nameEdit.getText().toString()), true);
            }
            else {
                toast2 = DialogHelper.makeErrorToast(this.outer.context, this.outer.panel.outer.getFormattedString(R.string.intensity_export_failed, this.outer.nameEdit.getText().toString()), true);
            }
            toast2.setGravity(Gravity.TOP, 0, 0);
            toast2.show();
            return;
        }
        // Only uploads put a progress dialog back up after the import call succeeds. For a plain
        // export, nothing more is shown here.
        if (this.outer.isUpload) {
            final GamepadPanel panel = this.outer.panel;
            // The field was cleared at the start of this method, so unless something has set it
            // since, a new dialog is built here.
            if (panel.progressDialog == null) {
                panel.progressDialog = new AlertDialog.Builder(this.outer.context).create();
            }
            final View inflate = LayoutInflater.from(this.outer.context).inflate(R.layout.custom_progress_dialog_view_white, (ViewGroup)null);
            this.outer.panel.progressDialog.setView(inflate, 0, 0, 0, 0);
            this.outer.panel.progressDialog.setCanceledOnTouchOutside(false);
            this.outer.panel.progressDialog.show();
        }
    }
}
