/*
 * Dialog button handler that only dismisses its own dialog, whatever button index fired.
 */
package app.minenex;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
