/*
 * Tints all three buttons of an alert dialog with the app's accent colour once the dialog appears.
 * The delete-intensity confirmation wires it up, and it reaches the app resources through the
 * click listener's detector and panel chain.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvivel.game.R;

public final class ButtonColorOnShowListener implements DialogInterface.OnShowListener {
    /**
     * The dialog whose buttons get tinted. onShow ignores its own argument and uses this reference
     * instead.
     */
    public final AlertDialog dialog;
    public final DeleteIntensityClickListener clickListener;

    public ButtonColorOnShowListener(final DeleteIntensityClickListener clickListener, final AlertDialog dialog) {
        super();
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(final DialogInterface shownDialog) {
        // Buttons exist only once the dialog is shown.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.clickListener.detector.panel.outer.getResources().getColor(R.color.colorAccent));
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.clickListener.detector.panel.outer.getResources().getColor(R.color.colorAccent));
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(this.clickListener.detector.panel.outer.getResources().getColor(R.color.colorAccent));
    }
}
