/*
 * Handles the confirm button of a delete dialog for one row of the config list. The rows list
 * saved configs first and then the adapter's built-in config array. A position past the saved list
 * is mapped into that array and removed through GameConfig. A position inside it deletes the
 * database row and drops it from the list; if that row was selected, the selection moves to the
 * first remaining saved config, which is bound to the device chosen in the panel's selector. Each
 * successful path shows a top-aligned toast and refreshes the adapter.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.device.DeviceListPanel.ConfigAdapter;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

import app.minenex.DbManager;
import ui.DialogHelper;

/**
 * Deletes the config at an adapter position: saved configs come first, built-in ones after them.
 */
public final class DeleteConfigListener2 implements DialogInterface.OnClickListener {
    public final ConfigAdapter adapter;
    public final int position;

    public DeleteConfigListener2(ConfigAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any position at or past the saved count, or every position when there is no saved list,
        // belongs to the built-in array.
        if (adapter.savedConfigs == null || position >= adapter.savedConfigs.size()) {
            if (adapter.configs != null && position < adapter.getItemCount()) {
                // Subtracts the saved count to get the array index; e.g. with 3 saved configs,
                // position 5 reads configs[2].
                GameConfig.Config config = adapter.configs[position-(
                    adapter.savedConfigs == null ? 0 : adapter.savedConfigs.size())];
                // Nothing is refreshed or shown unless the removal reports success.
                if (config != null && GameConfig.getInstance().removeConfig("MOUSE_GAME_PACKAGE_NAME", config)) {
                    adapter.refreshSelection();
                    adapter.notifyDataSetChanged();
                    Toast toast = DialogHelper
                        .makeText(adapter.panel.activity,
                            adapter.panel.getString(R.string.config_deleted, config.name), true);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            }
            return;
        }
        // The selected device's name and address are used only when the deleted config was the
        // selected one and another saved config remains.
        Device device = Device.getInstance();
        DbManager db = DbManager.getInstance();
        int pos = adapter.panel.deviceSelector.getSelectedIndex();
        String configName = device.getConfigName(pos);
        String address = device.getAddress(pos);
        Pair<Integer, String> pair = adapter.savedConfigs.get(position);
        // pair.first is the config's database key; pair.second is the name shown in the toast.
        db.deleteConfig(pair.first, "MOUSE_GAME_PACKAGE_NAME");
        Toast toast = DialogHelper.makeText(adapter.panel.activity,
            adapter.panel.getString(R.string.config_deleted, pair.second), true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
        // The removed pair is kept so its key can be compared with the current selection.
        pair = adapter.savedConfigs.remove(position);
        // Selection is matched by key with equals, not by object identity.
        if (adapter.selectedPair != null && adapter.selectedPair.first.equals(pair.first)) {
            if (adapter.savedConfigs.size() > 0) {
                // Falls back to the first remaining saved config and records in the database that
                // it is bound to the selected device.
                adapter.selectedPair = adapter.savedConfigs.get(0);
                db.bindDevice(adapter.selectedPair.first, configName, address,
                    "MOUSE_GAME_PACKAGE_NAME");
            } else {
                adapter.selectedPair = null;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
