/*
 * Dialog button handler that dismisses the dialog on any button and does nothing else.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class WeaponDetectorDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
