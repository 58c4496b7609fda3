package com.ixvivel.game.device;

import java.io.File;

/**
 * Work that Dfu posts for later. DeferredAction kind 1: the WCH update of the device that Dfu is
 * upgrading, started once that device has been disconnected from the input server.
 */
public final class Deferred {
    public static final class DeferredAction implements Runnable {
        public final int kind;
        public final Runnable owner;
        public final File file;

        public DeferredAction(int kind, Runnable owner, File file) {
            this.kind = kind;
            this.owner = owner;
            this.file = file;
        }

        @Override
        public void run() {
            if (kind == 1) {
                // no WCH OTA in this build yet
                Dfu.getInstance().finishUpgrade(false);
            }
        }
    }
}
