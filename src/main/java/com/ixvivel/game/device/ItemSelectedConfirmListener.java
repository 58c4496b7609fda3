/*
 * Positive-button handler that loads the config at the chosen position into the activity, then
 * clears selectionIgnored.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class ItemSelectedConfirmListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity.SettingsItemListener parent;
    public final int position;

    public ItemSelectedConfirmListener(
            MouseSettingsActivity.SettingsItemListener parent,
            int position
    ) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MouseSettingsActivity.loadConfigAt(parent.activity, position);
        // Cleared only after loadConfigAt returns, so the flag is still set while the config
        // loads.
        parent.activity.selectionIgnored = false;
    }
}
