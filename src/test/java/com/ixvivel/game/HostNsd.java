package com.ixvivel.game;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's network service discovery: the services registered on this machine (the
 * wireless-debugging stand-in's) are the ones found, as mDNS finds them on the phone's own
 * network. Robolectric has no NSD of its own.
 */
@Implements(NsdManager.class)
public class HostNsd {
    public static final List<NsdServiceInfo> services = new ArrayList<>();

    @Implementation
    protected void registerService(NsdServiceInfo serviceInfo, int protocolType, NsdManager.RegistrationListener listener) {
        synchronized (services) {
            services.add(serviceInfo);
        }
        listener.onServiceRegistered(serviceInfo);
    }

    @Implementation
    protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
        listener.onDiscoveryStarted(serviceType);
        synchronized (services) {
            for (NsdServiceInfo info : services) {
                if (info.getServiceType().replace(".", "").equals(serviceType.replace(".", ""))) {
                    listener.onServiceFound(info);
                }
            }
        }
    }

    @Implementation
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        listener.onDiscoveryStopped("");
    }

    @Implementation
    protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
        listener.onServiceResolved(serviceInfo);
    }
}
