package app.minenex;

import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.device.InputClient;

import io.vallelia.adb.AdbServiceDiscovery;

/**
 * The phone's wireless-debugging connect service was found: its port goes to the input client,
 * the guide shows its steps, and the pairing service is looked for next.
 */
public final class ConnectDiscoveryListener implements AdbServiceDiscovery.Listener {
    public final View detectLayout;
    public final View contentLayout;
    public final TextView activateView;
    public final ActiveGuideView view;
    public final Runnable timeout;

    public ConnectDiscoveryListener(View detectLayout, View contentLayout, TextView activateView, ActiveGuideView view, Runnable timeout) {
        this.detectLayout = detectLayout;
        this.contentLayout = contentLayout;
        this.activateView = activateView;
        this.view = view;
        this.timeout = timeout;
    }

    @Override
    public void onServiceFound(String name, final int port) {
        activateView.post(new Runnable() {
            @Override
            public void run() {
                view.showPairing(port, detectLayout, contentLayout, timeout);
            }
        });
    }

    @Override
    public void onServiceLost(String name) {
    }
}
