/*
 * Handles the intensity submit buttons. Kind 0 sends a SET_INTENSITY command with the number in
 * the text field and the connection's device id. Any other kind asks the panel to apply the
 * intensity with both flags false. Both act only while the PC connection reports connected.
 */
package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.device.DeviceListPanel.GamepadPanel;
import com.ixvivel.game.util.PcConnection;

import org.json.JSONObject;

/**
 * Click listener for the intensity submit button.
 */
public final class IntensitySubmitListener implements View.OnClickListener {
    public final int kind;
    public final GamepadPanel holder;

    public IntensitySubmitListener(GamepadPanel holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // (send intensity)
                int intensity = Integer.parseInt(holder.intensityText.getText().toString());
                final PcConnection pc = holder.panel.pcConnection;
                // Nothing is sent when the value equals currentIntensity, so tapping again without
                // changing the value sends no command.
                if (pc.connected && intensity != pc.currentIntensity) {
                    int id = pc.deviceId;
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("cmd", "SET_INTENSITY");
                        jo.put("id", id);
                        jo.put("intensity", intensity);
                        // JSON and send failures are ignored without any feedback.
                        pc.send(jo.toString());
                    } catch (Exception ignored) {}
                }
                break;
            }

            default: {
                if (holder.panel.pcConnection.connected) {
                    holder.applyIntensity(false, false);
                }
                break;
            }
        }
    }
}
