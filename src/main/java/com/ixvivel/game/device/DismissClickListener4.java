/*
 * Dialog button handler whose only action is dismissing the dialog that owns the button.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class DismissClickListener4 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
