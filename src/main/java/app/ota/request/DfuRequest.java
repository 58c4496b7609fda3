package app.ota.request;

/**
 * One firmware update, as handed to the DfuServiceHost that hosts it while it runs.
 */
public final class DfuRequest {
    public final long startTime = System.currentTimeMillis();
}
