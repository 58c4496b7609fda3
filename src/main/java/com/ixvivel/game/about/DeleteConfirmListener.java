package com.ixvivel.game.about;

import android.content.DialogInterface;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.AccountManager;

/**
 * Confirm button of the delete dialog; it deletes the remote entry through AccountManager.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final AccountManager.ConfigEntry entry;

    public DeleteConfirmListener(DeleteClickListener listener) {
        this.activity = listener.adapter.activity;
        this.entry = listener.entry;
    }

    // The same confirmation for a row of the shared-config list.
    public DeleteConfirmListener(SharedConfigDeleteClickListener listener) {
        this.activity = listener.adapter.activity;
        this.entry = listener.entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AccountManager.getInstance().deleteConfig(activity, entry);
    }
}
