/*
 * Opens the system share chooser for a plain-text message when a dialog button is pressed, titling
 * the chooser with the app name and starting it through the panel's device list.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixvivel.game.R;

public final class ShareTextClickListener implements DialogInterface.OnClickListener {
    public final DeviceListPanel.GamepadPanel gamepadPanel;
    public final String shareText;

    public ShareTextClickListener(DeviceListPanel.GamepadPanel gamepadPanel, String shareText) {
        this.gamepadPanel = gamepadPanel;
        this.shareText = shareText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The text/plain type limits the chooser to apps that accept text.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        Intent share = Intent.createChooser(intent, gamepadPanel.deviceList.getString(R.string.app_name));
        // NEW_TASK starts the chooser in its own task.
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gamepadPanel.deviceList.startActivity(share);
    }
}
