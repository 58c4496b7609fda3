package com.ixvivel.game.device;

import shared.CommandPacket;

import java.io.IOException;
import java.util.concurrent.Callable;

/** Gives the input server's weapon detector the screen rectangle to look in (setExtendVisionRegion), the screen as it is turned now. */
public final class ScreenRectTask implements Callable<Object> {
    public final InputClient owner;

    public ScreenRectTask(InputClient owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        // Skipped while disconnected. A write error removes pending polling, then resets.
        if (owner.isConnected())
            try {
                InputClient.sendPacket(owner, new CommandPacket(InputClient.CMD_EXTEND_VISION_REGION, -1, new int[]{0, 0, owner.getRotatedWidth(), owner.getRotatedHeight()}, null, null));
            } catch (IOException e) {
                owner.handler.removeCallbacks(owner.pollTask);
                owner.reset();
            }
        return null;
    }
}
