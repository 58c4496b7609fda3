/*
 * Toggles the shared MouseConfig's slotBias between 0 and 1 on each tap and swaps the checkbox
 * background to match. This keeps the checkbox in step with the state SlideCheckboxView drew at
 * creation.
 */
package app.minenex;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.DeviceManager;

public final class SlideToggleClickListener implements View.OnClickListener {
    public final DeviceManager deviceManager;
    public final Button checkbox;
    public final Context context;

    public SlideToggleClickListener(DeviceManager deviceManager, Button button, Context context) {
        this.deviceManager = deviceManager;
        this.checkbox = button;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MouseConfig config = this.deviceManager.device;
        // Any nonzero slotBias counts as on, so a value such as 2 is reset to 0 rather than 1.
        if (config.slotBias == 0) {
            config.slotBias = 1;
            this.checkbox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        } else {
            config.slotBias = 0;
            this.checkbox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }
    }
}
