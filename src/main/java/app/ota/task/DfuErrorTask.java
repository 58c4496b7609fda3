package app.ota.task;

import com.ixvivel.game.device.FileResultHandler;

/**
 * Ends a WCH update that could not start: code 1 the device did not connect in time, 2 it has no
 * OTA service.
 */
public final class DfuErrorTask implements Runnable {
    public final int code;
    public final FileResultHandler handler;

    public DfuErrorTask(int code, FileResultHandler handler) {
        this.code = code;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fail(code);
    }
}
