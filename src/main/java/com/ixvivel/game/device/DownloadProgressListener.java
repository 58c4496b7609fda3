/*
 * Receives percentage updates from an HTTP download and shows them as "please wait" text in the
 * download task's message view. Each update is posted through the client's handler, so the view is
 * touched on that handler's thread.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.R;

import app.core.HttpHelper;

public final class DownloadProgressListener implements HttpHelper.ProgressListener {

    public final WeaponDetectorClient.DownloadWeaponDataTask task;

    public DownloadProgressListener(WeaponDetectorClient.DownloadWeaponDataTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(int percent) {
        task.client.handler.post(new Runnable() {
            @Override
            public final void run() {
                // For percent 42 the view reads the localized wait text, a space, then "42%".
                task.messageView.setText(
                        task.context.getString(R.string.please_wait)
                                + " " + percent + "%");
            }
        });
    }
}
