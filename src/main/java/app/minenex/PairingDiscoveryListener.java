package app.minenex;

import android.view.View;
import android.widget.TextView;

import io.vallelia.adb.AdbServiceDiscovery;

/** The pairing service shows while the phone's pairing-code dialog is open: its port is kept and the activate button shown. */
public final class PairingDiscoveryListener implements AdbServiceDiscovery.Listener {
    public final ActiveGuideView view;
    public final TextView activateView;

    public PairingDiscoveryListener(ActiveGuideView view, TextView activateView) {
        this.view = view;
        this.activateView = activateView;
    }

    @Override
    public void onServiceFound(String name, final int port) {
        activateView.post(new Runnable() {
            @Override
            public void run() {
                view.pairingPort = port;
                activateView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onServiceLost(String name) {
    }
}
