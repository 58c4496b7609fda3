/*
 * Dialog button handler that opens the system location source settings screen from the panel,
 * using request code 106 so the result returns to the panel's onActivityResult.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.content.Intent;

public final class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final DeviceListPanel panel;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceListPanel fragment = this.panel;
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        fragment.startActivityForResult(intent, 106);
    }

    public LocationSettingsListener(DeviceListPanel panel) {
        this.panel = panel;
    }
}
