/*
 * Dialog button handler that just dismisses the dialog whose button was pressed, nothing more.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class DismissClickListener7 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
