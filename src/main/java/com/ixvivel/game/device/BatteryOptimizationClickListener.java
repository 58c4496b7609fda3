/*
 * Dialog button handler that, whichever button it is attached to, stores the integer 2 under the
 * battery_optimizations_flag key in the shared game preferences.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

import prefs.PrefsHelper;

public final class BatteryOptimizationClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        PrefsHelper.putInt(GameSettings.getInstance().preferences, "battery_optimizations_flag", 2);
    }
}
