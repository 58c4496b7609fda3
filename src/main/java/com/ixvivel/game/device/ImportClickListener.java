/*
 * Opens a confirmation dialog for applying a saved mouse config. When the user confirms,
 * ImportConfirmListener does the work, reading the adapter and config through this listener's
 * public fields. ImportShowListener recolors the dialog buttons once the dialog is shown.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;

public final class ImportClickListener implements View.OnClickListener {
    public final MouseSettingsActivity.MouseConfigAdapter adapter;
    public final GameConfig.Config config;

    ImportClickListener(MouseSettingsActivity.MouseConfigAdapter adapter, GameConfig.Config config) {
        this.adapter = adapter;
        this.config = config;
    }

    @Override
    public void onClick(View view) {
        // A null config leaves nothing to apply, so the click does nothing.
        if (config != null) {
            AlertDialog dialog = new AlertDialog.Builder(adapter.activity, 4)
                    .setTitle(R.string.import_config_confirm)
                    .setPositiveButton(R.string.apply, new ImportConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            Window dialogWindow = dialog.getWindow();
            // The dim flag is cleared only when a window exists, so the dialog shows without
            // darkening the screen behind it.
            if (null != dialogWindow) {
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            ImportShowListener showListener = new ImportShowListener(this, dialog);
            dialog.setOnShowListener(showListener);
            dialog.show();
        }
    }
}
