package com.ixvivel.game.device;

import android.content.DialogInterface;

import app.core.RootShell;

public final class UsbDebugContinueListener implements DialogInterface.OnClickListener {
    public UsbDebugContinueListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Activation is started before the dialog is dismissed.
        RootShell.getInstance().activate();
        dialog.dismiss();
    }
}
