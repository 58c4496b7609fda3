package app.common;

/**
 * Names of a device's connection state as the input server reports it (DEV_STATE).
 */
public final class ConnectionState {
    public static String stateName(int state) {
        switch (state) {
            case 0:
                return "DISCONNECTED";
            case 1:
                return "CONNECTING";
            case 2:
                return "CONNECTED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
