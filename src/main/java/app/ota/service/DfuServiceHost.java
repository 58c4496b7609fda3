package app.ota.service;

import app.ota.error.DfuException;
import app.ota.request.DfuRequest;

/**
 * Hosts the WCH firmware update while it runs: start takes the update's request, refused while
 * another is hosted; stop releases it once the update is over.
 */
public final class DfuServiceHost {
    private static DfuServiceHost instance;

    public DfuRequest request;

    public static synchronized DfuServiceHost getInstance() {
        if (instance == null) {
            instance = new DfuServiceHost();
        }
        return instance;
    }

    public synchronized void start(DfuRequest request) throws DfuException {
        if (this.request != null) {
            throw new DfuException("an update is running");
        }
        this.request = request;
    }

    public synchronized void stop() {
        request = null;
    }
}
