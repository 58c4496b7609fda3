package task;

import app.ota.gatt.OtaSession;

import com.ixvivel.game.device.FileResultHandler;

/**
 * Ends a WCH update whose transfer failed (code 1), on the owner's handler.
 */
public final class OtaErrorTask implements Runnable {
    public final int code;
    public final FileResultHandler handler;
    public final OtaSession session;

    public OtaErrorTask(int code, FileResultHandler handler, OtaSession session) {
        this.code = code;
        this.handler = handler;
        this.session = session;
    }

    @Override
    public void run() {
        handler.fail(code);
    }
}
