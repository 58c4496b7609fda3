package app.minenex;

import android.content.DialogInterface;

/**
 * A dialog button handler that only dismisses the dialog it belongs to.
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
  @Override public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
