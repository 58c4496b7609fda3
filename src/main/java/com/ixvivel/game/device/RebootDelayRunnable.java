/*
 * Posted by RebootConfirmListener; when it runs, it asks the input client to reconnect the
 * activity's device using the MAC address stored in the device state.
 */
package com.ixvivel.game.device;

public final class RebootDelayRunnable implements Runnable {
    private final RebootConfirmListener confirmListener;

    RebootDelayRunnable(RebootConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        confirmListener.clickListener.inputClient.connectDevice(
                confirmListener.clickListener.activity.deviceId,
                confirmListener.clickListener.deviceState.macAddress);
    }
}
