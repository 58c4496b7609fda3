/*
 * Dialog button handler that sends one JSON frame, {"cmd":"RESET_INTENSITY"}, over the PC
 * connection of the gamepad panel's outer panel.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.PcConnection;

import org.json.JSONObject;

public final class ResetIntensityListener implements DialogInterface.OnClickListener {
    public final DeviceListPanel.GamepadPanel settings;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PcConnection connection = settings.outer.connection;
        // JSONObject.put throws the checked JSONException, hence the try; any failure here,
        // including from sendFrame, ends the click with nothing sent or shown.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "RESET_INTENSITY");
            String jsonString = jsonObject.toString();
            connection.sendFrame(jsonString);
        } catch (Exception e) {
        }
    }

    public ResetIntensityListener(DeviceListPanel.GamepadPanel panel) {
        this.settings = panel;
    }
}
