/*
 * Dialog button listener that only dismisses its dialog; GameDetailActivity uses it as the stop
 * button of the new-download notice.
 */
package com.ixvivel.game.games;

import android.content.DialogInterface;

public final class DownloadDismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
