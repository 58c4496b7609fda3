/*
 * Runs when the delete confirmation dialog appears and paints its positive, negative and neutral
 * buttons in the accent color read from the activity's resources.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvivel.game.R;

public final class DeleteShowListener implements DialogInterface.OnShowListener {
    private final DeleteClickListener clickListener;
    private final AlertDialog dialog;

    DeleteShowListener(DeleteClickListener clickListener, AlertDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        // Coloring waits for onShow because the buttons are only available after the dialog has
        // been shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(clickListener.adapter.activity.getResources().getColor(R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(clickListener.adapter.activity.getResources().getColor(R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                .setTextColor(clickListener.adapter.activity.getResources().getColor(R.color.colorAccent));
    }
}
