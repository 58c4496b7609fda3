/*
 * Runs after the user confirms a deletion. It deletes the spinner's selected config from the store
 * and from activity.configList, then repairs currentConfig and selectedConfig when either pointed
 * at the deleted id. Finally it refreshes the list and header and broadcasts the
 * MOUSE_CONFIG_CHANGED action.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.game.R;

import app.minenex.DbManager;
import ui.ToastUtil;

// Deletes the config selected in the spinner and falls back to the first remaining one
public final class DeleteConfigListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;
    public final DbManager store;
    public final String name;
    public final String label;

    public DeleteConfigListener(
            MouseSettingsActivity activity,
            DbManager store,
            String name,
            String label
    ) {
        this.activity = activity;
        this.store = store;
        this.name = name;
        this.label = label;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The spinner position is used as an index into configList, so both must list configs in
        // the same order. In each pair, first is the config id and second is the shown name.
        Pair<Integer, String> selected = activity.configList
                .get(activity.configSpinner.getSelectedItemPosition());
        store.deleteConfig(selected.first, "MOUSE_GAME_PACKAGE_NAME");

        Toast toast = ToastUtil.makeText(activity,
                activity.getString(R.string.config_deleted, selected.second),
                true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();

        // The position is read again before refreshList runs, so it still points at the same entry
        // that was deleted from the store.
        selected = activity.configList.remove(activity.configSpinner.getSelectedItemPosition());

        // This branch runs only when the deleted id is the one currently bound. Example: the list
        // is ids [5, 8] and 5 is bound. After 5 is removed, 8 is bound to name and label and
        // currentConfig is reread from the store. If no configs remain, currentConfig becomes
        // null.
        if (activity.currentConfig != null && selected.first.equals(activity.currentConfig.first)) {
            if (activity.configList.size() > 0) {
                store.bindDevice(
                        activity.configList.get(0).first,
                        name,
                        label,
                        "MOUSE_GAME_PACKAGE_NAME");
                activity.currentConfig = store.resolveConfig(name, label, "MOUSE_GAME_PACKAGE_NAME");
            } else {
                activity.currentConfig = null;
            }
        }
        // Runs after currentConfig is settled. A deleted selection becomes a fresh copy of the new
        // current pair, or null when nothing is bound.
        if (activity.selectedConfig != null && selected.first.equals(activity.selectedConfig.first)) {
            if (activity.currentConfig != null) {
                activity.selectedConfig = new Pair<>(
                        activity.currentConfig.first,
                        activity.currentConfig.second);
            } else {
                activity.selectedConfig = null;
            }
        }

        // The list and header refresh only after both fields are updated, so they show the final
        // state.
        activity.refreshList();
        activity.refreshHeader();
        activity.sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
    }
}
