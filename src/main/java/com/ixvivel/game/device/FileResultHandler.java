package com.ixvivel.game.device;

import android.os.Handler;
import android.os.Looper;

/**
 * The result side of a WCH OTA run on a firmware file: callback.outer is the owner that posts the
 * results on its handler and keeps the updating state.
 */
public final class FileResultHandler {
    public final Callback callback;

    public FileResultHandler(Callback callback) {
        this.callback = callback;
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

        public void setUpdating(boolean updating) {
            this.updating = updating;
        }
    }
}
