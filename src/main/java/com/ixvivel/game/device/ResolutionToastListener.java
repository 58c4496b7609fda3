/*
 * Switch listener that writes the checked state straight to the mouse_resolution_toast preference
 * on each change, so the stored value follows the switch.
 */
package com.ixvivel.game.device;

import android.widget.CompoundButton;

import com.ixvivel.game.util.GameSettings;
import text.StringUtil;

public final class ResolutionToastListener implements CompoundButton.OnCheckedChangeListener {
    private final GameSettings settings;

    ResolutionToastListener(GameSettings settings) { this.settings = settings; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        StringUtil.setBoolean(settings.preferences, "mouse_resolution_toast", isChecked);
    }
}
