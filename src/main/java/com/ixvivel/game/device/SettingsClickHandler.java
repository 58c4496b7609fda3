/*
 * Dispatches clicks by kind, and target's type depends on kind: kinds 0 and 1 expect a
 * GamepadPanel, and any other kind expects a PendingTask, which is executed. Kind 0 applies the
 * intensity when connected, asking first in a three-button dialog when offline. Kind 1 lowers the
 * intensity shown in the text field and bar by one.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.device.DeviceListPanel.GamepadPanel;
import com.ixvivel.game.util.AppUtils;

import tasks.PendingTask;

/**
 * Handles simple clicks in the "Mouse settings" tab.
 */
public final class SettingsClickHandler implements View.OnClickListener {
    public final int kind;
    /**
     * Its runtime type must match kind, or the cast in onClick throws ClassCastException.
     */
    public final Object target;

    public SettingsClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                final GamepadPanel p = (GamepadPanel) target;
                if (p.panel.pcConnection.connected) {
                    // When offline the dialog offers share, upload and cancel, with share and
                    // upload each handled by its own listener; otherwise the intensity is applied
                    // at once with both flags true.
                    if (AppUtils.isOffline()) {
                        new AlertDialog.Builder(p.panel.activity)
                            .setPositiveButton(R.string.intensity_share_s, new IntensityConfirmListener(p))
                            .setNegativeButton(R.string.intensity_upload_s, new IntensityListener(p))
                            .setNeutralButton(R.string.cancel, null)
                            .show();
                    } else {
                        p.applyIntensity(true, true);
                    }
                }
                break;
            }

            case 1: {
                final GamepadPanel p = (GamepadPanel) target;
                // Decrements the parsed text and floors the result at 0; e.g. text 0 stays 0, and
                // non-numeric text throws.
                int intensity = Integer.parseInt(p.intensityText.getText().toString())-1;
                if (intensity < 0) intensity = 0;
                p.intensityText.setText(String.valueOf(intensity));
                if (Build.VERSION.SDK_INT >= 24) {
                    p.intensityBar.setProgress(intensity, true);
                } else {
                    p.intensityBar.setProgress(intensity);
                }
                // Red when the value differs from the connection's currentIntensity; otherwise
                // orange while the status view is visible and the accent colour when it is hidden.
                if (p.panel.pcConnection.connected)
                    p.intensityText.setTextColor(intensity == p.panel.pcConnection.currentIntensity ?
                        (p.statusView.getVisibility() == View.VISIBLE ?
                            p.panel.activity.getResources().getColor(R.color.base_color_assist_orange) :
                            p.panel.activity.getResources().getColor(R.color.colorAccent)) :
                        p.panel.activity.getResources().getColor(R.color.base_color_assist_red));
                break;
            }

            default: {
                ((PendingTask) target).execute();
                break;
            }
        }
    }
}
