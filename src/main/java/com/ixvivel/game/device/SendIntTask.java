/*
 * Callable that sends one int packet through its owning input client, pairing the given value with
 * a flags field fixed at 517. Disconnected clients are skipped; an I/O error cancels the pending
 * poll task and resets the client.
 */
package com.ixvivel.game.device;

import shared.IntPacket;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class SendIntTask implements Callable<Object> {
    public final InputClient owner;
    public final int value;
    public final int flags;

    public SendIntTask(InputClient owner, int value) {
        this.owner = owner;
        this.flags = 517;
        this.value = value;
    }

    @Override
    public Object call() {
        if (owner.isConnected())
            try {
                InputClient.sendPacket(owner, new IntPacket(value, flags));
            } catch (IOException e) {
                owner.handler.removeCallbacks(owner.pollTask);
                owner.reset();
            }
        return null;
    }
}
