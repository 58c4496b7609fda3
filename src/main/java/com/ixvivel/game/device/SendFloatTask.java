/*
 * Callable that sends one float packet through its owning input client, with the offset fixed at 0
 * by the only constructor. When the client is disconnected nothing is sent; an I/O error cancels
 * the pending poll task and resets the client.
 */
package com.ixvivel.game.device;

import shared.FloatPacket;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class SendFloatTask implements Callable<Object> {
    public final InputClient owner;
    public final float value;
    public final float offset;

    public SendFloatTask(InputClient owner, float value) {
        this.owner = owner;
        this.value = value;
        this.offset = 0;
    }

    @Override
    public Object call() {
        if (owner.isConnected())
            try {
                InputClient.sendPacket(owner, new FloatPacket(value, offset));
            } catch (IOException e) {
                owner.handler.removeCallbacks(owner.pollTask);
                owner.reset();
            }
        return null;
    }
}
