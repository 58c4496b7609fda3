/*
 * Click handler that hides the overlay through the shared overlay manager singleton.
 */
package app.minenex;

import android.view.View;

public final class HideOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        OverlayManager.getInstance().hideOverlay(true);
    }
}
