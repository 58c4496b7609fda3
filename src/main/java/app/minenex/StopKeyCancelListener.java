/*
 * Cancel handler that dismisses OverlayManager's hint panel if one is shown and clears that field,
 * then drops the panel's current mapping device.
 */
package app.minenex;

import android.view.View;

public final class StopKeyCancelListener implements View.OnClickListener {
    public final KeySettingPanel dialog;

    public StopKeyCancelListener(KeySettingPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        OverlayManager overlayManager = OverlayManager.getInstance();
        if (null != overlayManager.hintPresenter) {
            overlayManager.dismissPanel(overlayManager.hintPresenter);
            overlayManager.hintPresenter = null;
        }
        // The device is cleared even when no hint panel was open, so handlers that read device
        // fields need it set again first.
        dialog.keyMappingManager.device = null;
    }
}
