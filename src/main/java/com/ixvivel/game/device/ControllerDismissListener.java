/*
 * Sends a log-key message with all four flags false through the shared connection whenever the
 * dialog this listener is attached to is dismissed.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.PcConnection;

public final class ControllerDismissListener implements DialogInterface.OnDismissListener {
    public final PcConnection settings;

    public ControllerDismissListener(PcConnection settings) {
        this.settings = settings;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        settings.sendLogKey(false, false, false, false);
    }
}
