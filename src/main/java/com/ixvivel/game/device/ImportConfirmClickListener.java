/*
 * Handles a tap on a config row's import control by asking for confirmation. The positive button
 * runs ImportConfigConfirmListener with this listener's adapter and position, and cancel does
 * nothing.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.device.DeviceListPanel.ConfigAdapter;

public final class ImportConfirmClickListener implements View.OnClickListener {
    public final ConfigAdapter adapter;
    /**
     * This is the adapter position, which includes header rows. It is converted to an item index
     * only after the user confirms.
     */
    public final int index;

    public ImportConfirmClickListener(final ConfigAdapter adapter, final int index) {
        super();
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public final void onClick(final View v) {
        new AlertDialog.Builder(this.adapter.outer.context).setTitle(R.string.import_config_confirm).setPositiveButton(R.string.property_setting_macro_import_s, (DialogInterface.OnClickListener)new ImportConfigConfirmListener(this)).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener)null).create().show();
    }
}
