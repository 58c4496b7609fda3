/*
 * Empty click handler that MyPrivateActivity sets on the device picker panel.
 */
package com.ixvivel.game.about;

import android.view.View;

public final class DeviceAddNoOpListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {}
}
