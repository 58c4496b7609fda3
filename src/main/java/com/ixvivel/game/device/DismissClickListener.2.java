package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Dismisses the dialog that owns the clicked button, whichever button it was.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
