package com.ixvivel.game.device;

import shared.CommandPacket;

import java.io.IOException;
import java.util.concurrent.Callable;

/** Tells the input server the game in front (autoGrabGame): its package and the label of its key config. */
public final class StringPairSendTask implements Callable<Object> {
    public final InputClient owner;
    public final String packageName;
    public final String label;

    public StringPairSendTask(InputClient owner, String packageName, String label) {
        this.owner = owner;
        this.packageName = packageName;
        this.label = label;
    }

    @Override
    public Object call() {
        // Skipped while disconnected. A write error removes pending polling, then resets.
        if (owner.isConnected())
            try {
                InputClient.sendPacket(owner, new CommandPacket(InputClient.CMD_GRAB_GAME, -1, null, label != null ? label.getBytes(java.nio.charset.StandardCharsets.UTF_8) : null, packageName));
            } catch (IOException e) {
                owner.handler.removeCallbacks(owner.pollTask);
                owner.reset();
            }
        return null;
    }
}
