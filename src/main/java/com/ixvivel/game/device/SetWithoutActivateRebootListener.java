/*
 * Dialog button handler that turns off the without-activate mode in game settings and then reboots
 * the given InputClient.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class SetWithoutActivateRebootListener implements DialogInterface.OnClickListener {
    public final InputClient client;

    public SetWithoutActivateRebootListener(final InputClient client) {
        super();
        this.client = client;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The setting is written first, so reboot is only called after the mode has been switched
        // off.
        GameSettings.getInstance().setWithoutActivateMode(false);
        this.client.reboot();
    }
}
