/*
 * Selects launch mode 2 when its label is tapped. Only the mouse label gets the checked icon, and
 * 2 is written to the parent's shared device settings.
 */
package app.minenex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class LaunchModeMouseListener implements View.OnClickListener {
    private final Drawable dw_checked;
    private final Drawable dw_unchecked;
    private final TextView clickView;
    private final TextView pressView;
    private final TextView mouseView;
    private final PropertyKeyLockView parent;

    /**
     * The parameter order matches LaunchModeClickListener, with unchecked before checked.
     */
    public LaunchModeMouseListener(Drawable dw_unchecked, Drawable dw_checked, TextView pressView, TextView clickView, TextView mouseView, PropertyKeyLockView parent) {
        this.dw_checked = dw_checked;
        this.dw_unchecked = dw_unchecked;
        this.pressView = pressView;
        this.clickView = clickView;
        this.mouseView = mouseView;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Skipped when count is already 2. Icons and count change together, so after a tap they
        // always agree.
        if (parent.settings.device.count != 2) {
            pressView.setCompoundDrawablesWithIntrinsicBounds(dw_unchecked, null, null, null);
            clickView.setCompoundDrawablesWithIntrinsicBounds(dw_unchecked, null, null, null);
            mouseView.setCompoundDrawablesWithIntrinsicBounds(dw_checked, null, null, null);
            parent.settings.device.count = 2;
        }

    }
}
