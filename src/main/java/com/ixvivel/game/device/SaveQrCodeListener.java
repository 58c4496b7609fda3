/*
 * Dialog button handler that writes a QR code bitmap to a new timestamped PNG in shared storage
 * and then toasts the saved location. The parent directory is created first if it is missing. Any
 * failure while opening, compressing or flushing is printed and ends the method without a toast.
 * The stream is closed in every case.
 */
package com.ixvivel.game.device;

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
import ui.DialogHelper;

public final class SaveQrCodeListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity activity;
    public final Bitmap bitmap;

    public SaveQrCodeListener(MouseMacroActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File file = FileStorage.getInstance().sharedFile("m", null);
        if (!file.exists())
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        // The name is the prefix plus a timestamp with one-second resolution in the US locale, so
        // two saves within the same second write to the same file.
        file = FileStorage.getInstance().sharedFile("m", "m" + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".png");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // A null bitmap throws here and is caught like any write error. Nothing is rethrown,
            // and the toast below is not shown.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream))
                throw new IOException("PNG compression failed");
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String path = file.getAbsolutePath();
        // The toast shows the path only from a fixed directory name onward, rather than the full
        // absolute path.
        String toastText = activity.getString(R.string.qrcode_saved_at, path.substring(path.indexOf("/gamemapper")));
        Toast toast = DialogHelper.makeToast(activity, toastText, false);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
