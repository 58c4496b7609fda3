/*
 * Handles a click on the arrow option of the navigate-mode choice. It sets the shared device's
 * active field to 1, marks the arrow text as checked and the other two as unchecked, and disables
 * the mouse-animation row.
 */
package app.minenex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class ArrowModeListener implements View.OnClickListener {
    public final Drawable checkedIcon;
    public final TextView arrowText;
    public final TextView mouseText;
    public final JoystickPropertyView owner;
    public final Drawable uncheckedIcon;
    public final TextView wasdText;
    public final View aniView;

    /**
     * Takes the unchecked drawable first, the same order as MouseModeListener.
     */
    public ArrowModeListener(Drawable unchecked, Drawable checked, View animLayout, TextView wasd, TextView arrow, TextView mouse, JoystickPropertyView owner) {
        this.owner = owner;
        this.wasdText = wasd;
        this.uncheckedIcon = unchecked;
        this.arrowText = arrow;
        this.checkedIcon = checked;
        this.mouseText = mouse;
        this.aniView = animLayout;
    }

    @Override
    public final void onClick(View view) {
        // Clicking the option that is already selected does nothing.
        if (owner.gameState.device.active == 1) {
            return;
        }
        wasdText.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
        arrowText.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
        mouseText.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
        owner.gameState.device.active = 1;
        // The animation row is enabled only in mouse mode 2.
        aniView.setEnabled(false);
    }
}
