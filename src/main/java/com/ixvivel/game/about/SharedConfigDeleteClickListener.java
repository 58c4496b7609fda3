/*
 * Asks the user to confirm deleting one shared entry, in the same way ResetClickListener does for
 * reset. The positive button passes this listener, carrying the adapter and entry, to
 * SharedConfigDeleteConfirmListener, and cancel only closes the dialog.
 */
package com.ixvivel.game.about;

import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;

public final class SharedConfigDeleteClickListener implements View.OnClickListener
{
	public final MySharedActivity.SharedConfigAdapter adapter;
	
	public final AccountManager.ConfigEntry entry;
	
	public SharedConfigDeleteClickListener(MySharedActivity.SharedConfigAdapter adapter, AccountManager.ConfigEntry entry)
	{
		this.adapter = adapter;
		this.entry = entry;
	}

    @Override
    public final void onClick(View view)
    {
        new android.app.AlertDialog.Builder(this.adapter.activity).setTitle(R.string.my_shared_configs_delete_confirm).setPositiveButton(R.string.my_shared_configs_delete, new SharedConfigDeleteConfirmListener(this)).setNegativeButton(android.R.string.cancel, null).create().show();
    }
}
