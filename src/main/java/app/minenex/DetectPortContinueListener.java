package app.minenex;

import android.view.View;
import android.widget.TextView;

/** Searches for the connect port again, for as long as before. */
public final class DetectPortContinueListener implements View.OnClickListener {
    public final View loadContainer;
    public final View continueView;
    public final TextView activateView;
    public final ActiveGuideView view;
    public final Runnable timeout;

    public DetectPortContinueListener(View loadContainer, View continueView, TextView activateView, ActiveGuideView view, Runnable timeout) {
        this.loadContainer = loadContainer;
        this.continueView = continueView;
        this.activateView = activateView;
        this.view = view;
        this.timeout = timeout;
    }

    @Override
    public final void onClick(View v) {
        loadContainer.setVisibility(View.VISIBLE);
        continueView.setVisibility(View.GONE);
        view.connectDiscovery.startDiscovery();
        activateView.removeCallbacks(timeout);
        activateView.postDelayed(timeout, 5000L);
    }
}
