package com.ixvivel.game.download;

import android.content.DialogInterface;

/**
 * The "stop" choice of the mobile-data warning. It closes the dialog, and the download is not
 * started.
 */
public final class StopDialogListener implements DialogInterface.OnClickListener {
    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g.
     *               {@link DialogInterface#BUTTON1}) or the position
     *               of the item clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
