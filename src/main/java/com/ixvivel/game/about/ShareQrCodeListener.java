/*
 * Writes the QR bitmap to a fixed qrcode.png in the entry type's shared folder, wraps that file in
 * a FileProvider content URI and opens a share chooser for it. Each share overwrites the same
 * file. The dialog is dismissed whether or not the chooser opens.
 */
package com.ixvivel.game.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixvivel.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.FileStorage;

public final class ShareQrCodeListener implements DialogInterface.OnClickListener
{
	public final ShareTypeDialogListener dialogListener;
	
	public final Bitmap bitmap;
	
	public ShareQrCodeListener(ShareTypeDialogListener dialogListener, Bitmap bitmap)
	{
		this.dialogListener = dialogListener;
		this.bitmap = bitmap;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
		FileOutputStream out = null;
		File file = null;
		File dir = FileStorage.getInstance().sharedFile(this.dialogListener.listener.entry.type, null);
		if(!dir.exists()) dir.mkdirs();
		file = FileStorage.getInstance().sharedFile(this.dialogListener.listener.entry.type, "qrcode.png");
		try
		{
			out = new FileOutputStream(file);
			this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			// The authority is the package name plus ".fileprovider" and must match a declared
			// FileProvider. getUriForFile throws for a file outside that provider's paths, which
			// lands in the catch.
			Uri uri = FileProvider.getUriForFile(this.dialogListener.listener.adapter.activity, this.dialogListener.listener.adapter.activity.getPackageName() + ".fileprovider", file);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			Intent choose = Intent.createChooser(intent, this.dialogListener.listener.adapter.activity.getString(R.string.app_name));
			choose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.dialogListener.listener.adapter.activity.startActivity(choose);
		}
		catch(Exception e)
		{
			// Failures while writing, building the URI or starting the chooser are only logged,
			// and no message is shown.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(out != null) out.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		dialog.dismiss();
    }
}
