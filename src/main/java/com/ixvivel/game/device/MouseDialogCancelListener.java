/*
 * Dialog button handler whose mode picks which activity method runs: 0 calls
 * MouseMacroActivity.saveAndExit, any other value calls MouseSettingsActivity.discardSettings.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.BaseActivity;

public final class MouseDialogCancelListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BaseActivity activity;

    /**
     * The activity must be a MouseMacroActivity when i is 0 and a MouseSettingsActivity otherwise,
     * or the cast in onClick throws ClassCastException.
     */
    public MouseDialogCancelListener(BaseActivity activity, int i) {
        super();
        mode = i;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch(mode) {
            case 0:
                MouseMacroActivity.saveAndExit((MouseMacroActivity)activity);
                break;
            default:
                MouseSettingsActivity.discardSettings((MouseSettingsActivity)activity);
                break;
        }
    }
}
