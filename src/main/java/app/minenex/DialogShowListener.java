package app.minenex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvivel.game.R;

/**
 * Tints the dialog's buttons with the accent color.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AnchorEntry.StatusReceiver owner;
    public final AlertDialog dialog;

    public DialogShowListener(AnchorEntry.StatusReceiver owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface di) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(owner.outer.context.getResources().getColor(R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(owner.outer.context.getResources().getColor(R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(owner.outer.context.getResources().getColor(R.color.colorAccent));
    }
}
