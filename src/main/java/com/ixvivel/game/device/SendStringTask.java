/*
 * Callable that sends one string packet made of a code, a text and an extra int through its owning
 * input client, and skips the send when the client is disconnected. An I/O error removes the
 * client's pending poll task from its handler and resets the client.
 */
package com.ixvivel.game.device;

import shared.StringPacket;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class SendStringTask implements Callable<Object> {
    public final InputClient owner;
    public final int code;
    public final String text;
    public final int extra;

    public SendStringTask(InputClient owner, int code, String text, int extra) {
        this.owner = owner;
        this.code = code;
        this.text = text;
        this.extra = extra;
    }

    @Override
    public Object call() {
        if (owner.isConnected())
            try {
                InputClient.sendPacket(owner, new StringPacket(code, text, extra));
            } catch (IOException e) {
                owner.handler.removeCallbacks(owner.pollTask);
                owner.reset();
            }
        return null;
    }
}
