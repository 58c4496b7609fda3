package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Negative button of the root dialog. It only dismisses.
 */
public final class UsbDebugCancelListener implements DialogInterface.OnClickListener {
    public UsbDebugCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
