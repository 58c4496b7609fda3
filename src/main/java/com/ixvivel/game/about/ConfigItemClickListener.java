/*
 * Handles a tap on a remote config's download button. It first requires the game to be installed,
 * then checks whether the entry's device type is among the device configs Device knows. An unknown
 * device type on a key config ("c") opens the in-activity device picker, holding a copy of the
 * entry as the pending config. Any other case clears the pending config and asks for confirmation;
 * DownloadConfirmListener then imports an existing file or starts a download.
 */
package com.ixvivel.game.about;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;

import app.minenex.OverlayManager;

public final class ConfigItemClickListener implements View.OnClickListener {
    public final MyPrivateActivity.ConfigListAdapter adapter;
    public final AccountManager.ConfigEntry entry;

    @Override
    public void onClick(View v) {
        // Mouse configs use the literal package "MOUSE_GAME_PACKAGE_NAME" instead of an installed
        // app, so they skip the install check.
        if (!"MOUSE_GAME_PACKAGE_NAME".equals(entry.packageName) && !AppUtils.isPackageInstalled(adapter.activity, entry.packageName)) {
            OverlayManager.getInstance().showMessage(adapter.activity, adapter.activity.getString(R.string.please_install_game, entry.appName), true);
            return;
        }
        boolean found = false; // 是否支持这种设备
        Device.DeviceConfig[] configs = Device.getInstance().configs;
        for (Device.DeviceConfig config : configs) {
            if (config.getName().equals(entry.deviceName)) {
                found = true;
                break;
            }
        }
        // Only key configs go to the picker; an intensity config with an unknown device falls
        // through to the plain confirm dialog.
        if (!found && entry.type.equals("c")) {
            adapter.activity.deviceAddDialog.setPendingConfig(entry);
            MyPrivateActivity.DeviceAddDialog dialog = adapter.activity.deviceAddDialog;
            // If the picker is already showing, only the pending config is replaced and the
            // opening animation is not restarted.
            if (!dialog.dialogLayout.isShown()) {
                RecyclerView.Adapter deviceAdapter = dialog.deviceAdapter;
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
                dialog.titleView.setText(R.string.device_select);
                dialog.dialogLayout.setVisibility(View.VISIBLE);
                AnimatorSet animatorSet = new AnimatorSet();
                // The background fades in over 1000 ms while the panel slides up from one dialog
                // height below its place to 0 over 250 ms.
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(dialog.dialogLayout.findViewById(R.id.bg_device_add), "alpha", 0.0f, 1.0f).setDuration(1000),
                        ObjectAnimator.ofFloat(dialog.dialogLayout.findViewById(R.id.dlg_device_add), "translationY", dialog.getActivity().getResources().getDimensionPixelSize(R.dimen.device_add_dlg_height), 0.0f).setDuration(250)
                );
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.start();
            }
            return;
        }
        // The pending config must be cleared here, because importConfigFile uses its deviceName,
        // when set, in place of the device named in the downloaded file.
        adapter.activity.deviceAddDialog.setPendingConfig(null);
        // Intensity ("i") entries get the override-confirm title; all other types get the plain
        // download-confirm title.
        new AlertDialog.Builder(adapter.activity).setTitle(entry.type.equals("i") ? R.string.my_private_configs_remote_download_override_confirm : R.string.my_private_configs_remote_download_confirm)
                .setPositiveButton(R.string.my_private_configs_remote_download, new DownloadConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null).create().show();
    }

    public ConfigItemClickListener(MyPrivateActivity.ConfigListAdapter adapter, AccountManager.ConfigEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }
}
