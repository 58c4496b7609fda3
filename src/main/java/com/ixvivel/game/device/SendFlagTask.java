/*
 * Callable that sends one flag packet built from the code, extra and enabled values through its
 * owning input client, and does nothing when the client is disconnected. An I/O error cancels the
 * client's pending poll task and resets the client; the result is always null.
 */
package com.ixvivel.game.device;

import shared.FlagPacket;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class SendFlagTask implements Callable<Object> {
    public final InputClient owner;
    public final int code;
    public final boolean enabled;
    public final int extra;

    public SendFlagTask(InputClient owner, int code, boolean enabled, int extra) {
        this.owner = owner;
        this.code = code;
        this.enabled = enabled;
        this.extra = extra;
    }

    @Override
    public Object call() {
        if (owner.isConnected())
            try {
                InputClient.sendPacket(owner, new FlagPacket(code, extra, enabled));
            } catch (IOException e) {
                owner.handler.removeCallbacks(owner.pollTask);
                owner.reset();
            }
        return null;
    }
}
