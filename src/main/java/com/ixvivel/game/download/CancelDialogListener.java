/*
 * Dialog click handler that only dismisses the dialog, used as the Cancel button of the delete
 * confirmation.
 */
package com.ixvivel.game.download;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
