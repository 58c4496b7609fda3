/*
 * Handles the positive button of the delete confirm dialog by asking AccountManager to delete the
 * entry of the originating DeleteClickListener, with that adapter's activity as context.
 */
package com.ixvivel.game.about;

import android.content.DialogInterface;

import com.ixvivel.game.util.AccountManager;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener deleteListener;

    public DeleteConfirmListener(DeleteClickListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AccountManager.getInstance().deleteConfig(deleteListener.adapter.activity, deleteListener.entry);
    }
}
