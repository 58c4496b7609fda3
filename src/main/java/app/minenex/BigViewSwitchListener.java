package app.minenex;

import com.suke.widget.SwitchButton;

/**
 * Mirrors the switch state into the owner's accessoryVibrate flag.
 */
public final class BigViewSwitchListener implements SwitchButton.ub5u3bcH_2 {
    public final DetectSettingsDialogListener owner;

    public BigViewSwitchListener(DetectSettingsDialogListener listener) {
        this.owner = listener;
    }

    @Override
    public final void do_(boolean checked) {
        this.owner.accessoryVibrate = checked;
    }
}
