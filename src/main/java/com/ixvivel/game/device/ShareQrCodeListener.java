/*
 * Dialog button handler that writes the QR bitmap to a fixed-name PNG in shared storage and offers
 * it to other apps through a chooser. The file is exposed through a FileProvider URI whose
 * authority is the package name plus a fixed suffix, so a provider must be declared under that
 * authority. Each share overwrites the same file.
 */
package com.ixvivel.game.device;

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

public final class ShareQrCodeListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity activity;
    public final Bitmap bitmap;

    public ShareQrCodeListener(MouseMacroActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File file = FileStorage.getInstance().sharedFile("m", null);
        if (!file.exists())
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        file = FileStorage.getInstance().sharedFile("m", "qrcode.png");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // The stream is flushed before the URI is built, so the written bytes are in the file
            // before another app opens it.
            stream.flush();

            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            Intent chooser = Intent.createChooser(intent, activity.getString(R.string.app_name));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
