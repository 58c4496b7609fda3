/*
 * Dialog button listener that only dismisses the clicked dialog, whichever button fired the click.
 */
package app.minenex;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {
    public CloseDialogListener() {
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
