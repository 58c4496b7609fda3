/*
 * Completion callback for a macro save request that runs in upload mode or export mode, chosen by
 * the first constructor flag. It first closes any progress dialog held by the activity, then picks
 * a success or failure toast whose text includes the macro name. In upload mode with the second
 * flag set, a successful result also opens a dialog for choosing how to share the returned key. It
 * also records the macro, with that key and the current time, as a shared config entry. The text
 * fields are read when the result arrives, so the toast and entry use their contents at that
 * moment.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;

import ui.DialogHelper;

public final class MacroUploadCallback implements GameConfig.Callback {
    public final Context context;
    public final MouseMacroActivity activity;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public final EditText nameField;
    public final EditText dataField;
    public final EditText extraField;

    public MacroUploadCallback(MouseMacroActivity activity, boolean firstFlag, boolean secondFlag, Context context, EditText name, EditText data, EditText extra) {
        this.activity = activity;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.context = context;
        this.nameField = name;
        this.dataField = data;
        this.extraField = extra;
    }

    @Override
    public void onResult(String key, boolean success) {
        // The reference is cleared after dismissing, so a later result skips the dismiss instead
        // of repeating it.
        if (activity.notifyDialog != null) {
            activity.notifyDialog.dismiss();
            activity.notifyDialog = null;
        }
        Toast toast;
        if (firstFlag) {
            if (success) {
                if (secondFlag) {
                    // Only the list-item listener does work here; the null negative listener just
                    // lets the cancel button close the dialog.
                    DialogInterface.OnClickListener[] listeners = {
                            new ShareChoiceListener(this, key),
                            null};
                    String[] items = {activity.getString(R.string.share_type_text),
                            activity.getString(R.string.share_type_qrcode)};
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.select_share_type)
                            .setItems(items, listeners[0])
                            .setNegativeButton(android.R.string.cancel, listeners[1])
                            .setCancelable(false)
                            .show();
                    // The timestamp is stored in whole seconds, with the milliseconds truncated by
                    // the integer division.
                    AccountManager.getInstance().addSharedConfig(new AccountManager.ConfigEntry(
                            "MOUSE_GAME_PACKAGE_NAME",
                            "",
                            "",
                            "m",
                            nameField.getText().toString(),
                            "",
                            dataField.getText().toString(),
                            extraField.getText().toString(),
                            key,
                            System.currentTimeMillis() / 1000,
                            0,
                            0,
                            0,
                            "",
                            true));
                }
                toast = DialogHelper.makeToast(context,
                        activity.getString(R.string.property_setting_macro_uploaded, nameField.getText().toString()), true);
            } else
                toast = DialogHelper.makeErrorToast(context,
                        activity.getString(R.string.property_setting_macro_upload_failed, nameField.getText().toString()), true);
        } else {
            if (success) {
                toast = DialogHelper.makeToast(context,
                        activity.getString(R.string.property_setting_macro_exported, nameField.getText().toString()), true);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                // On export success, 0 is written into the cache entry under the same key that
                // MacroConfigCallback loads macros by. The method then returns early, so the
                // shared toast code below does not show a second toast.
                GameConfig.getInstance().cacheByPath.put("MOUSE_GAME_PACKAGE_NAME", 0L);
                return;
            }
            toast = DialogHelper.makeErrorToast(context,
                    activity.getString(R.string.property_setting_macro_export_failed, nameField.getText().toString()), true);
        }
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
