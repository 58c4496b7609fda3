/*
 * Handles the delete confirmation by removing the config from the shared GameConfig store, then
 * rebuilding the adapter's list from the store instead of editing it in place. The empty view is
 * toggled to match the new count, and a success toast names the deleted config. If removal fails,
 * nothing changes and no toast is shown.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import ui.DialogHelper;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) { this.clickListener = clickListener; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final GameConfig configManager = GameConfig.getInstance();
        if (configManager.removeConfig("MOUSE_GAME_PACKAGE_NAME", clickListener.config)) {
            MouseSettingsActivity.MouseConfigAdapter adapter = clickListener.adapter;
            // The list is reloaded for the activity's packageName so it matches the store after
            // removal, and notifyDataSetChanged must follow this reassignment.
            adapter.configs = configManager.findConfigs("MOUSE_GAME_PACKAGE_NAME",
                    adapter.activity.packageName);
            adapter.notifyDataSetChanged();
            // A null result is treated the same as an empty array, so the empty view shows in both
            // cases.
            if (null == adapter.configs || 0 == adapter.configs.length) {
                adapter.emptyView.setVisibility(View.VISIBLE);
            } else {
                adapter.emptyView.setVisibility(View.GONE);
            }
            Toast deleteSuccToast = DialogHelper.makeSuccessToast(
                    clickListener.adapter.activity,
                    clickListener.adapter.activity.getString(R.string.config_deleted, clickListener.config.name),
                    true);
            deleteSuccToast.setGravity(Gravity.TOP, 0, 0);
            deleteSuccToast.show();
        }
    }
}
