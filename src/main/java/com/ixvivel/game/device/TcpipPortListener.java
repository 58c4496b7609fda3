package com.ixvivel.game.device;

import io.vallelia.adb.AdbServiceDiscovery;

/** Hands the wireless-debugging connect port that adbDiscovery finds to the input client. */
public final class TcpipPortListener implements AdbServiceDiscovery.Listener {
    public final InputClient client;

    public TcpipPortListener(InputClient client) {
        this.client = client;
    }

    @Override
    public void onServiceFound(String name, int port) {
        client.tcpipPort = port;
    }

    @Override
    public void onServiceLost(String name) {
        client.tcpipPort = 0;
    }
}
