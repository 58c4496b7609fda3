/*
 * On any dialog button press, writes false under the "figure_mode_remind" key of the game settings
 * preferences through PrefsHelper; the dialog and button index are not read.
 */
package app.minenex;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;
import prefs.PrefsHelper;

public final class FigureModeRemindListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PrefsHelper.putBoolean(GameSettings.getInstance().preferences, "figure_mode_remind", false);
    }
}
