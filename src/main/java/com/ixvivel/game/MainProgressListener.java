/*
 * Turns download progress reported through HttpHelper into a "please wait N%" text on the message
 * view of a WeaponDetectorClient.DownloadWeaponDataTask.
 */
package com.ixvivel.game;

import app.core.HttpHelper;

import com.ixvivel.game.device.WeaponDetectorClient;

public final class MainProgressListener implements HttpHelper.ProgressListener {

    public final WeaponDetectorClient.DownloadWeaponDataTask holder;

    public MainProgressListener(WeaponDetectorClient.DownloadWeaponDataTask obj) {
        holder = obj;
    }

    /**
     * Posting to the view runs the text update on the UI thread; a progress of 42 shows the
     * please_wait string followed by " 42%".
     */
    @Override
    public final void onProgress(int progress) {
        final int percent = progress;
        holder.messageView.post(new Runnable() {
            @Override
            public void run() {
                holder.messageView.setText(holder.context.getString(R.string.please_wait) + " " + percent + "%");
            }
        });
    }
}
