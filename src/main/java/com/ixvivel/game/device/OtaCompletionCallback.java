package com.ixvivel.game.device;

import android.os.Handler;

import app.ota.gatt.OtaSession;

/**
 * Pairs the file handler with its OTA session, so completion can be routed back to the handler's
 * owner.
 */
public final class OtaCompletionCallback {
    public final FileResultHandler ota;
    public final OtaSession callback;

    public OtaCompletionCallback(FileResultHandler ota, OtaSession callback) {
        this.ota = ota;
        this.callback = callback;
    }

    // Hands the finished update back to the owner's handler thread
    public final void postResult() {
        Handler handler = this.ota.callback.outer.handler;
        // Task 0 stops the DFU service and clears the updating flag on that thread.
        handler.post(new DispatchRunnable(0, this, this.callback));
    }
}
