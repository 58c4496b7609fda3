package app.minenex;

import android.content.DialogInterface;

/**
 * Negative button: closes the dialog and changes nothing.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
