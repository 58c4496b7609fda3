package app.minenex;

import android.view.View;

/**
 * No wireless-debugging connect port was found in time: the port pad is shown for the port the
 * phone's wireless-debugging page tells, and the search can go on from its continue button.
 */
public final class PortDetectTimeoutRunnable implements Runnable {
    public final ActiveGuideView view;
    public final View detectLayout;
    public final View portLayout;
    public final View loadContainer;
    public final View continueView;

    public PortDetectTimeoutRunnable(ActiveGuideView view, View detectLayout, View portLayout, View loadContainer, View continueView) {
        this.view = view;
        this.detectLayout = detectLayout;
        this.portLayout = portLayout;
        this.loadContainer = loadContainer;
        this.continueView = continueView;
    }

    @Override
    public final void run() {
        loadContainer.setVisibility(View.GONE);
        continueView.setVisibility(View.VISIBLE);
        portLayout.setVisibility(View.VISIBLE);
        view.activeType = 0;
        view.remoteInputTitle = view.context.getString(com.ixvivel.game.R.string.device_active_input_port);
        view.sendGuideBroadcast();
    }
}
