package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Confirms replacing a config of the same name: kind 1 makes the new config under that name.
 */
public final class SettingsApplyClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MouseSettingsActivity activity;
    public final String name;

    public SettingsApplyClickListener(int kind, MouseSettingsActivity activity, String name) {
        this.kind = kind;
        this.activity = activity;
        this.name = name;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            activity.saveNewConfig(name);
        }
    }
}
