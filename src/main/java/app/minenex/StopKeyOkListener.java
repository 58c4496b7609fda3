package app.minenex;

import android.content.Intent;
import android.view.View;

/**
 * OK handler that sends a broadcast with a fixed result action from the panel's context and then
 * dismisses OverlayManager's hint panel, if any.
 */
public final class StopKeyOkListener implements View.OnClickListener {
    public final KeySettingPanel dialog;

    public StopKeyOkListener(KeySettingPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyMouse.result");
        dialog.context.sendBroadcast(intent);
        OverlayManager overlayManager = OverlayManager.getInstance();
        // hintPresenter is cleared after dismissal, so a later cancel or OK finds null and does
        // not dismiss the same panel twice.
        if (null != overlayManager.hintPresenter) {
            overlayManager.dismissPanel(overlayManager.hintPresenter);
            overlayManager.hintPresenter = null;
        }
    }
}
