package com.ixvivel.game.device;

/**
 * Runnable whose run method is empty, so running or posting it has no effect.
 */
public final class EmptyRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
