/*
 * Asks the user to confirm a reset for one shared entry. The positive button hands this listener,
 * with its adapter and entry, to ResetConfirmListener, and the cancel button only closes the
 * dialog.
 */
package com.ixvivel.game.about;

import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;

public final class ResetClickListener implements View.OnClickListener
{
	public final MySharedActivity.SharedConfigAdapter adapter;
	
	public final AccountManager.ConfigEntry entry;
	
	public ResetClickListener(MySharedActivity.SharedConfigAdapter adapter, AccountManager.ConfigEntry entry)
	{
		this.adapter = adapter;
		this.entry = entry;
	}

    @Override
    public final void onClick(View view)
    {
        new android.app.AlertDialog.Builder(this.adapter.activity).setTitle(R.string.my_shared_configs_reset_confirm).setPositiveButton(R.string.my_shared_configs_reset, new ResetConfirmListener(this)).setNegativeButton(android.R.string.cancel, null).create().show();
    }
}
