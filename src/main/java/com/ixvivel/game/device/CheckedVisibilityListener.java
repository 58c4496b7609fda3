/*
 * Ties a view's visibility to a compound button, so checking the button shows the target view and
 * unchecking it hides the view.
 */
package com.ixvivel.game.device;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckedVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The view that is shown or hidden. It is fixed at construction.
     */
    public final View target;

    public CheckedVisibilityListener(final View target) {
        super();
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button, final boolean checked) {
        // GONE also frees the view's layout space.
        this.target.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
