/*
 * Handles the positive button of the remote download confirm dialog. If the shared file for the
 * entry's type and key already exists, it is imported at once. Otherwise its folder is created,
 * and a ConfigDownloadTask fetches the text, saves it and imports it when done.
 */
package com.ixvivel.game.about;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixvivel.game.device.InputClient;

import java.io.File;

import app.core.FileStorage;
import app.core.ServerUrls;

public final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final ConfigItemClickListener clickListener;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File file = FileStorage.getInstance().sharedFile(clickListener.entry.type, clickListener.entry.key);
        if (file.exists()) {
            MyPrivateActivity.importConfigFile(clickListener.adapter.activity, clickListener.entry.type, file);
            return;
        }
        // With no parent folder, or one that cannot be created, the request ends silently with no
        // message.
        File dir = file.getParentFile();
        if (dir == null) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The activity's downloading flag is set by the ConfigDownloadTask constructor and cleared
        // in onPostExecute, so a tap during a running download starts nothing.
        if (!clickListener.adapter.activity.downloading) {
            if (clickListener.entry.type.equals("i")) {
                // Intensity and key configs use different server URLs; the key config URL also
                // carries the input client's screen width and height. Any other type starts no
                // download.
                new MyPrivateActivity.ConfigDownloadTask(clickListener.adapter.activity, clickListener.entry.type, clickListener.entry.key).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerUrls.intensityUrl(null, true, clickListener.entry.key, false, false));
            } else if (clickListener.entry.type.equals("c")) {
                final InputClient ic = InputClient.getInstance();
                new MyPrivateActivity.ConfigDownloadTask(clickListener.adapter.activity, clickListener.entry.type, clickListener.entry.key).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerUrls.configUrl(clickListener.adapter.activity, null, ic.screenWidth, ic.screenHeight, null, true, clickListener.entry.key, false, false));
            }
        }
    }

    public DownloadConfirmListener(ConfigItemClickListener listener) {
        clickListener = listener;
    }
}
