/*
 * Shared dialog click handler with three behaviours picked by kind. Kind 0 drops focus and hides
 * the keyboard for an edit field. Kind 1 saves the gamepad panel's config under a trimmed name; if
 * that name exists, it first asks through a FirmwareDialogListener of kind 1. Any other kind
 * compares the apply listener's sensitivity, key and key type arrays with those stored for the
 * connection's current key. Each array that differs is written as JSON to preferences and pushed
 * to the connection.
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
import com.ixvivel.game.util.GameSettings;

import app.minenex.DbManager;
import com.google.gson.Gson;
import ui.DialogHelper;

public final class ConfigSaveListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object source;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                DeviceListPanel.FocusHideListener listener = ((DeviceListPanel.FocusHideListener) this.source);
                EditText editView = (EditText) this.target;
                editView.clearFocus();

                InputMethodManager imm = (InputMethodManager) listener.outer.outer.outer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                break;
            }
            case 1: {
                DeviceListPanel.GamepadPanel listener = ((DeviceListPanel.GamepadPanel) this.source);
                EditText editView = (EditText) this.target;

                Device device = Device.getInstance();
                // The config name of the panel's selected entry is the device key for the
                // duplicate lookup.
                String deviceAddr = device.getConfigName(listener.outer.selectedIndex.getIndex());
                String gamePackage = editView.getText().toString().trim();

                // A name that is empty or only whitespace only shows a toast at the top of the
                // screen; nothing is saved.
                if (gamePackage.isEmpty()) {
                    Toast toast = DialogHelper.createToast(listener.outer.activity, listener.outer.getString(R.string.please_input_config_name), true);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else {
                    DbManager configDb = DbManager.getInstance();
                    if (configDb.hasConfig("MOUSE_GAME_PACKAGE_NAME", deviceAddr, gamePackage)) {
                        // Confirming runs FirmwareDialogListener kind 1, which calls saveAs with
                        // this same trimmed name; cancel leaves the existing config untouched.
                        new AlertDialog.Builder(listener.outer.activity).setTitle(R.string.config_create).setMessage(R.string.config_exist_hint).setPositiveButton(R.string.save, new FirmwareDialogListener(1, listener, gamePackage)).setNegativeButton(android.R.string.cancel, null).create().show();
                    } else {
                        listener.saveAs(gamePackage);
                    }
                }

                // Focus and keyboard are cleared on every path, including after the confirm dialog
                // is opened.
                editView.clearFocus();

                InputMethodManager imm = (InputMethodManager) listener.outer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                break;
            }
            default: {
                // Store and apply only the mouse settings that differ from the saved ones
                DeviceListPanel.GamepadPanel.ApplyListener gamepadListener = ((DeviceListPanel.GamepadPanel.ApplyListener) this.source);
                GameSettings gameSettings = (GameSettings) this.target;

                int[] mouseSens = gameSettings.getMouseUserSensitivity(gamepadListener.outer.outer.connection.getCurrentKey());
                // A length mismatch counts as a change by itself, so the element loop only runs
                // when both arrays have the same length and never indexes past mouseSens. For
                // example, stored {5, 5} against edited {5, 6} stops at i = 1 and marks a change.
                boolean changed = mouseSens.length != gamepadListener.sensitivity.length;
                if (!changed) {
                    for (int i = 0; i < gamepadListener.sensitivity.length; i++) {
                        if (gamepadListener.sensitivity[i] != mouseSens[i]) {
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    String preferenceKey = "mouse_user_sensitivity_" + gamepadListener.outer.outer.connection.getCurrentKey();
                    // Gson writes the whole array as a JSON list, so {3, 7} becomes "[3,7]", under
                    // a key suffixed with the connection's current key so each key keeps its own
                    // values.
                    String value = new Gson().toJson(gamepadListener.sensitivity);
                    gameSettings.preferences.edit().putString(preferenceKey, value).apply();
                    gamepadListener.outer.outer.connection.setSensitivity(gamepadListener.sensitivity);
                    // Only the sensitivity branch calls applyMouseSettings; the key and key type
                    // branches only set the values on the connection.
                    gamepadListener.outer.outer.connection.applyMouseSettings();
                }

                // Same compare-then-store steps as for sensitivity, done independently, so any mix
                // of the three arrays can be written in one click.
                int[] mouseKeyCodes = gameSettings.getMouseUserKey(gamepadListener.outer.outer.connection.getCurrentKey());
                changed = mouseKeyCodes.length != gamepadListener.keys.length;
                if (!changed) {
                    for (int i = 0; i < gamepadListener.keys.length; i++) {
                        if (gamepadListener.keys[i] != mouseKeyCodes[i]) {
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    String preferenceKey = "mouse_user_key_" + gamepadListener.outer.outer.connection.getCurrentKey();
                    String value = new Gson().toJson(gamepadListener.keys);
                    gameSettings.preferences.edit().putString(preferenceKey, value).apply();
                    gamepadListener.outer.outer.connection.setKeys(gamepadListener.keys);
                }

                // Key types follow the same pattern; an unchanged array causes no preference write
                // and no call on the connection.
                int[] keyTypes = gameSettings.getMouseUserKeyType(gamepadListener.outer.outer.connection.getCurrentKey());
                changed = keyTypes.length != gamepadListener.keyTypes.length;
                if (!changed) {
                    for (int i = 0; i < gamepadListener.keyTypes.length; i++) {
                        if (gamepadListener.keyTypes[i] != keyTypes[i]) {
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    String preferenceKey = "mouse_user_key_type_" + gamepadListener.outer.outer.connection.getCurrentKey();
                    String value = new Gson().toJson(gamepadListener.keyTypes);
                    gameSettings.preferences.edit().putString(preferenceKey, value).apply();
                    gamepadListener.outer.outer.connection.setKeyTypes(gamepadListener.keyTypes);
                }
                break;
            }
        }
    }

    public ConfigSaveListener(int type, Object obj1, Object obj2) {
        this.kind = type;
        this.source = obj1;
        this.target = obj2;
    }
}
