package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;

import ui.DialogHelper;

/**
 * The export dialog's OK: saves the edited macro among the mouse's macros (export), or uploads it
 * to the service, shared (a code to hand on) or not. MacroUploadCallback reports the result.
 */
public final class MacroSaveClickListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity activity;
    public final EditText nameEdit;
    public final Context context;
    public final EditText authorEdit;
    public final EditText descEdit;
    public final CheckBox boundCheck;
    public final EditText boundEdit;
    public final boolean upload;
    public final boolean share;
    public final CheckBox oneTimeCheck;

    public MacroSaveClickListener(MouseMacroActivity activity, EditText nameEdit, Context context, EditText authorEdit,
                                  EditText descEdit, CheckBox boundCheck, EditText boundEdit, boolean upload,
                                  boolean share, CheckBox oneTimeCheck) {
        this.activity = activity;
        this.nameEdit = nameEdit;
        this.context = context;
        this.authorEdit = authorEdit;
        this.descEdit = descEdit;
        this.boundCheck = boundCheck;
        this.boundEdit = boundEdit;
        this.upload = upload;
        this.share = share;
        this.oneTimeCheck = oneTimeCheck;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // An empty name stops here with a toast, and nothing is saved or sent.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            Toast toast = DialogHelper.makeErrorToast(context, context.getString(R.string.property_setting_macro_please_input_name), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            return;
        }
        MacroUploadCallback callback = new MacroUploadCallback(activity, upload, share, context, nameEdit, authorEdit, descEdit);
        boolean started = GameConfig.getInstance().saveMacro(context, "MOUSE_GAME_PACKAGE_NAME", activity.macroData,
                nameEdit.getText().toString(), authorEdit.getText().toString(), descEdit.getText().toString(),
                boundCheck.isChecked() ? boundEdit.getText().toString() : "", "", upload, share,
                oneTimeCheck.isChecked(), boundCheck.isChecked(), callback);
        if (!started) {
            callback.onResult(null, false);
        } else if (upload) {
            // MacroUploadCallback dismisses it and sets it back to null.
            activity.notifyDialog = new AlertDialog.Builder(context).create();
            View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view_white, null);
            activity.notifyDialog.setView(view, 0, 0, 0, 0);
            activity.notifyDialog.setCanceledOnTouchOutside(false);
            activity.notifyDialog.show();
        }
    }
}
