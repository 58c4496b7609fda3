package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Button handler whose only effect is dismissing its own dialog.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
