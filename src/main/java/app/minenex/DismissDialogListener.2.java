package app.minenex;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener() {
    }

    /**
     * For buttons that should only close the dialog; which is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
