/*
 * Dialog button handler that turns the driver_mode_remind flag off in the given settings'
 * preferences, through TextBuilder.putBoolean, whichever button was pressed; it does not dismiss
 * the dialog itself.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;
import text.TextBuilder;

public final class DriverModeRemindListener implements DialogInterface.OnClickListener {

    public final GameSettings settings;

    public DriverModeRemindListener(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        TextBuilder.putBoolean(settings.preferences, "driver_mode_remind", false);
    }
}
