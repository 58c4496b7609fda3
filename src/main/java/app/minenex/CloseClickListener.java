/*
 * Removes the calibration overlay held in OverlayManager.hostHolder and clears that field, so a
 * repeated click finds null and does nothing.
 */
package app.minenex;

import android.view.View;

public final class CloseClickListener implements  android.view.View.OnClickListener {
    @Override
    public final void onClick(View v) {
        OverlayManager manager = OverlayManager.getInstance();
        SightCalibrationView sightCalibrationView = manager.hostHolder;
        if (sightCalibrationView != null) {
            manager.dismissView(sightCalibrationView);
            manager.hostHolder = null;
        }
    }
}
