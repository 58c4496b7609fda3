/*
 * On click, removes the bottom panel overlay and clears its reference, so later clicks do nothing.
 */
package app.minenex;

import android.view.View;

public final class BottomPanelCloseListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        OverlayManager manager = OverlayManager.getInstance();
        if (manager.bottomPanelView != null) {
            manager.removeOverlayView(manager.bottomPanelView);
            manager.bottomPanelView = null;
        }
    }
}
