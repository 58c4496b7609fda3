/*
 * Opens a confirmation dialog for deleting one mouse config from the adapter's list. The positive
 * button hands off to DeleteConfirmListener, which reads this listener's public adapter and config
 * fields. DeleteShowListener recolors the buttons once the dialog is shown.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;

public final class DeleteClickListener implements View.OnClickListener {
    public final MouseSettingsActivity.MouseConfigAdapter adapter;
    public final GameConfig.Config config;

    DeleteClickListener(MouseSettingsActivity.MouseConfigAdapter adapter, GameConfig.Config config) {
        this.adapter = adapter;
        this.config = config;
    }

    @Override
    public void onClick(View view) {
        AlertDialog dialog = new AlertDialog.Builder(adapter.activity, 4)
                .setTitle(R.string.delete_config_confirm)
                .setPositiveButton(R.string.delete_config, new DeleteConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        Window dialogWindow = dialog.getWindow();
        // The window is checked for null before the dim flag is cleared, so the dialog appears
        // without darkening the screen behind it.
        if (null != dialogWindow) {
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The show listener has to be attached before show(), because the button recoloring can
        // only happen once the dialog's buttons exist.
        DeleteShowListener showListener = new DeleteShowListener(this, dialog);
        dialog.setOnShowListener(showListener);
        dialog.show();
    }
}
