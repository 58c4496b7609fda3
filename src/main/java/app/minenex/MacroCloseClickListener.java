/*
 * Closes the overlay's edge info panel and clears its reference, so a repeat click finds null and
 * does nothing.
 */
package app.minenex;

import android.view.View;

public final class MacroCloseClickListener implements View.OnClickListener {
    public MacroCloseClickListener() {
    }

    @Override
    public final void onClick(View view) {
        OverlayManager overlay = OverlayManager.getInstance();
        InfoView infoView = overlay.edgePanelView;
        if(infoView != null) {
            overlay.removeInfoView(infoView);
            overlay.edgePanelView = null;
        }
    }
}
