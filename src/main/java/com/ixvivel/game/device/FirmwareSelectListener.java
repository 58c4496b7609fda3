package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class FirmwareSelectListener implements DialogInterface.OnClickListener {
    public final Dfu owner;
    public final Dfu.RevisionInfo info;
    public final String version;

    public FirmwareSelectListener(Dfu dfu, String s, Dfu.RevisionInfo revisionInfo) {
        this.owner = dfu;
        this.version = s;
        this.info = revisionInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The address is stored before enqueueing, so the status dispatched below reports the
        // chosen version.
        this.owner.downloadAddress = version;
        info.getDownloadTask().enqueue(this.owner.downloadListener);
        this.owner.dispatchStatus(this.owner.downloadAddress);
    }
}
