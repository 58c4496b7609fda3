/*
 * Copies the prepared share text to the system clipboard as plain text, shows the copied message
 * through OverlayManager and dismisses the dialog. It reaches the activity through the chain
 * ShareTypeDialogListener, then ShareTypeClickListener, then the adapter.
 */
package com.ixvivel.game.about;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvivel.game.R;

import app.minenex.OverlayManager;

public final class CopyTextListener implements DialogInterface.OnClickListener
{
	public final ShareTypeDialogListener dialogListener;
	
	public final String text;
	
	public CopyTextListener(ShareTypeDialogListener dialogListener, String text)
	{
		this.dialogListener = dialogListener;
		this.text = text;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
		ClipboardManager clipboardManager = (ClipboardManager) this.dialogListener.listener.adapter.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// A null clipboard service skips the copy. The clip label is null and only the text is
		// stored.
		if(clipboardManager != null) clipboardManager.setPrimaryClip(ClipData.newPlainText(null, this.text));
        OverlayManager.getInstance().showMessage(this.dialogListener.listener.adapter.activity, this.dialogListener.listener.adapter.activity.getString(R.string.about_copied), true);
		dialog.dismiss();
    }
}
