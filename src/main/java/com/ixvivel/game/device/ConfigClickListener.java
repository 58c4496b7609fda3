/*
 * Handles a button click in one of two settings screens, with the constructor's actionType
 * choosing which. With actionType 0 the activity is treated as a MouseAdjustmentActivity and the
 * click simply goes back. With any other value it is treated as a MouseSettingsActivity, and the
 * click opens a non-cancelable dialog with a text field for naming a new config. Save is handled
 * by ConfigDialogClickListener and cancel by FirmwareDialogListener, and a UiTaskRunnable is
 * posted after the dialog is shown.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;

public final class ConfigClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final int actionType;

    public ConfigClickListener(BaseActivity baseActivity, int actionType) {
        this.actionType = actionType;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        // The value of actionType decides which activity class the stored activity is cast to, so
        // a listener built with a mismatched activity throws ClassCastException when clicked.
        switch(this.actionType) {
            case 0:
                MouseAdjustmentActivity activity2 = (MouseAdjustmentActivity)this.activity;
                int defaultMode = MouseAdjustmentActivity.INITIAL_INDEX;
                activity2.onBackPressed();
                return;
            default:
                MouseSettingsActivity activity = (MouseSettingsActivity)this.activity;
                int defaultConfig = MouseSettingsActivity.defaultConfig;
                View inflate = LayoutInflater.from(activity).inflate(R.layout.edittext, null);
                final EditText editText = (EditText)inflate.findViewById(R.id.editText);
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.config_create)
                        .setPositiveButton(R.string.save, new ConfigDialogClickListener(activity, editText, 0))
                        .setNegativeButton(android.R.string.cancel, new FirmwareDialogListener(2, activity, editText))
                        .setCancelable(false)
                        .create();
                // The custom view is attached with 50, 25, 50 and 0 pixels of spacing (left, top,
                // right, bottom), and only when the dialog has a window.
                if(dialog.getWindow() != null) {
                    dialog.setView(inflate, 50, 25, 50, 0);
                }

                editText.setTextColor(activity.getResources().getColor(R.color.colorTextPrimary));
                dialog.show();
                InputClient inputClient = InputClient.getInstance();
                // Posting through the inflated view defers the task until after show() has run, on
                // that view's thread.
                inflate.post(new UiTaskRunnable(activity, inputClient, editText, 1));
        }
    }
}
