/*
 * Button listener that turns off the cutout reminder in the stored preferences and then closes,
 * through DialogUtil, the dialog it was built with, which need not be the one clicked.
 */
package app.minenex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.minenex.DialogUtil;
import com.ixvivel.game.util.GameSettings;

public final class CutoutRemindDismissListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public CutoutRemindDismissListener(AlertDialog dialog2) {
        this.dialog = dialog2;
    }

    public final void onClick(DialogInterface dialog2, int which) {
        DialogUtil.putBoolean(GameSettings.getInstance().preferences, "cutout_adjusted_remind", false);
        DialogUtil.dismissDialog(this.dialog);
    }
}
