/*
 * Selects launch mode 0 when its label is tapped. The press label is marked checked, the click and
 * mouse labels unchecked, and 0 is stored in the parent's settings.
 */
package app.minenex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class LaunchModePressListener implements View.OnClickListener {

    private final Drawable dw_checked;
    private final Drawable dw_unchecked;
    private final TextView clickView;
    private final TextView pressView;
    private final TextView mouseView;
    private final PropertyKeyLockView parent;

    /**
     * The drawables arrive checked first, unlike the click and mouse listeners, which take
     * unchecked first.
     */
    public LaunchModePressListener(Drawable dw_checked, Drawable dw_unchecked, TextView pressView, TextView clickView, TextView mouseView, PropertyKeyLockView parent) {
        this.dw_checked = dw_checked;
        this.dw_unchecked = dw_unchecked;
        this.pressView = pressView;
        this.clickView = clickView;
        this.mouseView = mouseView;
        this.parent = parent;
    }


    @Override
    public void onClick(View view) {
        // Skipped when mode 0 is already stored.
        if (parent.settings.device.count != 0) {
            pressView.setCompoundDrawablesWithIntrinsicBounds(dw_checked, null, null, null);
            clickView.setCompoundDrawablesWithIntrinsicBounds(dw_unchecked, null, null, null);
            mouseView.setCompoundDrawablesWithIntrinsicBounds(dw_unchecked, null, null, null);
            parent.settings.device.count = 0;
        }
    }
}
