package com.ixvivel.game.about;

import android.content.DialogInterface;

import com.ixvivel.game.util.AccountManager;

/**
 * Confirm button of the shared-config delete dialog; it deletes the remote entry through
 * AccountManager.
 */
public final class SharedConfigDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final SharedConfigDeleteClickListener deleteListener;

    public SharedConfigDeleteConfirmListener(SharedConfigDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AccountManager.getInstance().deleteConfig(deleteListener.adapter.activity, deleteListener.entry);
    }
}
