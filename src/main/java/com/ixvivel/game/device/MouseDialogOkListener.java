/*
 * Dialog button handler whose mode picks which activity method runs: 0 calls
 * MouseMacroActivity.exitWithoutSave, any other value calls MouseSettingsActivity.saveSettings.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.BaseActivity;

public final class MouseDialogOkListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final BaseActivity activity;

    /**
     * Pass a MouseMacroActivity with i equal to 0 and a MouseSettingsActivity otherwise, or the
     * cast in onClick throws ClassCastException.
     */
    public MouseDialogOkListener(BaseActivity activity, int i) {
        super();
        mode = i;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch(mode) {
            case 0:
                MouseMacroActivity.exitWithoutSave((MouseMacroActivity)activity);
                break;
            default:
                MouseSettingsActivity.saveSettings((MouseSettingsActivity)activity);
                break;
        }
    }
}
