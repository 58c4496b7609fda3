/*
 * Sends the prepared share text to another app through a plain-text ACTION_SEND chooser titled
 * with the app name, then dismisses the dialog.
 */
package com.ixvivel.game.about;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixvivel.game.R;

public final class ShareTextListener implements DialogInterface.OnClickListener
{
	public final ShareTypeDialogListener dialogListener;
	
	public final String text;
	
	public ShareTextListener(ShareTypeDialogListener dialogListener, String text)
	{
		this.dialogListener = dialogListener;
		this.text = text;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The text is the full message built by ShareTypeDialogListener, including the entry key.
		intent.putExtra(Intent.EXTRA_TEXT, this.text);
		Intent choose = Intent.createChooser(intent, this.dialogListener.listener.adapter.activity.getString(R.string.app_name));
		// The flag is set on the chooser intent, the one actually started, not on the inner send
		// intent.
		choose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.dialogListener.listener.adapter.activity.startActivity(choose);
		dialog.dismiss();
    }
}
