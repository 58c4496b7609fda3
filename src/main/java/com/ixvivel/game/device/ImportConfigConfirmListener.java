/*
 * Applies a shared config once the user confirms its import. It finds the chosen config in the
 * panel's adapter and refuses a locked config whose bound device is not currently usable.
 * Otherwise it parses the config's key data and stores the config and each key mapping in the
 * database under the selected device's config name. It reports success or failure with a toast,
 * and every path ends by refreshing the panel's list.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.device.DeviceListPanel.ConfigAdapter;
import com.ixvivel.game.device.DeviceListPanel.GamepadPanel;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;
import java.util.Iterator;

import app.minenex.MacroSlot;
import app.minenex.DbManager;
import ui.DialogHelper;

public final class ImportConfigConfirmListener implements DialogInterface.OnClickListener {
    public final ImportConfirmClickListener outer;

    public ImportConfigConfirmListener(final ImportConfirmClickListener outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final GamepadPanel panel = this.outer.adapter.outer.gamepadPanel;
        final int index = this.outer.index;
        final ConfigAdapter adapter = panel.configAdapter;
        // If items is null or the index is past the item count, all work is skipped and only the
        // list refresh at the end runs.
        if (adapter.items != null && index < adapter.getItemCount()) {
            final GameConfig.Config[] items = adapter.items;
            // The adapter position counts header rows first. For example, with 2 headers, position
            // 5 maps to items[3]; a null header list means no offset.
            final ArrayList headerList = adapter.headerList;
            // header rows come before the configs in the list
            final GameConfig.Config config = items[index - ((headerList == null) ? 0 : headerList.size())];
            // Only a config whose locked value is 1 and that has a non-empty bound address needs
            // the device check.
            if (config.locked == 1 && !TextUtils.isEmpty(config.boundAddress)) {
                final Device instance = Device.getInstance();
                final Device.DeviceState deviceByAddress = instance.findDeviceByAddress(config.boundAddress);
                // The bound device must exist, be connected, and not be flagged unbound. Otherwise
                // a cancel-only warning appears, nothing is imported, and the list is refreshed
                // before returning.
                if (deviceByAddress == null || !instance.isConnected(deviceByAddress.id) || deviceByAddress.unbound) {
                    new AlertDialog.Builder(adapter.outer.context).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener)null).show();
                    panel.refreshList();
                    return;
                }
            }
            final String data = config.data;
            Toast toast;
            // A null data string and a key list that fails to parse both fall through to the
            // apply-failed toast below.
            if (data != null) {
                final ArrayList<MouseConfig> keyList = GameConfig.parseKeyList(data);
                if (keyList != null) {
                    final Device instance2 = Device.getInstance();
                    final DbManager instance3 = DbManager.getInstance();
                    // The new row id from insertConfig is narrowed to int. It becomes the slot
                    // index that ties every inserted key row to this config.
                    final int i = (int)instance3.insertConfig(instance2.getConfigName(adapter.outer.selectedDevice.getDeviceIndex()), "MOUSE_GAME_PACKAGE_NAME", config.name, config.locked, config.boundAddress, config.icon);
                    // One MacroSlot is reused: each parsed key is set on it and then inserted, so
                    // insertConfigKey runs once per key.
                    final MacroSlot macroSlot = new MacroSlot();
                    macroSlot.label = "MOUSE_GAME_PACKAGE_NAME";
                    macroSlot.index = i;
                    final Iterator<MouseConfig> iterator = keyList.iterator();
                    while (iterator.hasNext()) {
                        macroSlot.setMapping(iterator.next());
                        instance3.insertConfigKey(macroSlot);
                    }
                    // The locked state is read back from the database rather than from the config.
                    // A locked result adds a warning dialog before the success toast.
                    if (instance3.getConfigLocked(i) == 1) {
                        new AlertDialog.Builder(adapter.outer.context).setTitle(R.string.warning).setMessage(R.string.config_locked_warning).setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener)null).create().show();
                    }
                    final DeviceListPanel outer = adapter.outer;
                    toast = DialogHelper.makeSuccessToast(outer.context, outer.getString(R.string.apply_success), true);
                    // The toast shows at the top of the screen.
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    panel.refreshList();
                    return;
                }
            }
            final DeviceListPanel outer2 = adapter.outer;
            toast = DialogHelper.makeErrorToast(outer2.context, outer2.getString(R.string.apply_fail), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
        panel.refreshList();
    }
}
