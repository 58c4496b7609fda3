/*
 * Handles a tap on an intensity's delete control by opening a confirmation dialog. Confirming
 * hands off to DeleteIntensityConfirmListener, and cancel just closes the dialog.
 * ButtonColorOnShowListener tints the buttons when the dialog appears.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.ixvivel.game.R;

public final class DeleteIntensityClickListener implements View.OnClickListener {
    /**
     * The entry that is removed if the user confirms.
     */
    public final WeaponDetectorClient.Intensity intensity;
    public final DetectorListener detector;

    public DeleteIntensityClickListener(final DetectorListener detector, final WeaponDetectorClient.Intensity intensity) {
        super();
        this.detector = detector;
        this.intensity = intensity;
    }

    @Override
    public final void onClick(final View v) {
        final AlertDialog create = new AlertDialog.Builder(this.detector.outer.context, 4).setTitle(R.string.intensity_delete_confirm).setPositiveButton(R.string.delete_config, (DialogInterface.OnClickListener)new DeleteIntensityConfirmListener(this)).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener)null).create();
        final Window window = create.getWindow();
        // getWindow can return null, so the flag is cleared only when a window exists.
        if (window != null) {
            window.clearFlags(2);
        }
        // This is set before show() so the tinting listener is in place when the dialog first
        // appears.
        create.setOnShowListener((DialogInterface.OnShowListener)new ButtonColorOnShowListener(this, create));
        create.show();
    }
}
