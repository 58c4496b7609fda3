package com.ixvivel.game.about;

import android.content.DialogInterface;

import com.ixvivel.game.util.AccountManager;

/**
 * Runs after the user confirms deletion. The delete itself is left to AccountManager, with the
 * activity as context.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	public final DeleteClickListener clickListener;
	
	public DeleteConfirmListener(DeleteClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
		AccountManager.getInstance().deleteConfig(this.clickListener.adapter.activity, this.clickListener.entry);
    }
}
