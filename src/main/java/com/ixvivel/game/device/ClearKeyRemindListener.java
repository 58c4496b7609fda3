/*
 * Dialog button handler that, when pressed, stores false under the add_kbd_key_remind preference,
 * turning that reminder flag off in the shared settings.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;
import text.StringUtil;

public final class ClearKeyRemindListener implements DialogInterface.OnClickListener {
    private final GameSettings settings;

    public ClearKeyRemindListener(GameSettings settings) { this.settings = settings; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StringUtil.setBoolean(settings.preferences, "add_kbd_key_remind", false);
    }
}
