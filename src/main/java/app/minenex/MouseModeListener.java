/*
 * Handles a click on the mouse option of the navigate-mode choice. It sets the shared device's
 * active field to 2, checks the mouse text, unchecks the WASD and arrow texts, and enables the
 * mouse-animation row.
 */
package app.minenex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class MouseModeListener implements View.OnClickListener {
    public final Drawable checkedIcon;
    public final TextView arrowText;
    public final TextView mouseText;
    public final JoystickPropertyView owner;
    public final Drawable uncheckedIcon;
    public final TextView wasdText;
    public final View aniView;

    /**
     * The unchecked drawable comes first, as in ArrowModeListener.
     */
    public MouseModeListener(Drawable unchecked, Drawable checked, View animLayout, TextView wasd, TextView arrow, TextView mouse, JoystickPropertyView owner) {
        this.owner = owner;
        this.wasdText = wasd;
        this.uncheckedIcon = unchecked;
        this.arrowText = arrow;
        this.mouseText = mouse;
        this.checkedIcon = checked;
        this.aniView = animLayout;
    }

    @Override
    public final void onClick(View view) {
        // Already in mouse mode, so nothing changes.
        if (owner.gameState.device.active == 2) {
            return;
        }
        wasdText.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
        arrowText.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
        mouseText.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
        owner.gameState.device.active = 2;
        // Mode 2 is the only mode in which the animation row is enabled.
        aniView.setEnabled(true);
    }
}
