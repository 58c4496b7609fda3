/*
 * When a dialog button is pressed, saves a bitmap as a PNG in the shared "c" storage directory and
 * shows a toast with the saved path. The directory is created if it is missing. Each file name
 * comes from the current time to the second, and any failure while writing is printed and ends the
 * handler without a toast.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.FileStorage;
import text.StringUtil;
import ui.DialogHelper;

public final class QrCodeSaveClickListener implements DialogInterface.OnClickListener {
    public final Bitmap bitmap;
    public final Context context;
    public final Context activity;

    public QrCodeSaveClickListener(Context activity, Bitmap bitmap, Context context) {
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
        // The name is "c", then the underscore-separated timestamp, then ".png". Two saves within
        // the same second therefore target the same file.
        File fileToStore = FileStorage.getInstance().sharedFile("c", StringUtil.create("c")
                .append(new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()))
                .append(".png").toString());
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileToStore);
            // The quality argument has no effect for PNG, which is lossless.
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the toast, but the finally block still closes the stream.
            return;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        String path = fileToStore.getAbsolutePath();
        // The toast shows the path only from the first "/ixvivel" segment onward.
        path = path.substring(path.indexOf("/ixvivel"));
        // The toast is built on context, while the message string is resolved through activity.
        Toast toast = DialogHelper.makeSavedToast(this.context, this.activity.getString(R.string.qrcode_saved_at, path), true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
