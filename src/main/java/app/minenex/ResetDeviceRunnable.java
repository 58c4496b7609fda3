/*
 * Runnable that sends one fixed debug command to the shared InputClient.
 */
package app.minenex;

import com.ixvivel.game.device.InputClient;

public final class ResetDeviceRunnable implements Runnable {
    @Override
    public void run() {
        InputClient.getInstance().debugCommand(false, true, false);
    }
}
