/*
 * Confirm handler for the export or upload form. It checks that a name was entered. If the PC
 * connection is up, it shows a progress dialog, installs ExportIntensityCallback as the
 * connection's intensity listener, and sends an EXPORT_INTENSITY JSON command built from the form
 * fields. Without a connection it shows an upload-failed or export-failed toast instead. The reply
 * arrives later through the callback, which reads the form widgets and flags stored here.
 */
package com.ixvivel.game.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.device.DeviceListPanel.GamepadPanel;
import com.ixvivel.game.util.PcConnection;

import org.json.JSONObject;

import ui.DialogHelper;

public final class ExportIntensityClickListener implements DialogInterface.OnClickListener {
    public final CheckBox boundCheck;
    public final EditText boundEdit;
    public final Context context;
    /**
     * Passed through unchanged to the import call in ExportIntensityCallback.
     */
    public final boolean checkedFlag;
    /**
     * Read by the callback when it imports the result. The JSON sent here always sets withFigure
     * to true, whatever this box shows.
     */
    public final CheckBox figureBox;
    public final GamepadPanel panel;
    public final EditText nameEdit;
    public final EditText authorEdit;
    public final EditText descEdit;
    /**
     * Selects upload or export wording in the error toasts. In the callback, it also decides
     * whether the progress dialog reappears after import.
     */
    public final boolean isUpload;

    /**
     * Both sets of fields are filled from the same arguments. The note on the second set explains
     * how the two sets pair up.
     */
    public ExportIntensityClickListener(final GamepadPanel panel, final EditText nameEdit, final Activity context, final EditText authorEdit,
                                 final EditText descEdit, final CheckBox boundCheck, final EditText boundEdit, final boolean isUpload, final boolean checkedFlag, final CheckBox figureBox) {
        super();
        this.panel = panel;
        this.nameEdit = nameEdit;
        this.context = context;
        this.authorEdit = authorEdit;
        this.descEdit = descEdit;
        this.boundCheck = boundCheck;
        this.boundEdit = boundEdit;
        this.isUpload = isUpload;
        this.checkedFlag = checkedFlag;
        this.figureBox = figureBox;
        this.gamepadPanel = panel;
        this.activity = context;
        this.nameInput = nameEdit;
        this.authorInput = descEdit;
        this.descInput = authorEdit;
        this.keyBox = boundCheck;
        this.iconInput = boundEdit;
        this.uploading = isUpload;
        this.showChoice = checkedFlag;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // An empty name stops here with an error toast. Nothing is sent and no progress dialog
        // appears.
        if (TextUtils.isEmpty(this.nameEdit.getText())) {
            final Toast toast = DialogHelper.makeErrorToast(this.context, this.panel.outer.getString(R.string.intensity_export_please_input_name), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            return;
        }
        final DeviceListPanel outer = this.panel.outer;
        // The connected flag is read once. If it is false, no request is attempted and only a
        // failure toast is shown.
        if (outer.pcConnection.connected) {
            // An existing progress dialog is reused, and it gets a freshly inflated content view
            // each time.
            if (panel.progressDialog == null) {
                panel.progressDialog = new AlertDialog.Builder(this.context).create();
            }
            final View inflate = LayoutInflater.from(this.context).inflate(R.layout.custom_progress_dialog_view_white, (ViewGroup)null);
            this.panel.progressDialog.setView(inflate, 0, 0, 0, 0);
            this.panel.progressDialog.setCanceledOnTouchOutside(false);
            this.panel.progressDialog.show();
            final PcConnection pcConnection = outer.pcConnection;
            final String string = this.nameEdit.getText().toString();
            final String string2 = this.authorEdit.getText().toString();
            final String s = this.descEdit.getText().toString();
            String s2;
            // The bound address is sent only when the lock box is checked. Otherwise an empty
            // string goes out, and locked is sent as false to match.
            if (this.boundCheck.isChecked()) {
                s2 = this.boundEdit.getText().toString();
            }
            else {
                s2 = "";
            }
            // The listener is installed before the send, so the reply finds this callback. Any
            // earlier listener on the connection is replaced.
            pcConnection.intensityListener = new ExportIntensityCallback(this);
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("cmd", (Object)"EXPORT_INTENSITY");
                jsonObject.put("packageName", (Object)"MOUSE_GAME_PACKAGE_NAME");
                // The device field is brand and model joined by a slash; for example, brand X and
                // model Y give X/Y.
                jsonObject.put("device", (Object)(Build.BRAND + "/" + Build.MODEL));
                jsonObject.put("name", (Object)string);
                jsonObject.put("author", (Object)string2);
                jsonObject.put("desc", (Object)s);
                jsonObject.put("boundAddress", (Object)s2);
                // Expiry is fixed at 0, and the intensity, adjustment and figure flags are always
                // true. Only name, author, desc, boundAddress and locked vary from one request to
                // the next.
                jsonObject.put("expiry", 0L);
                jsonObject.put("locked", this.boundCheck.isChecked());
                jsonObject.put("withIntensity", true);
                jsonObject.put("withAdjustment", true);
                jsonObject.put("withFigure", true);
                // The whole command goes out as one JSON string.
                pcConnection.send(jsonObject.toString());
            }
            catch (Exception ex) {}
        }
        else {
            Toast toast2;
            // This uses the same upload-or-export wording choice as the callback, naming the
            // entered config.
            if (this.isUpload) {
                toast2 = DialogHelper.makeErrorToast(this.context, this.panel.outer.getFormattedString(R.string.intensity_upload_failed, this.nameEdit.getText().toString()), true);
            }
            else {
                toast2 = DialogHelper.makeErrorToast(this.context, this.panel.outer.getFormattedString(R.string.intensity_export_failed, this.nameEdit.getText().toString()), true);
            }
            toast2.setGravity(Gravity.TOP, 0, 0);
            toast2.show();
        }
    }

    /**
     * The form under the names the share result reads, which puts descInput where the author goes
     * and authorInput where the note goes: the author is descInput, the note authorInput, the lock
     * box and its address keyBox and iconInput.
     */
    public final GamepadPanel gamepadPanel;
    public final Activity activity;
    public final EditText nameInput;
    public final EditText authorInput;
    public final EditText descInput;
    public final CheckBox keyBox;
    public final EditText iconInput;
    public final boolean uploading;
    public final boolean showChoice;
    /**
     * Not final and not set by the constructor, so it stays null unless assigned after
     * construction.
     */
    public CheckBox oneTimeBox;
}
