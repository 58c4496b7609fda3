package com.ixvivel.game.device;

import app.ota.gatt.DfuConnectionListener;
import app.ota.gatt.OtaSession;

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
                OtaSession session = OtaSession.instance;
                FileResultHandler.Owner owner = new FileResultHandler.Owner();
                owner.setUpdating(true);
                FileResultHandler result = new FileResultHandler(new FileResultHandler.Callback(owner), session, file);
                session.connect(Dfu.getInstance().upgradingAddress, new DfuConnectionListener(session, result));
            }
        }
    }
}
