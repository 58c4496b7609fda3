package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvivel.game.R;

/**
 * Colors the dialog's buttons with the accent color.
 */
public final class ButtonColorOnShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final DeleteIntensityClickListener clickListener;

    public ButtonColorOnShowListener(final DeleteIntensityClickListener clickListener, final AlertDialog dialog) {
        super();
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(final DialogInterface shownDialog) {
        // Buttons exist only once the dialog is shown. -1, -2 and -3 are the positive, negative
        // and neutral buttons.
        this.dialog.getButton(-1).setTextColor(this.clickListener.detector.panel.outer.getResources().getColor(R.color.colorAccent));
        this.dialog.getButton(-2).setTextColor(this.clickListener.detector.panel.outer.getResources().getColor(R.color.colorAccent));
        this.dialog.getButton(-3).setTextColor(this.clickListener.detector.panel.outer.getResources().getColor(R.color.colorAccent));
    }
}
