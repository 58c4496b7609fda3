/*
 * Handles clicks on the gamepad panel, branching on kind. Kind 0 opens the mouse adjustment
 * screen. Kind 1 sends a HELLO frame and switches the test button to a progress state. Any other
 * kind raises the intensity in the text field and bar by one. Each branch works on the shared
 * panel reached through holder, and kind 0 and the colour update act only while the PC connection
 * reports connected.
 */
package com.ixvivel.game.device;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.device.DeviceListPanel.GamepadPanel;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.PcConnection;

import org.json.JSONObject;

/**
 * Click handler for intensity steps and other buttons.
 */
public final class IntensityStepListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick and is fixed at construction.
     */
    public final int kind;
    public final GamepadPanel holder;

    public IntensityStepListener(GamepadPanel holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // mouse adjustment screen
                if (holder.panel.pcConnection.connected) {
                    Intent intent = new Intent(holder.panel.activity, MouseAdjustmentActivity.class);
                    holder.panel.activity.startActivity(intent);
                }
                break;
            }

            case 1: {
                // send HELLO with the name of the first connected device
                final PcConnection pc = holder.panel.pcConnection;
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("cmd", "HELLO");
                    // Walks devices in state 2 and stops at the first connected one, so the frame
                    // carries at most one name; with none connected it is sent without a name.
                    for (Device.DeviceState item : Device.getInstance().getDevicesByState(2, false)) {
                        if (Device.getInstance().isConnected(item.id)) {
                            jo.put("name", item.getConfig().getDisplayMame());
                            break;
                        }
                    }
                    // Any failure while building or sending the frame is swallowed, and the UI
                    // below still switches to progress.
                    pc.sendFrame(jo.toString());
                } catch (Exception ignored) {}
                final GamepadPanel gamepadPanel = holder.panel.gamepadPanel;
                gamepadPanel.testButton.setVisibility(View.INVISIBLE);
                gamepadPanel.testProgress.setVisibility(View.VISIBLE);
                // After 5000 ms the panel's resetRunnable runs on its handler; this branch itself
                // never restores the test button.
                holder.panel.handler.postDelayed(holder.panel.resetRunnable, 5000);
                break;
            }

            default: {
                // Parses the current text, so a non-numeric value throws. The result is capped at
                // the bar's maximum; e.g. with max 10 and text 10 it stays 10.
                int intensity = Integer.parseInt(holder.intensityText.getText().toString())+1;
                if (intensity > holder.intensityBar.getMax()) intensity = holder.intensityBar.getMax();
                holder.intensityText.setText(String.valueOf(intensity));
                // The animated setProgress overload is used only on API 24 and above.
                if (Build.VERSION.SDK_INT >= 24) {
                    holder.intensityBar.setProgress(intensity, true);
                } else {
                    holder.intensityBar.setProgress(intensity);
                }
                // Red when the value differs from the connection's intensity; otherwise orange
                // while the status view is visible and the accent colour when it is hidden.
                if (holder.panel.pcConnection.connected)
                    holder.intensityText.setTextColor(intensity == holder.panel.pcConnection.intensity ?
                        (holder.statusView.getVisibility() == View.VISIBLE ?
                            holder.panel.activity.getResources().getColor(R.color.base_color_assist_orange) :
                            holder.panel.activity.getResources().getColor(R.color.colorAccent)) :
                        holder.panel.activity.getResources().getColor(R.color.base_color_assist_red));
                break;
            }
        }

    }
}
