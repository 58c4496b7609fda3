package com.ixvivel.game.device;

/**
 * The cooler's protocol values that the app sends through the input server.
 */
public final class CoolerProtocol {
    /** The cryogen (the cooler's chilling plate): off or on. */
    public enum CryogenState {
        OFF, ON;

        /** 1 is on; any other value is off. */
        public static CryogenState of(int value) {
            return value == 1 ? ON : OFF;
        }
    }
}
