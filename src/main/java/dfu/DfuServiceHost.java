package dfu;

/**
 * Hosts the WCH firmware update while it runs; stop releases it once the update is over.
 */
public final class DfuServiceHost {
    private static DfuServiceHost instance;

    public boolean running;

    public static synchronized DfuServiceHost getInstance() {
        if (instance == null) {
            instance = new DfuServiceHost();
        }
        return instance;
    }

    public void stop() {
        running = false;
    }
}
