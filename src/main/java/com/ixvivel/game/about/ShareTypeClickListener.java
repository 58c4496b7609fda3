/*
 * Opens a list dialog that cannot be cancelled by back or outside touch, offering to share an
 * entry as text or as a QR code. ShareTypeDialogListener reads the choice as index 0 for text and
 * any other index for QR code, so the order of this array matters.
 */
package com.ixvivel.game.about;

import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;

public final class ShareTypeClickListener implements View.OnClickListener
{
	public final MySharedActivity.SharedConfigAdapter adapter;
	
	public final AccountManager.ConfigEntry entry;
	
	public ShareTypeClickListener(MySharedActivity.SharedConfigAdapter adapter, AccountManager.ConfigEntry entry)
	{
		this.adapter = adapter;
		this.entry = entry;
	}

    @Override
    public final void onClick(View view)
    {
        new android.app.AlertDialog.Builder(this.adapter.activity).setTitle(R.string.select_share_type).setItems(new String[] {this.adapter.activity.getString(R.string.share_type_text), this.adapter.activity.getString(R.string.share_type_qrcode)}, new ShareTypeDialogListener(this)).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create().show();
    }
}
