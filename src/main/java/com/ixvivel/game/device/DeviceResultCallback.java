package com.ixvivel.game.device;

public final class DeviceResultCallback implements WeaponDetectorClient.ResultCallback {
    public final WeaponDetectorClient client;
    public final GamepadDetectorCallback outer;

    public DeviceResultCallback(GamepadDetectorCallback outer, WeaponDetectorClient client) {
        this.outer = outer;
        this.client = client;
    }

    @Override
    public final void onResult(String deviceMac, boolean paired) {
        // Hands the MAC and pairing result to ResultRunnable on the panel's handler thread.
        this.outer.anchor.owner.panel.handler.post(new ResultRunnable(this, paired, deviceMac));
    }
}
