/*
 * Dialog handler that turns off key capture and then loads the config at the stored position.
 * Unlike ItemSelectedConfirmListener, it leaves selectionIgnored unchanged.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class ItemSelectedDialogListener implements DialogInterface.OnClickListener {
    public ItemSelectedDialogListener(MouseSettingsActivity.SettingsItemListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    public final MouseSettingsActivity.SettingsItemListener parent;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Capture is switched off, with both flags false, before the new config loads.
        parent.activity.setCapture(false, false);
        MouseSettingsActivity.loadConfigAt(parent.activity, position);
    }
}
