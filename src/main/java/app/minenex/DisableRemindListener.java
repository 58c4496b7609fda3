/*
 * Dialog button handler that stores false under the weapon_detect_remind key in the game settings
 * preferences, whichever button was pressed.
 */
package app.minenex;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

import app.minenex.DialogUtil;

public final class DisableRemindListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DialogUtil.saveBoolean(GameSettings.getInstance().preferences, "weapon_detect_remind", false);
	}
}
