/*
 * Stores the keep-screen-on switch state in the settings' preferences, then adds or clears
 * FLAG_KEEP_SCREEN_ON on the panel activity's window to match, so the flag follows the switch on
 * every change.
 */
package com.ixvivel.game.device;

import android.view.WindowManager;

import com.ixvivel.game.device.DeviceListPanel.GamepadPanel;
import com.ixvivel.game.util.GameSettings;

import com.suke.widget.SwitchButton;

import prefs.PrefsHelper;

/**
 * Handles "keep screen on" switching.
 */
public final class KeepScreenOnListener implements SwitchButton.OnCheckedChangeListener {
    public final GamepadPanel holder;
    public final GameSettings device;

    public KeepScreenOnListener(GamepadPanel holder, GameSettings device) {
        this.holder = holder;
        this.device = device;
    }

    @Override
    public final void onCheckedChanged(SwitchButton switchView, boolean enabled) {
        // Saved under the key mouse_keep_screen_on before the window flag changes.
        PrefsHelper.putBoolean(device.preferences, "mouse_keep_screen_on", enabled);
        if (enabled) {
            holder.panel.activity.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            holder.panel.activity.getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
