/*
 * Handles the upload button on a local config row. It counts the remote entries of the same type
 * in AccountManager.configs and compares that count with the slot limit for the type. Below the
 * limit, it asks for confirmation and hands on to LockedUploadListener; otherwise it shows the
 * limits for both types.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;

public final class UploadClickListener implements View.OnClickListener {
    public final MyPrivateActivity.ConfigListAdapter adapter;
    public final AccountManager.ConfigEntry entry;

    public UploadClickListener(MyPrivateActivity.ConfigListAdapter adapter, AccountManager.ConfigEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        final AccountManager am = AccountManager.getInstance();
        int configCount = 0;
        for (AccountManager.ConfigEntry e : am.configs) {
            if (e.type.equals(entry.type)) {
                ++ configCount;
            }
        }
        // Example: with a "c" limit of 5 and 5 remote "c" entries, 5 < 5 is false, so only the
        // too-many message is shown.
        boolean hasSlot = configCount < am.getSlotLimit(entry.type);
        AlertDialog.Builder dlg;
        if (hasSlot) {
            dlg = new AlertDialog.Builder(adapter.activity).setTitle(R.string.my_private_configs_local_upload_confirm)
                    .setPositiveButton(R.string.my_private_configs_local_upload, new LockedUploadListener(this));
        } else {
            // This dialog has no positive button, so the user can only cancel it.
            dlg = new AlertDialog.Builder(adapter.activity).setTitle(R.string.my_private_configs_local_upload)
                    .setMessage(adapter.activity.getString(R.string.my_private_configs_local_upload_too_many, am.getSlotLimit("c"), am.getSlotLimit("i")));
        }
        dlg.setNegativeButton(android.R.string.cancel, null).create().show();
    }
}
