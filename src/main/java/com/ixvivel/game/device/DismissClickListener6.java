/*
 * Dialog button handler that dismisses the dialog passed in, ignoring which button fired.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class DismissClickListener6 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
