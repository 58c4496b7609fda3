package com.ixvivel.game.device;

/**
 * The transfers of a device's firmware.
 */
public final class UsbDevice2 {
    /** What carries a firmware image to the device (OtaSession over its GATT link). */
    public interface OtaTransfer {
    }
}
