/*
 * After the reset is confirmed, starts AccountManager.RegisterTask for the entry on the thread
 * pool executor. The task receives two strings: the request URL and a session cookie header.
 */
package com.ixvivel.game.about;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.GameSettings;

import app.core.ServerUrls;

public final class ResetConfirmListener implements DialogInterface.OnClickListener
{
	public final ResetClickListener clickListener;
	
	public ResetConfirmListener(ResetClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
		AccountManager accountManager = AccountManager.getInstance();
		MySharedActivity activity = this.clickListener.adapter.activity;
		AccountManager.ConfigEntry entry = this.clickListener.entry;
		// Does nothing when the account is logged out or while AccountManager's registering flag
		// is set, so no request is sent in those states.
		if(!accountManager.isLoggedIn() || accountManager.registering) return;
		AccountManager.RegisterTask task = new AccountManager.RegisterTask(activity, accountManager, entry);
		// The URL is the server address, then the channel query, then &key= and &type= taken from
		// the entry. The second string is the Cookie header line built from the session id.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {new StringBuilder(ServerUrls.url("https://www.gamehub.example/game/member/reset_config.php")).append(ServerUrls.baseQuery(GameSettings.getInstance().getChannel())).append("&key=").append(entry.key).append("&type=").append(entry.type).toString(), new StringBuilder("Cookie: PHPSESSID=").append(accountManager.sessionId).toString()});
    }
}
