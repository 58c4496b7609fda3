/*
 * Dialog button handler that activates the shared RootShell first and then dismisses the dialog.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import app.core.RootShell;

public final class RootShellActivateClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        RootShell.getInstance().activate();
        dialog.dismiss();
    }
}
