/*
 * Handles the delete button on a remote config row. It shows a confirm dialog whose positive
 * button gets this listener, so DeleteConfirmListener can read the adapter and entry from it.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;

public final class DeleteClickListener implements View.OnClickListener {
    public final MyPrivateActivity.ConfigListAdapter adapter;
    public final AccountManager.ConfigEntry entry;

    public DeleteClickListener(MyPrivateActivity.ConfigListAdapter adapter, AccountManager.ConfigEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // Cancel has a null listener, so it only closes the dialog; nothing is deleted unless the
        // positive button is pressed.
        new AlertDialog.Builder(adapter.activity).setTitle(R.string.my_private_configs_remote_delete_confirm)
                .setPositiveButton(R.string.my_private_configs_remote_delete, new DeleteConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null).create().show();
    }
}
