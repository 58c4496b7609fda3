/*
 * Click handler that removes the overlay manager's current callback panel from the canvas, if one
 * is shown, and clears the shared reference.
 */
package app.minenex;

import android.view.View;

public final class ClosePopupListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        OverlayManager instance = OverlayManager.getInstance();
        if (instance.callbackPanelView != null) {
            instance.removeFromCanvas(instance.callbackPanelView);
            instance.callbackPanelView = null;
        }
    }
}
