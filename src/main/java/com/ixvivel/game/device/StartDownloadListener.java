/*
 * Positive-button handler for the mobile-data warning shown by DownloadClickListener; it starts
 * the firmware download with the host activity and its revision key.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class StartDownloadListener implements DialogInterface.OnClickListener {
    public final DownloadClickListener owner;

    public StartDownloadListener(DownloadClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dfu.startDownload(owner.host.self, owner.host.revisionKey);
    }
}
