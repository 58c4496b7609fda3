/*
 * Click handler that removes the overlay manager's menu view when one is showing, then clears the
 * field so later clicks do nothing.
 */
package app.minenex;

import android.view.View;

public final class ClearFloatListener implements View.OnClickListener {
    @Override
    public final void onClick(final View v) {
        OverlayManager overlayManager = OverlayManager.getInstance();
        if (overlayManager.menuView != null) {
            overlayManager.removeView(overlayManager.menuView);
            overlayManager.menuView = null;
        }
    }
}
