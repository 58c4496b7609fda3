/*
 * Button listener that dismisses the dialog that was clicked and then, through DialogUtil, the
 * dialog it was constructed with.
 */
package app.minenex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.minenex.DialogUtil;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissListener(AlertDialog dialog2) {
        this.dialog = dialog2;
    }

    public final void onClick(DialogInterface dialog2, int which) {
        dialog2.dismiss();
        DialogUtil.dismissDialog(this.dialog);
    }
}
