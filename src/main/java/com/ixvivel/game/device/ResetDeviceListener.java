package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Confirm button that asks the shared InputClient instance to reboot.
 */
public final class ResetDeviceListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        InputClient.getInstance().reboot();
    }
}
