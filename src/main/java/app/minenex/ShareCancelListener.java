/*
 * Dialog button handler that only dismisses the dialog it was pressed in.
 */
package app.minenex;

import android.content.DialogInterface;

public final class ShareCancelListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
