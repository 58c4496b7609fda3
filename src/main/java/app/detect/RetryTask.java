/*
 * Timer callback that logs the retry, cancels and clears the owner's retryTimer so it cannot fire
 * again, then resumes the pending write through continueWrite.
 */
package app.detect;

import java.util.TimerTask;

import com.ixvivel.game.util.AppUtils;

public final class RetryTask extends TimerTask {

    public final BleOtaUpdater owner;

    public RetryTask(BleOtaUpdater owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        AppUtils.logLong("writeCharacteristic retried");
        if (owner.retryTimer != null) {
            owner.retryTimer.cancel();
            owner.retryTimer = null;
        }
        owner.continueWrite();
    }
}
