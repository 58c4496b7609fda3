/*
 * Builds the second share dialog from the chosen index. Index 0 makes a text message with copy and
 * share buttons, and any other index makes a QR-code dialog with save and share buttons. It passes
 * itself to each button listener, which reaches the activity and the entry through
 * listener.adapter and listener.entry.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;

import app.qrcode.QrCodeEncoder;

public final class ShareTypeDialogListener implements DialogInterface.OnClickListener
{
	public final ShareTypeClickListener listener;
	
	public ShareTypeDialogListener(ShareTypeClickListener listener)
	{
		this.listener = listener;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
		android.app.AlertDialog alertDialog = null;
		if(which == 0)
		{
			// The app label of the entry's package becomes the fourth format argument. Type c
			// picks the keys template, i the intensity template and any other type the macro
			// template, each also filled with name, author, description and key.
			String text = AppUtils.getAppLabel(this.listener.adapter.activity, this.listener.entry.packageName);
			if(this.listener.entry.type.equals("c")) text = this.listener.adapter.activity.getString(R.string.config_share_data, this.listener.entry.name, this.listener.entry.author, this.listener.entry.description, text, this.listener.entry.key);
			else if(this.listener.entry.type.equals("i")) text = this.listener.adapter.activity.getString(R.string.intensity_share_data, this.listener.entry.name, this.listener.entry.author, this.listener.entry.description, text, this.listener.entry.key);
			else text = this.listener.adapter.activity.getString(R.string.macro_share_data, this.listener.entry.name, this.listener.entry.author, this.listener.entry.description, text, this.listener.entry.key);
			alertDialog = new AlertDialog.Builder(this.listener.adapter.activity)
				.setTitle(R.string.config_share)
				.setMessage(text)
				.setNegativeButton(android.R.string.copy, new CopyTextListener(this, text))
				.setPositiveButton(R.string.config_share_s, new ShareTextListener(this, text))
				.setNeutralButton(R.string.cancel, null)
				.setCancelable(false)
				.create();
		}
		else
		{
			Bitmap qrcode = null;
			try
			{
				// The QR content is a fixed address followed by the type and the key, so type c
				// with key k ends in "/c/k". Encoding errors are caught silently, leaving qrcode
				// null for the image view and both button listeners.
				qrcode = QrCodeEncoder.encode("https://app.padlink.example/" + this.listener.entry.type + "/" + this.listener.entry.key);
			}
			catch(Exception e)
			{
				
			}
			alertDialog = new AlertDialog.Builder(this.listener.adapter.activity)
				.setTitle(R.string.config_share)
				.setNegativeButton(R.string.save, new SaveQrCodeListener(this, qrcode))
				.setPositiveButton(R.string.config_share_s, new ShareQrCodeListener(this, qrcode))
				.setNeutralButton(R.string.cancel, null)
				.setCancelable(false)
				.create();
			// The QR image view is set only when the created dialog has a window. setView before
			// show puts the custom layout, with zero spacing, into the dialog.
			if(alertDialog.getWindow() != null)
			{
				View v = LayoutInflater.from(this.listener.adapter.activity).inflate(R.layout.share_qrcode, null);
				alertDialog.setView(v, 0, 0, 0, 0);
				((ImageView) v.findViewById(R.id.qrcode)).setImageBitmap(qrcode);
			}
		}
		alertDialog.show();
    }
}
