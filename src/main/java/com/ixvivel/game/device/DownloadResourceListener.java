/*
 * Starts a background download of the weapon resource archive when a dialog button is pressed. The
 * URL comes from the client's resource version info, and the archive is saved into the weapon
 * storage directory under a name built from the client's resource code.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.core.FileStorage;

import java.io.File;

public final class DownloadResourceListener implements DialogInterface.OnClickListener {

    public final WeaponDetectorClient client;

    public final Context context;

    public DownloadResourceListener(WeaponDetectorClient client, FragmentActivity activity) {
        this.client = client;
        this.context = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Missing version info is treated like an empty URL, so nothing is downloaded.
        String url;
        if (client.resVersionInfo == null) {
            url = "";
        } else {
            url = client.resVersionInfo.url;
        }
        if (!TextUtils.isEmpty(url)) {
            FileStorage fs = FileStorage.getInstance();
            // Passing null yields the weapon directory itself, which is created first so the
            // archive file can be written into it.
            File dir = fs.weaponFile(null);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // queueing behind them. The parameters are the source URL and the destination path;
            // for example, resource code 7 gives a file named 7.zip.
            new WeaponDetectorClient.DownloadWeaponDataTask(client, context)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url,
                            fs.weaponFile(client.getResCode() + ".zip").getAbsolutePath());
        }
    }
}
