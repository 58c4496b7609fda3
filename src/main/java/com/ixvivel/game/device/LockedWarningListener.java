/*
 * The check needs a non-null selectedConfig, because its id is read first. A store lock value of
 * exactly 1 blocks the save with the config warning. If the config is not locked, any entry in
 * activity.mouseConfigs with buttonMap 1 blocks it with the macro warning. Only when neither
 * applies does it call performSave(true, true).
 */
package com.ixvivel.game.device;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.view.View;

import com.ixvivel.game.R;

import app.minenex.DbManager;

// Saves unless the config or one of its macros is locked
public final class LockedWarningListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final DbManager store;
    public final Context context;

    public LockedWarningListener(
            MouseSettingsActivity activity,
            DbManager store,
            Context context
    ) {
        this.activity = activity;
        this.store = store;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Any lock value other than 1, including 0, lets the macro check run.
        if (store.getConfigLocked(activity.selectedConfig.first) != 1) {
            boolean hasMacro = false;
            // The loop stops at the first entry with buttonMap 1. Example: buttonMaps [0, 1, 0]
            // set hasMacro on the second entry, so no save happens.
            for (MouseConfig config : activity.mouseConfigs) {
                if (config.buttonMap == 1) {
                    hasMacro = true;
                    break;
                }
            }
            if (!hasMacro) {
                activity.performSave(true, true);
            } else {
                // Both warnings are built on context rather than activity and have only an OK
                // button with no listener.
                new Builder(context)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.macro_locked_warning)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        } else {
            new Builder(context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.config_locked_warning)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }
}
