/*
 * Recolours the dialog's positive, negative and neutral buttons with the accent colour. It runs as
 * the dialog's show listener because AlertDialog builds its buttons only when the dialog is shown.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvivel.game.R;

public final class ButtonColorListener implements DialogInterface.OnShowListener {
    public ButtonColorListener(MouseSettingsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final MouseSettingsActivity activity;
    public final AlertDialog dialog;

    @Override
    public final void onShow(DialogInterface di) {
        // The stored dialog is used, not the di argument. The colour is read again through
        // activity.self for each of the three buttons.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                activity.self.getResources().getColor(R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                activity.self.getResources().getColor(R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
                activity.self.getResources().getColor(R.color.colorAccent));
    }
}
