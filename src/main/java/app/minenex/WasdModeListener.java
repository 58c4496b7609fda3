/*
 * Handles a click on the WASD option of the navigate-mode choice. It sets the shared device's
 * active field to 0, checks the WASD text, unchecks the other two and disables the mouse-animation
 * row.
 */
package app.minenex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class WasdModeListener implements View.OnClickListener {
    public final Drawable checkedIcon;
    public final TextView arrowText;
    public final TextView mouseText;
    public final JoystickPropertyView owner;
    public final Drawable uncheckedIcon;
    public final TextView wasdText;
    public final View aniView;

    /**
     * Unlike its two siblings, this constructor takes the checked drawable first.
     */
    public WasdModeListener(Drawable checked, Drawable unchecked, View animLayout, TextView wasd, TextView arrow, TextView mouse, JoystickPropertyView owner) {
        this.owner = owner;
        this.wasdText = wasd;
        this.checkedIcon = checked;
        this.arrowText = arrow;
        this.uncheckedIcon = unchecked;
        this.mouseText = mouse;
        this.aniView = animLayout;
    }

    @Override
    public final void onClick(View view) {
        // Nothing to do when WASD is already selected.
        if (owner.gameState.device.active == 0) {
            return;
        }
        wasdText.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
        arrowText.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
        mouseText.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
        owner.gameState.device.active = 0;
        // The animation row stays enabled only in mode 2.
        aniView.setEnabled(false);
    }
}
