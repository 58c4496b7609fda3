/*
 * Shares a QR code bitmap as an image when a dialog button is pressed. It writes the bitmap as a
 * PNG into the shared storage folder "i", exposes the file through the app's FileProvider and
 * opens the system chooser with a send intent.
 */
package com.ixvivel.game.device;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixvivel.game.R;

import app.core.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ShareQrClickListener implements DialogInterface.OnClickListener {

    public final DeviceListPanel.GamepadPanel gamepadPanel;

    public final Bitmap bitmap;

    public final Context context;

    public ShareQrClickListener(DeviceListPanel.GamepadPanel gamepadPanel, Bitmap bitmap, Activity activity) {
        this.gamepadPanel = gamepadPanel;
        this.bitmap = bitmap;
        this.context = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileStorage fs = FileStorage.getInstance();
        FileOutputStream out = null;
        // Passing null as the name yields the folder, which must exist before the PNG file can be
        // opened for writing.
        File dir = fs.sharedFile("i", null);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Because the name is fixed, each share overwrites the previous image.
        File imgFile = FileStorage.getInstance().sharedFile("i", "qrcode.png");
        try {
            out = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Flushing completes the write before a URI for the file is created.
            out.flush();
            // The authority is the package name plus ".fileprovider", and it must match the
            // provider declared for the app.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imgFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            Intent share = Intent.createChooser(intent, gamepadPanel.deviceList.getString(R.string.app_name));
            // NEW_TASK starts the chooser in its own task.
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            gamepadPanel.deviceList.startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether or not sharing succeeded.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
