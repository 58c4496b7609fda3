/*
 * Copies a SwitchButton's checked state into the owning DetectSettingsDialogListener's
 * accessoryVibrate field each time it changes, with no other effect.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class BigViewSwitchListener implements SwitchButton.OnCheckedChangeListener {
    public final DetectSettingsDialogListener owner;

    public BigViewSwitchListener(DetectSettingsDialogListener listener) {
        this.owner = listener;
    }

    @Override
    public final void onCheckedChanged(SwitchButton switchView, boolean checked) {
        this.owner.accessoryVibrate = checked;
    }
}
