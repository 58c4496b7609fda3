/*
 * Guards an action on the mouse settings screen. A click shows a warning and stops if the selected
 * config is locked in the store, or if any loaded mouse config has buttonMap 1. Only when neither
 * holds does it call refreshItems(false, false) on the activity.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import app.minenex.DbManager;

import com.ixvivel.game.R;

import java.util.Iterator;

public final class LockedConfigClickListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final Context context;
    public final DbManager configStore;

    public LockedConfigClickListener(MouseSettingsActivity activity, DbManager configStore, Context context) {
        this.activity = activity;
        this.configStore = configStore;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        final MouseSettingsActivity settings = this.activity;
        final DbManager store = this.configStore;
        final Context ctx = this.context;
        AlertDialog.Builder builder;
        // The lock flag is looked up by the first value of the selected pair, and only exactly 1
        // blocks.
        if (store.getConfigLocked(settings.selectedPair.first.intValue()) == 1) {
            builder = new AlertDialog.Builder(ctx).setTitle(R.string.warning).setMessage(R.string.config_locked_warning)
                    .setPositiveButton(android.R.string.ok, null);
            builder.create().show();
            return;
        }
        // The scan stops at the first match, so one config with buttonMap 1 is enough to block,
        // while an empty list passes.
        Iterator<MouseConfig> it2 = settings.mouseConfigs.iterator();
        while (it2.hasNext()) {
            if (it2.next().buttonMap == 1) {
                builder = new AlertDialog.Builder(ctx).setTitle(R.string.warning).setMessage(R.string.macro_locked_warning)
                        .setPositiveButton(android.R.string.ok, null);
                builder.create().show();
                return;
            }
        }
        settings.refreshItems(false, false);
    }
}
