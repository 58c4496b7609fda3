package io.vallelia.adb;

import android.content.Context;

/** AdbServiceDiscovery under the names the activation guide calls. */
public class ServiceDiscoverer extends AdbServiceDiscovery {
    public ServiceDiscoverer(Context context, String serviceType, Listener listener) {
        super(context, serviceType, listener);
    }

    public void startDiscovery() {
        start();
    }

    public void stopDiscovery() {
        stop();
    }
}
