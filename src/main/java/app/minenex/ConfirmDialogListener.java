/*
 * Dialog button listener that only dismisses the dialog the click came from, for any button.
 */
package app.minenex;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public ConfirmDialogListener() {
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
