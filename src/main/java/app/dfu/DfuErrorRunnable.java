package app.dfu;

import java.util.Timer;

import app.detect.DifferenceHash;

/**
 * A watchdog's trial run on its own thread; the timer given holds what happens when the trial
 * does not end in time, and a trial that ends cancels it. Kind 2 hashes a small image once on the
 * plain (Canvas) path: WeaponDetector's timer switches its hashes to OpenCV after a second.
 */
public final class DfuErrorRunnable implements Runnable {
    public final int kind;
    public final Timer timer;

    public DfuErrorRunnable(int kind, Timer timer) {
        this.kind = kind;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (kind == 2) {
            DifferenceHash trial = new DifferenceHash();
            trial.useOpenCv = false;
            trial.computeHash(new int[16 * 16], 0, 16, 16, 16);
        }
        timer.cancel();
    }
}
