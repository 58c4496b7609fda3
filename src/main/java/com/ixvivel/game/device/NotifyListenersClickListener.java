package com.ixvivel.game.device;

import android.content.DialogInterface;

import java.util.Iterator;

/**
 * Reports fileName as failed (false) to every registered update listener when the button is
 * pressed.
 */
public final class NotifyListenersClickListener implements DialogInterface.OnClickListener {
    public final Dfu owner;
    public final String fileName;

    public NotifyListenersClickListener(Dfu dfu, String s) {
        this.owner = dfu;
        this.fileName = s;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Iterator iterator = this.owner.listeners.iterator();
        while (iterator.hasNext()) {
            ((Dfu.UpdateListener) iterator.next()).onResult(this.fileName, false);
        }
    }
}
