/*
 * Click handler for a delete button that only asks for confirmation. The config is removed only
 * when the positive button is pressed, which runs a DeleteConfigListener carrying the same
 * activity, store, name and label.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.view.View;

import com.ixvivel.game.R;

import app.minenex.DbManager;

public final class DeleteConfigConfirmListener implements View.OnClickListener {

    public final MouseSettingsActivity activity;
    public final DbManager store;
    public final String name;
    public final String label;

    public DeleteConfigConfirmListener(MouseSettingsActivity activity,
                                DbManager store,
                                String name,
                                String label) {
        this.activity = activity;
        this.store = store;
        this.name = name;
        this.label = label;
    }

    @Override
    public final void onClick(View v) {
        // name and label pass through unchanged so the follow-up can rebind the device. The cancel
        // button has no listener, so it just closes the dialog.
        AlertDialog dialog = new Builder(activity)
                .setTitle(R.string.delete_config_confirm)
                .setPositiveButton(R.string.delete_config,
                        new DeleteConfigListener(activity, store, name, label))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }
}
