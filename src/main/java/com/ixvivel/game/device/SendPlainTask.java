/*
 * Callable that sends an argument-free plain packet through its owning input client when the
 * client is connected. An I/O error cancels the client's pending poll task and resets the client;
 * null is always returned.
 */
package com.ixvivel.game.device;

import shared.PlainPacket;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class SendPlainTask implements Callable<Object> {
    public final InputClient owner;

    public SendPlainTask(InputClient owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        if (owner.isConnected())
            try {
                InputClient.sendPacket(owner, new PlainPacket());
            } catch (IOException e) {
                owner.handler.removeCallbacks(owner.pollTask);
                owner.reset();
            }
        return null;
    }
}
