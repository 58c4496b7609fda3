/*
 * Inflates one checkbox row that flips the tickBias flag on the shared MouseConfig between 0 and 1
 * and keeps the checkbox background in step with the stored value.
 */
package app.minenex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.DeviceManager;

public final class MouseLockToggleView extends RelativeLayout
{
    public final Context context;
    public final DeviceManager gameConfig;

    public MouseLockToggleView(Context context)
    {
        super(context);
        this.context = context;
        gameConfig = DeviceManager.getInstance();
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_toggle_mouse, this);

        Button checkbox = findViewById(R.id.checkbox_mouse_lock_unlock_call);
        View container = findViewById(R.id.ll_checkbox_mouse_lock_unlock_call);
        // Any nonzero tickBias counts as on, so a click from a value such as 2 sets it to 0 rather
        // than to 1.
        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The device is read on every click rather than cached, so the MouseConfig toggled
                // is whichever one DeviceManager holds at click time.
                MouseConfig device = gameConfig.device;
                if (device.tickBias == 0)
                {
                    device.tickBias = 1;
                    checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                }
                else
                {
                    device.tickBias = 0;
                    checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
                }
            }
        });

        // The starting background follows the same rule as the click handler: 0 shows the no
        // drawable and any other value shows the yes drawable.
        int value = gameConfig.device.tickBias;
        int resId = (value == 0) ?
            R.drawable.float_setting_checkbox_no :
            R.drawable.float_setting_checkbox_yes;

        Drawable bg = context.getResources().getDrawable(resId);
        checkbox.setBackground(bg);
    }
}
