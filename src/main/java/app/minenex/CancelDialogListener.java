/*
 * Dialog button listener that only dismisses the dialog the click came from, for any button.
 */
package app.minenex;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener() {
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
