package app.minenex;

import android.view.View;

public final class CloseListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        OverlayManager manager = OverlayManager.getInstance();
        // Hides the overlay through the manager rather than removing this view directly.
        manager.hideOverlay(false);
    }
}
