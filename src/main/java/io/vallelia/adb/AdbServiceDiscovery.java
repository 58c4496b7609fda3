package io.vallelia.adb;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

/**
 * Finds an ADB service of this device (wireless debugging's "_adb-tls-connect._tcp" or
 * "_adb-tls-pairing._tcp") with Android's NsdManager and tells the listener its port.
 */
public class AdbServiceDiscovery {
    public interface Listener {
        void onServiceFound(String name, int port);

        void onServiceLost(String name);
    }

    public final Context context;
    public final String serviceType;
    public final Listener listener;
    public final NsdManager nsdManager;
    public boolean started;

    public final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            started = false;
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) { }

        @Override
        public void onDiscoveryStarted(String serviceType) { }

        @Override
        public void onDiscoveryStopped(String serviceType) { }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) { }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {
                    listener.onServiceFound(serviceInfo.getServiceName(), serviceInfo.getPort());
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            listener.onServiceLost(serviceInfo.getServiceName());
        }
    };

    public AdbServiceDiscovery(Context context, String serviceType, Listener listener) {
        this.context = context;
        this.serviceType = serviceType;
        this.listener = listener;
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    public void start() {
        if (!started && nsdManager != null) {
            started = true;
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
    }
}
