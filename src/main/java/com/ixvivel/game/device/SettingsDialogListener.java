package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;

import ui.DialogHelper;

/**
 * The result of a config share: on success the code is offered as text or QR
 * (ShareDialogListener), else the failure is told.
 */
public final class SettingsDialogListener implements GameConfig.Callback {
    public final ConfigShareClickListener itemListener;

    public SettingsDialogListener(ConfigShareClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public final void onResult(String key, boolean success) {
        MouseSettingsActivity activity = itemListener.activity;
        String name = itemListener.nameInput.getText().toString();
        if (!success) {
            Toast toast = DialogHelper.makeErrorToast(activity, activity.getString(R.string.config_upload_failed, name), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_share_type)
                .setItems(new String[]{activity.getString(R.string.share_type_text), activity.getString(R.string.share_type_qrcode)},
                        new ShareDialogListener(this, key))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .show();
    }
}
