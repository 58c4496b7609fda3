package app.minenex;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

/**
 * Stores false under "bag_mode_remind" in the game preferences, whichever button was pressed.
 */
public final class ResetBagModeRemindClickListener implements DialogInterface.OnClickListener {
  @Override public final void onClick(DialogInterface dialog, int which) {
    DialogUtil.saveFlag(GameSettings.getInstance().preferences, "bag_mode_remind", false);
  }
}
