/*
 * Applies a chosen config to the current mouse. It first checks any lock binding, then parses the
 * config's key data and writes it as a new database config with one key row per mapping. On
 * success it records the new id and name on the activity, reloads the saved configs and refreshes
 * the views. A null data string or a null key list ends in a failure toast. A locked config bound
 * to an address that is missing, disconnected or busy stops early with a warning, and the progress
 * dialog is left open.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

import app.minenex.DbManager;
import app.minenex.MacroSlot;
import ui.DialogHelper;

public final class ImportConfirmListener implements DialogInterface.OnClickListener {
    private final ImportClickListener clickListener;

    ImportConfirmListener(ImportClickListener clickListener) { this.clickListener = clickListener; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final MouseSettingsActivity activity = clickListener.adapter.activity;
        final GameConfig.Config config = clickListener.config;
        final Dialog progressDialog = clickListener.adapter.dialog;
        // A locked config bound to a mouse may only be applied while that mouse is connected and usable
        if (config.locked == 1 && !TextUtils.isEmpty(config.boundAddress)) {
            Device device = Device.getInstance();
            Device.DeviceState deviceState = device.findDeviceByAddress(config.boundAddress);
            // Any one of three conditions blocks applying: no known device for the address, the
            // device is not connected, or the device is flagged busy.
            if (deviceState == null || !device.isConnected(deviceState.id) || deviceState.busy) {
                AlertDialog warningDialog = new AlertDialog.Builder(activity, 4)
                        .setTitle(R.string.apply_with_bound_address_warning)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                Window dialogWindow = warningDialog.getWindow();
                if (null != dialogWindow) {
                    dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                warningDialog.setOnShowListener(new ButtonColorListener(activity, warningDialog));
                warningDialog.show();
                return;
            }
        }
        progressDialog.dismiss();
        String data = config.data;
        if (data != null) {
            // A null list from parseKeyList is handled like a null data string and falls through
            // to the failure toast.
            ArrayList<MouseConfig> mappings = GameConfig.parseKeyList(data);
            if (mappings != null) {
                Device device = Device.getInstance();
                DbManager database = DbManager.getInstance();
                // The long row id from the insert is narrowed to int. The new config is stored
                // under the config name for this activity's deviceId and keeps the source config's
                // name, lock, bound address and icon.
                int configId = (int) database.insertConfig(device.getConfigName(activity.deviceId),
                        "MOUSE_GAME_PACKAGE_NAME", config.name, config.locked, config.boundAddress, config.icon);
                // The id and name are recorded before the keys are written, and
                // appliedConfigRecord is looked up further down through this pair's first element.
                activity.appliedConfig = new Pair<>(configId, config.name);
                // A single MacroSlot is reused for every mapping: its label and index stay fixed
                // to the new config, and only the mapping changes. For example, three parsed
                // mappings give three insertConfigKey calls, each with index configId.
                MacroSlot slot = new MacroSlot();
                slot.label = "MOUSE_GAME_PACKAGE_NAME";
                slot.index = configId;
                for (MouseConfig mapping : mappings) {
                    slot.setMapping(mapping);
                    database.insertConfigKey(slot);
                }
                // The lock is read back from the database rather than taken from config.locked. A
                // locked result adds a warning dialog on top of the success toast.
                if (database.getConfigLocked(configId) == 1) {
                    new AlertDialog.Builder(activity).setTitle(R.string.warning)
                            .setMessage(R.string.config_locked_warning)
                            .setPositiveButton(android.R.string.ok, null).create().show();
                }
                Toast saveSuccToast = DialogHelper.makeSuccessToast(
                        activity, activity.getString(R.string.save_success), true);
                saveSuccToast.setGravity(Gravity.TOP, 0, 0);
                saveSuccToast.show();
                // The applied record and the game's saved config list are reloaded before the two
                // refresh calls, which come last.
                activity.appliedConfigRecord = database.getConfig(activity.appliedConfig.first.intValue());
                activity.savedConfigs = DbManager.getInstance()
                        .loadConfigsForGame(activity.packageName, "MOUSE_GAME_PACKAGE_NAME");
                activity.refreshConfigViews();
                activity.refreshSettingsViews();
                // Returning here keeps the success path from reaching the failure toast.
                return;
            }
        }
        Toast saveFailToast = DialogHelper.makeFailToast(
                activity, activity.getString(R.string.save_fail), true);
        saveFailToast.setGravity(Gravity.TOP, 0, 0);
        saveFailToast.show();
    }
}
