package com.ixvivel.game.device;

import shared.CommandPacket;

import java.io.IOException;
import java.util.concurrent.Callable;

/** Has the input server's weapon detector save the bag title it sees now (saveBagTitle). */
public final class SaveBagTitleTask implements Callable<Object> {
    public final InputClient owner;

    public SaveBagTitleTask(InputClient owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        // Skipped while disconnected. A write error removes pending polling, then resets.
        if (owner.isConnected())
            try {
                InputClient.sendPacket(owner, new CommandPacket(InputClient.CMD_SAVE_BAG_TITLE, -1, null, null, null));
            } catch (IOException e) {
                owner.handler.removeCallbacks(owner.pollTask);
                owner.reset();
            }
        return null;
    }
}
