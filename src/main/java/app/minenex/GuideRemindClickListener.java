/*
 * Dialog button handler that stores false under the "weapon_detect_guide_remind" key in the given
 * settings' preferences through DialogUtil.saveBoolean; it ignores the button index and does not
 * dismiss the dialog itself.
 */
package app.minenex;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class GuideRemindClickListener implements DialogInterface.OnClickListener {
    public final GameSettings settings;

    public GuideRemindClickListener(GameSettings gameSettings) {
        this.settings = gameSettings;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        GameSettings gameSettings = this.settings;

        DialogUtil.saveBoolean(gameSettings.preferences, "weapon_detect_guide_remind", false);
    }
}
