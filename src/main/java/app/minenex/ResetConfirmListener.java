/*
 * On confirm, deletes every saved sight file in the calibration view's directory and refreshes the
 * slot list so the '*' markers disappear. It then stores 0 as the detector factor for the config,
 * recomputes the displayed value with the same defaults the view uses at start-up, and asks the
 * weapon detector to refresh.
 */
package app.minenex;

import android.content.DialogInterface;

import app.shared.FeatureFlags;
import com.ixvivel.game.device.WeaponDetectorClient;

import java.io.File;

public final class ResetConfirmListener implements DialogInterface.OnClickListener {
    public final ResetClickListener clickListener;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File[] files = clickListener.calibrationView.sightDir
                .listFiles(new SightFileFilter());
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        clickListener.calibrationView.refreshSightList();
        clickListener.calibrationView.value = 0;
        DbManager.getInstance().setSightSwitcherDetectorFactor(clickListener.calibrationView.value, clickListener.configName);
        // Here value is always 0, which is below 15, so the range check sets 25 whether or not the
        // flag is on. The label shows 25 while the stored factor stays 0.
        if (clickListener.calibrationView.value <= 0 && FeatureFlags.isFeatureEnabled(clickListener.index))
            clickListener.calibrationView.value = 25;
        if (clickListener.calibrationView.value < 15 || clickListener.calibrationView.value > 35) {
            clickListener.calibrationView.value = 25;
        }
        clickListener.valueView.setText(String
                .valueOf(clickListener.calibrationView.value));
        WeaponDetectorClient.getInstance().refreshDetect(true);
    }

    public ResetConfirmListener(ResetClickListener listener) {
        this.clickListener = listener;
    }
}
