/*
 * Shared dialog click handler whose behaviour is picked by kind, with source and target cast to
 * different types for each kind. Kinds 0 and 1 only drop focus from an edit field and hide the
 * soft keyboard. Kind 2 reads a config name and saves it through MouseSettingsActivity. If the
 * name already exists, it instead opens a confirm dialog whose save button is a new kind 3
 * instance. Kind 3 and any other kind save the string in target directly.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;

import app.minenex.DbManager;
import ui.DialogHelper;

public final class ConfigNameListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; source and target must have the types that branch casts to,
     * or a ClassCastException follows.
     */
    public final int kind;
    public final Object source;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                DeviceListPanel.GamepadPanel settings = ((DeviceListPanel.GamepadPanel) this.source);
                EditText editView = (EditText) this.target;
                editView.clearFocus();

                InputMethodManager imm = (InputMethodManager) settings.outer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                break;
            }
            case 1: {
                DeviceListPanel.GamepadPanel.DismissFocusListener dismissListener = ((DeviceListPanel.GamepadPanel.DismissFocusListener) this.source);
                EditText editView = (EditText) this.target;
                editView.clearFocus();

                InputMethodManager imm = (InputMethodManager) dismissListener.outer.outer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                break;
            }
            case 2: {
                MouseSettingsActivity activity = ((MouseSettingsActivity) this.source);
                EditText input = (EditText) this.target;

                // The config name at the activity's config index is used as the device key for the
                // duplicate lookup.
                String deviceAddress = Device.getInstance().getConfigName(activity.configIndex);
                String gamePackage = input.getText().toString().trim();

                // Input that is empty or only whitespace trims to empty and only shows a toast;
                // nothing is saved.
                if (gamePackage.isEmpty()) {
                    Toast toast = DialogHelper.createToast(activity, activity.getString(R.string.please_input_config_name), true);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else {
                    DbManager configDb = DbManager.getInstance();
                    if (configDb.hasConfig("MOUSE_GAME_PACKAGE_NAME", deviceAddress, gamePackage)) {
                        // Nothing is overwritten yet: the save only happens if the user taps save,
                        // which reaches the default branch with the trimmed name.
                        new AlertDialog.Builder(activity).setTitle(R.string.save_as).setMessage(R.string.config_exist_hint).setPositiveButton(R.string.save, new ConfigNameListener(3, activity, gamePackage)).setNegativeButton(android.R.string.cancel, null).create().show();
                    } else {
                        activity.saveConfig(gamePackage);
                    }
                }

                // Reached on every path, so the keyboard closes whether the name was empty, saved
                // or sent to the confirm dialog.
                input.clearFocus();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                break;
            }
            default: {
                MouseSettingsActivity activity = ((MouseSettingsActivity) this.source);
                activity.saveConfig((String) this.target);
                break;
            }
        }
    }

    public ConfigNameListener(int type, Object obj1, Object obj2) {
        this.kind = type;
        this.source = obj1;
        this.target = obj2;
    }
}
