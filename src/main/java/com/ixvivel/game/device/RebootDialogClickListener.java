/*
 * Dialog button handler that calls reboot on the InputClient given at construction, whichever
 * button it is attached to.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class RebootDialogClickListener implements DialogInterface.OnClickListener {
    public final InputClient client;

    public RebootDialogClickListener(final InputClient client) {
        super();
        this.client = client;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.client.reboot();
    }
}
