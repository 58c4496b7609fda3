package com.ixvivel.game.device;

import android.os.Handler;
import android.os.Looper;

import app.ota.dfu.DfuState;
import app.ota.gatt.OtaSession;
import app.ota.service.DfuServiceHost;

import com.ixvivel.game.util.AppUtils;

import java.io.File;

/**
 * The result side of a WCH OTA run on a firmware file: callback.outer is the owner that posts the
 * results on its handler and keeps the updating state.
 */
public final class FileResultHandler implements DfuState, OtaListener {
    public final Callback callback;
    public final OtaSession session;
    public final File firmwareFile;

    public FileResultHandler(Callback callback, OtaSession session, File firmwareFile) {
        this.callback = callback;
        this.session = session;
        this.firmwareFile = firmwareFile;
    }

    /** The update ended in error code (1 timeout or failed transfer, 2 no OTA service). */
    public void fail(int code) {
        AppUtils.logLong("WCH OTA failed: " + code);
        callback.outer.updating = false;
        DfuServiceHost.getInstance().stop();
        session.disconnect();
        Dfu.getInstance().finishUpgrade(false);
    }

    public static final class Callback {
        public final Owner outer;

        public Callback(Owner outer) {
            this.outer = outer;
        }
    }

    public static class Owner {
        public final Handler handler = new Handler(Looper.getMainLooper());
        public boolean updating;

        /** Cleared once the device took the whole image: Dfu then finishes the update at 100 %. */
        public void setUpdating(boolean updating) {
            boolean finished = this.updating && !updating;
            this.updating = updating;
            if (finished) {
                Dfu.getInstance().updateProgress(100);
            }
        }
    }
}
