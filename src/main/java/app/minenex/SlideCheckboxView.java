/*
 * Inflates the given layout into this RelativeLayout, wires its ll_slide row to
 * SlideToggleClickListener, and paints the checkbox_slide button to match the shared
 * DeviceManager's slotBias.
 */
package app.minenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.DeviceManager;

public final class SlideCheckboxView extends RelativeLayout {
    public SlideCheckboxView(Context context, int i) {
        super(context);
        // The layout id i must contain checkbox_slide and ll_slide; otherwise findViewById returns
        // null and the calls below throw.
        LayoutInflater. from(context).inflate(i, this);
        DeviceManager manager = DeviceManager.getInstance();
        Button button = (Button) findViewById(R.id.checkbox_slide);
        findViewById(R.id.ll_slide).setOnClickListener(new SlideToggleClickListener(manager, button, context));

        MouseConfig config = manager.device;
        if(config.slotBias == 0) {
            button.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }else {
            button.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        }
    }
}
