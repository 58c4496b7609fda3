/*
 * Task that broadcasts the CONNECT_PC_FINISHED intent action through the shared InputClient's
 * context, so receivers registered for that action are notified.
 */
package com.ixvivel.game.device;

import android.content.Intent;

public final class ConnectPcFinishedRunnable implements Runnable {
    @Override
    public final void run() {
        final InputClient inputClient = InputClient.getInstance();
        Intent i = new Intent("com.ixvivel.game.util.action.CONNECT_PC_FINISHED");
        inputClient.context.sendBroadcast(i);
    }
}
