/*
 * Writes a bitmap to a fixed qrcode.png in the shared "c" storage directory and opens a system
 * chooser to send it as an image. The file is exposed through a FileProvider URI under the package
 * name plus ".fileprovider", not as a raw file path. Writing and sharing sit in one try, so a
 * failure at any step is printed and no chooser appears.
 */
package com.ixvivel.game.device;

import android.content.Context;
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

public final class QrCodeShareClickListener implements DialogInterface.OnClickListener {
    public final Bitmap bitmap;
    public final Context context;
    public final MouseSettingsActivity activity;

    public QrCodeShareClickListener(MouseSettingsActivity activity, Bitmap bitmap, MouseSettingsActivity context) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File directoryToStore = FileStorage.getInstance().sharedFile("c", null);
        if (!directoryToStore.exists()) {
            directoryToStore.mkdirs();
        }
        // The name is fixed, so each share overwrites the image from the previous one.
        File fileToStore = FileStorage.getInstance().sharedFile("c", "qrcode.png");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileToStore);
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            // The authority must match a provider declared for the app; otherwise getUriForFile
            // throws IllegalArgumentException, which the catch below prints.
            Uri uri = FileProvider.getUriForFile(this.context, this.activity.getPackageName() + ".fileprovider", fileToStore);
            Intent wrapperIntent = new Intent();
            wrapperIntent.setAction(Intent.ACTION_SEND);
            wrapperIntent.setType("image/*");
            wrapperIntent.putExtra(Intent.EXTRA_STREAM, uri);
            Intent chooser = Intent.createChooser(wrapperIntent, this.activity.getString(R.string.app_name));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // flush has already written the bytes before the chooser starts; the stream is closed
            // afterwards in finally.
            this.activity.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
