/*
 * Inflates the panel and clamps the shared device's deadzone into 1 to 10 before showing it. The
 * seek bar, the value text and the stored deadzone are then kept in step from three inputs: the
 * seek bar, the minus button and the plus button. Two text options act as a radio pair for repeat,
 * with checked and unchecked icons swapped between them. The tips line depends on which motion
 * sensors WeaponAimController exposes.
 */
package app.minenex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponAimController;
import com.ixvivel.game.util.DeviceManager;

/**
 * Settings panel that edits the shared device's deadzone (1 to 10) and repeat flag (0 or 1),
 * writing straight into the DeviceManager singleton's device.
 */
public final class ExpandVisionView extends RelativeLayout
{
    /**
     * Every handler reads and writes globalState.device directly, so edits reach the shared device
     * with no separate save step here.
     */
    public final DeviceManager globalState = DeviceManager.getInstance();

    public TextView valueText;
    public SeekBar seekBar;

    public ExpandVisionView(Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_expand_vision, this);

        valueText = findViewById(R.id.value);

        MouseConfig device = globalState.device;
        // For example, a stored 0 becomes 1 and a stored 15 becomes 10, so the text and the seek
        // bar start inside their range.
        if (device.deadzone < 1)
            device.deadzone = 1;
        if (device.deadzone > 10)
            device.deadzone = 10;
        valueText.setText(String.valueOf(device.deadzone));

        seekBar = findViewById(R.id.seekbar);
        // The seek bar minimum is 1, matching the minus button, so dragging never stores 0.
        seekBar.setMax(10);
        // Below API 26 the minimum stays 0, and the progress < 1 check in the listener handles
        // that case.
        if (Build.VERSION.SDK_INT >= 26)
            seekBar.setMin(1);
        seekBar.setProgress(globalState.device.deadzone);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // A progress of 0 is pushed back to 1. That setProgress call re-enters this
                // listener with 1, which is then stored and shown.
                if (progress < 1)
                {
                    seekBar.setProgress(1);
                    return;
                }
                globalState.device.deadzone = progress;
                valueText.setText(String.valueOf(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button btn = findViewById(R.id.btn_minus);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Starts from the stored value, not the seek bar. For example, 1 becomes 0, which
                // is clamped back to 1.
                int progress = globalState.device.deadzone;
                progress -= 1;
                progress = (progress < 1) ? 1 : progress;
                // Calling setProgress also fires the listener, which writes the same value. The
                // two lines below repeat that write.
                seekBar.setProgress(progress);
                valueText.setText(String.valueOf(progress));
                globalState.device.deadzone = progress;
            }
        });

        btn = findViewById(R.id.btn_plus);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // For example, 10 becomes 11, which is clamped back to 10.
                int progress = globalState.device.deadzone;
                progress += 1;
                progress = (progress > 10) ? 10 : progress;
                seekBar.setProgress(progress);
                valueText.setText(String.valueOf(progress));
                globalState.device.deadzone = progress;
            }
        });

        Drawable checked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_checked);
        Drawable unchecked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);

        TextView pressView = findViewById(R.id.launch_mode_press);
        TextView clickView = findViewById(R.id.launch_mode_click);

        pressView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Acts only when the value changes, so tapping the option that is already selected
                // does nothing.
                if (globalState.device.repeat != 0)
                {
                    pressView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                    clickView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                    globalState.device.repeat = 0;
                }
            }
        });

        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Any repeat value other than 1 counts as a change here and is replaced with 1.
                if (globalState.device.repeat != 1)
                {
                    pressView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                    clickView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                    globalState.device.repeat = 1;
                }
            }
        });

        // Initial icons: 0 shows press as checked, and any non-zero value shows click as checked.
        if (globalState.device.repeat == 0)
        {
            pressView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
            clickView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
        }
        else
        {
            pressView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            clickView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
        }

        TextView tips = findViewById(R.id.tips);
        // A gyroscope gets the normal tip. Without one, an accelerometer and magnetometer pair
        // gets the no-gyroscope tip, and anything less gets the no-sensor tip.
        if (WeaponAimController.getInstance().gyroscope != null)
            tips.setText(R.string.expand_vision_tips);
        else
        {
            WeaponAimController aimController = WeaponAimController.getInstance();
            if (aimController.gyroscope != null
                    || (aimController.accelerometer != null && aimController.magnetometer != null))
                tips.setText(R.string.expand_vision_no_gyroscope_tips);
            else
                tips.setText(R.string.expand_vision_no_sensor_tips);
        }
    }
}
