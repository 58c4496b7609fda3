/*
 * Timer task that calls updateCryogen on its DeviceInputManager each time the timer fires.
 */
package app.detect;

import java.util.TimerTask;

public final class UpdateTask extends TimerTask {

    public final DeviceInputManager listener;
    public UpdateTask(DeviceInputManager listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.updateCryogen();
    }

}
