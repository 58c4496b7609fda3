/*
 * Runs the client's sendStatus call when executed, so the call can be passed wherever a Runnable
 * is accepted.
 */
package com.ixvivel.game.device;

public final class SendStatusRunnable implements Runnable {
    public final WeaponDetectorClient client;

    public SendStatusRunnable(WeaponDetectorClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.sendStatus();
    }
}
