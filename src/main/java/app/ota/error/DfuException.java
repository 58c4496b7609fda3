package app.ota.error;

/**
 * A firmware-update step that cannot be done (a busy host, an address without a connection).
 */
public class DfuException extends Exception {
    public DfuException(String message) {
        super(message);
    }
}
