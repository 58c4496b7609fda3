package app.minenex;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the dialog it belongs to.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
