/*
 * Dismisses the clicked dialog for any button, ignoring which button index was pressed.
 */
package app.minenex;

import android.content.DialogInterface;

public final class FigureDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
