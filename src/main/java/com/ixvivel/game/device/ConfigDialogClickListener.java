/*
 * Handles a button press in a dialog tied to a text field on the mouse settings screen. With
 * action type 0 it reads the typed name and shows a toast if the name is blank. If the store
 * already holds a config with that name for the device's game, it opens a second dialog to confirm
 * the save; otherwise it saves straight away through the activity. For every action type the field
 * then loses focus and the soft keyboard is hidden.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import app.minenex.DbManager;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;

import ui.DialogHelper;

public final class ConfigDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionType;
    public final MouseSettingsActivity activity;
    public final EditText textInput;

    public ConfigDialogClickListener(MouseSettingsActivity activity, EditText textInput, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.textInput = textInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only 0 has its own branch; any other value just clears focus and dismisses the keyboard.
        switch (this.actionType) {
            case 0: {
                MouseSettingsActivity context = this.activity;
                EditText editText = this.textInput;
                int i = MouseSettingsActivity.sentinel;
                // The device's config name is the game key for the duplicate lookup below.
                String game = Device.getInstance().getConfigName(context.deviceId);
                // Trimming makes input of only spaces count as empty, so "   " shows the prompt
                // toast instead of being saved.
                String config = editText.getText().toString().trim();
                if (config.isEmpty()) {
                    Toast toast = DialogHelper.makeToast(context, context.getString(R.string.please_input_config_name), true);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else if (DbManager.getInstance().hasConfig("MOUSE_GAME_PACKAGE_NAME", game, config)) {
                    // On a duplicate name, the positive button hands the trimmed name to
                    // SettingsApplyClickListener with action 1. Cancel closes the dialog and saves
                    // nothing.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.config_create)
                            .setMessage(R.string.config_exist_hint)
                            .setPositiveButton(R.string.save, new SettingsApplyClickListener(1, context, config))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create().show();
                } else {
                    context.saveNewConfig(config);
                }
                // This runs after all three outcomes, so the keyboard also closes when the name
                // was rejected or a confirmation dialog opened.
                editText.clearFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(editText.getWindowToken(), 0);
                break;
            }
            default: {
                Context context = this.activity;
                View editText = this.textInput;
                int i = MouseSettingsActivity.sentinel;
                editText.clearFocus();
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(editText.getWindowToken(), 0);
                break;
            }
        }
    }

}
