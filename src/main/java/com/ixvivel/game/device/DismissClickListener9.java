/*
 * Dialog button handler that dismisses its dialog and does nothing else on any button.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class DismissClickListener9 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
