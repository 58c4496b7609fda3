/*
 * Confirm button of the mobile-data dialog: starts the stored task through startDownload, using
 * the adapter and row holder of the DownloadButtonListener that opened the dialog.
 */
package com.ixvivel.game.download;

import android.content.DialogInterface;

import app.download.DownloadInfo;

public final class ResumeConfirmListener implements DialogInterface.OnClickListener {
    public final DownloadButtonListener buttonListener;
    public final DownloadInfo info;

    public ResumeConfirmListener(DownloadButtonListener buttonListener, DownloadInfo info) {
        this.buttonListener = buttonListener;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadActivity.DownloadAdapter.startDownload(buttonListener.adapter, info, buttonListener.holder);
    }
}
