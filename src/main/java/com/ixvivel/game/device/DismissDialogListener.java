/*
 * Dialog button handler that only dismisses the clicked dialog, whichever button fired it.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
