/*
 * Carries out a confirmed intensity deletion. It removes the entry through the weapon detector
 * client, reloads the detector's list, toggles the empty placeholder, and shows a success toast
 * naming the deleted entry.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ixvivel.game.R;

import ui.DialogHelper;

public final class DeleteIntensityConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteIntensityClickListener listener;

    public DeleteIntensityConfirmListener(final DeleteIntensityClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final WeaponDetectorClient instance = WeaponDetectorClient.getInstance();
        // When removal reports failure, nothing else happens, and no message is shown.
        if (instance.removeIntensity("MOUSE_GAME_PACKAGE_NAME", this.listener.intensity)) {
            // The list is re-read from the client rather than edited in place, so the adapter
            // shows exactly what the client now holds.
            this.listener.detector.intensities = instance.getIntensities("MOUSE_GAME_PACKAGE_NAME");
            this.listener.detector.notifyDataSetChanged();
            final DetectorListener detector = this.listener.detector;
            final WeaponDetectorClient.Intensity[] intensities = detector.intensities;
            // A null or zero-length array counts as empty and shows the placeholder view.
            if (intensities != null && intensities.length != 0) {
                detector.emptyView.setVisibility(View.GONE);
            } else {
                detector.emptyView.setVisibility(View.VISIBLE);
            }
            final Toast toast = DialogHelper.makeSuccessToast(this.listener.detector.outer.context, this.listener.detector.outer.getFormattedString(R.string.intensity_deleted, this.listener.intensity.name), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }
}
