/*
 * Colors the positive, negative and neutral buttons of an AlertDialog with the app's accent color
 * once the dialog is shown, using resources from the panel two outer links up.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.ixvivel.game.R;

public final class ButtonColorListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final DeviceListPanel.GamepadPanel.ApplyListener listener;

    /**
     * AlertDialog.getButton gives the buttons only after the dialog has been shown, which is why
     * this runs from onShow rather than while the dialog is built.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Resources res = listener.outer.outer.getResources();
        // All three buttons get colorAccent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.colorAccent));
    }

    public ButtonColorListener2(DeviceListPanel.GamepadPanel.ApplyListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }
}
