package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;

import ui.DialogHelper;

/**
 * The share dialog's OK in mouse settings: uploads the keys of the config in use as a shared
 * config of the mouse; SettingsDialogListener offers the code it gets as text or QR.
 */
public final class ConfigShareClickListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;
    public final EditText nameInput;
    public final EditText labelInput;
    public final EditText noteInput;

    public ConfigShareClickListener(MouseSettingsActivity activity, EditText nameInput, EditText labelInput, EditText noteInput) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.labelInput = labelInput;
        this.noteInput = noteInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            Toast toast = DialogHelper.makeErrorToast(activity, activity.getString(R.string.please_input_config_name), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            return;
        }
        SettingsDialogListener callback = new SettingsDialogListener(this);
        if (!GameConfig.getInstance().saveConfig(activity, "MOUSE_GAME_PACKAGE_NAME", new java.util.ArrayList<>(activity.mouseConfigs),
                nameInput.getText().toString().trim(), labelInput.getText().toString(), noteInput.getText().toString(), "",
                activity.packageName, true, true, false, false, false, callback)) {
            callback.onResult(null, false);
        }
    }
}
