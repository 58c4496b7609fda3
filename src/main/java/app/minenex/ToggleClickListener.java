/*
 * Flips tickBias on the panel's device between 0 and 1 and shows a checked or unchecked background
 * on the button.
 */
package app.minenex;

import android.view.View;
import android.widget.Button;

import com.ixvivel.game.R;

public final class ToggleClickListener implements View.OnClickListener {
    public final KeySettingPanel panel;
    public final Button button;

    public ToggleClickListener(KeySettingPanel panel, Button button) {
        this.panel = panel;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // Only 0 counts as off: any other value, such as 2, is treated as on and reset to 0.
        if (this.panel.keyMappingManager.device.tickBias == 0) {
            this.panel.keyMappingManager.device.tickBias = 1;
            this.button.setBackground(this.panel.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
            return;
        }
        this.panel.keyMappingManager.device.tickBias = 0;
        this.button.setBackground(this.panel.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
    }
}
