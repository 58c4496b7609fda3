/*
 * Saves the QR bitmap as a PNG in the shared folder for the entry's type, then shows where it was
 * saved and dismisses the dialog. The name is the type plus a timestamp, so saves in different
 * seconds make separate files.
 */
package com.ixvivel.game.about;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.ixvivel.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.FileStorage;

import app.minenex.OverlayManager;

public final class SaveQrCodeListener implements DialogInterface.OnClickListener
{
	public final ShareTypeDialogListener dialogListener;
	
	public final Bitmap bitmap;
	
	public SaveQrCodeListener(ShareTypeDialogListener dialogListener, Bitmap bitmap)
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
		// sharedFile with a null name gives the type's folder, which is created along with its
		// parents before the file is opened.
		if(!dir.exists()) dir.mkdirs();
		// For type c the name has the form c_yyyy_MM_dd_HH_mm_ss.png. Locale.US keeps the digits
		// ASCII.
		file = FileStorage.getInstance().sharedFile(this.dialogListener.listener.entry.type, this.dialogListener.listener.entry.type + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".png");
		try
		{
			out = new FileOutputStream(file);
			// A false result from compress is turned into an exception, so the catch block
			// dismisses the dialog without the saved message.
			if(!this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG compression failed");
			out.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			dialog.dismiss();
			return;
		}
		finally
		{
			try
			{
				// The stream is closed on both the success and the failure path.
				if(out != null) out.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		String path = file.getAbsolutePath();
		// Shown from the public folder on, e.g. "/gamedata/shared/c/c_2024_01_02_03_04_05.png".
		path = path.substring(FileStorage.getInstance().publicDir.getParent().length());
        OverlayManager.getInstance().showMessage(this.dialogListener.listener.adapter.activity, this.dialogListener.listener.adapter.activity.getString(R.string.qrcode_saved_at, path), false);
		dialog.dismiss();
    }
}
