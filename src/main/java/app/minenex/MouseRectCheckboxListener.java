/*
 * Checkbox-style click handler that switches the touchMode of the panel's current mapping device
 * between 0 and 1 and sets the matching yes or no background on the button.
 */
package app.minenex;

import android.view.View;
import android.widget.Button;

import com.ixvivel.game.R;

public final class MouseRectCheckboxListener implements View.OnClickListener {
    public final KeySettingPanel dialog;
    public final Button button;

    public MouseRectCheckboxListener(KeySettingPanel dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // Only 0 counts as unchecked: any other stored value, not just 1, is reset to 0 on click
        // and shown as unchecked.
        if (dialog.keyMappingManager.device.touchMode == 0) {
            dialog.keyMappingManager.device.touchMode = 1;
            this.button.setBackground(dialog.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        } else {
            dialog.keyMappingManager.device.touchMode = 0;
            this.button.setBackground(dialog.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }
    }
}
