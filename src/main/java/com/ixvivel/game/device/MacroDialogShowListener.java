/*
 * Colors the positive, negative and neutral buttons of a MouseMacroActivity's AlertDialog with the
 * accent color as soon as the dialog appears. The color is read from the resources of the
 * activity's BaseActivity self field.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;

/**
 * The instance should be registered as the OnShowListener of the same dialog it holds, because
 * onShow reads buttons from the stored dialog rather than from its argument.
 */
public final class MacroDialogShowListener implements DialogInterface.OnShowListener {
    public final MouseMacroActivity activity;
    public final AlertDialog dialog;

    /**
     * getButton works only once the dialog is shown, which is why this runs on show. All three
     * buttons get the accent color.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // AlertDialog.getButton returns null for a button the dialog was not built with, so the
        // dialog needs all three buttons or the setTextColor calls throw NullPointerException.
        TextView positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        int initialIndex = MouseMacroActivity.INITIAL_INDEX;
        positiveButton.setTextColor(((BaseActivity)this.activity).self.getResources().getColor(R.color.colorAccent));
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(((BaseActivity)this.activity).self.getResources().getColor(R.color.colorAccent));
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(((BaseActivity)this.activity).self.getResources().getColor(R.color.colorAccent));
    }

    public MacroDialogShowListener(MouseMacroActivity mouseMacroActivity, AlertDialog alertDialog) {
        super();
        this.activity = mouseMacroActivity;
        this.dialog = alertDialog;
    }
}
