/*
 * Builds a settings panel that edits three fields of the shared DeviceManager device: repeatLimit
 * (0 to 10, shown divided by 10), count (launch mode 0, 1 or 2, picked with three checkbox-style
 * labels) and interval (1 to 5). Each numeric value is clamped on load and shown both in a
 * TextView and on a SeekBar. It can be changed by dragging or with minus and plus buttons. Every
 * listener writes straight into settings.device as the change happens. The launch mode listeners
 * are separate classes and reach the settings through this view's public settings field.
 */
package app.minenex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.DeviceManager;

public final class PropertyKeyLockView extends RelativeLayout {

    /**
     * Singleton shared with the launch mode listeners, which read and write settings.device.count
     * through this field.
     */
    public final DeviceManager settings;

    public PropertyKeyLockView(Context context) {
        super(context);
        settings = DeviceManager.getInstance();
        // Inflates into this view itself, so the findViewById calls below find the layout's
        // children.
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_lock_vision, this);

        TextView valueView = (TextView) findViewById(R.id.value);
        int level = settings.device.repeatLimit;
        // Only values above 10 are reset, and they go to 5, not 10: a stored 12 becomes 5.
        if (level > 10) {
            settings.device.repeatLimit = level = 5;
        }
        // Shows a tenth of the level, so a level of 7 displays as "0.7".
        valueView.setText(String.valueOf(level / 10F));
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);

        // Progress 0 to 10 maps one-to-one onto repeatLimit.
        seekBar.setMax(10);
        // Progress is set before the listener is attached, so loading the stored value does not
        // run onProgressChanged.
        seekBar.setProgress(level);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.device.repeatLimit = progress;
                // Uses the same divisor of 10 as the initial text.
                androidx.appcompat.widget.AppHelpers.setScaledText(progress, 10.0F, valueView);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        ((Button) findViewById(R.id.btn_minus)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clamped at 0. Calling setProgress also runs onProgressChanged when the value
                // changes; the write below still covers the case where it does not, as when the
                // level is already 0.
                int i = settings.device.repeatLimit - 1;
                if (i < 0) {
                    i = 0;
                }
                seekBar.setProgress(i);
                androidx.appcompat.widget.AppHelpers.setScaledText(i, 10.0F, valueView);
                settings.device.repeatLimit = i;
            }
        });

        ((Button) findViewById(R.id.btn_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped at 10, the seekbar's max, so pressing plus at 10 leaves the level at 10.
                int i = settings.device.repeatLimit + 1;
                if (i > 10) {
                    i = 10;
                }
                seekBar.setProgress(i);
                androidx.appcompat.widget.AppHelpers.setScaledText(i, 10.0F, valueView);
                settings.device.repeatLimit = i;
            }
        });

        final Drawable dw_checked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_checked);
        final Drawable dw_unchecked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);

        TextView launchModePress = (TextView) findViewById(R.id.launch_mode_press);
        TextView launchModeClick = (TextView) findViewById(R.id.launch_mode_click);
        TextView launchModeMouse = (TextView) findViewById(R.id.launch_mode_mouse);

        // All three listeners share the same two drawables and the same three labels. Each one
        // sets all three icons, so exactly one label shows as checked after any tap.
        launchModePress.setOnClickListener(new LaunchModePressListener(dw_checked, dw_unchecked, launchModePress, launchModeClick, launchModeMouse, this));
        launchModeClick.setOnClickListener(new LaunchModeClickListener(dw_unchecked,dw_checked,launchModePress, launchModeClick, launchModeMouse,this));
        launchModeMouse.setOnClickListener(new LaunchModeMouseListener(dw_unchecked,dw_checked,launchModePress, launchModeClick, launchModeMouse,this));

        // Any mode other than 0 and 1 is shown as the mouse mode
        switch (settings.device.count) {
            // The initial icons match what the matching listener would draw for the stored mode.
            case 0:
                launchModePress.setCompoundDrawablesWithIntrinsicBounds(dw_checked, null, null, null);
                launchModeClick.setCompoundDrawablesWithIntrinsicBounds(dw_unchecked, null, null, null);
                launchModeMouse.setCompoundDrawablesWithIntrinsicBounds(dw_unchecked, null, null, null);
                break;
            case 1:
                launchModePress.setCompoundDrawablesWithIntrinsicBounds(dw_unchecked, null, null, null);
                launchModeClick.setCompoundDrawablesWithIntrinsicBounds(dw_checked, null, null, null);
                launchModeMouse.setCompoundDrawablesWithIntrinsicBounds(dw_unchecked, null, null, null);
                break;
            default:
                launchModePress.setCompoundDrawablesWithIntrinsicBounds(dw_unchecked, null, null, null);
                launchModeClick.setCompoundDrawablesWithIntrinsicBounds(dw_unchecked, null, null, null);
                launchModeMouse.setCompoundDrawablesWithIntrinsicBounds(dw_checked, null, null, null);
                break;
        }


        final TextView factorValueView = (TextView) findViewById(R.id.mouse_factor_value);
        int factor = settings.device.interval;
        // Any interval outside 1 to 5 is reset to 3; both 0 and 7 become 3.
        if (factor > 5 || factor < 1) {
            settings.device.interval = factor = 3;
        }



        factorValueView.setText(String.valueOf(factor));
        final SeekBar factorSeekBar = (SeekBar) findViewById(R.id.mouse_factor_seekbar);
        // Progress is zero-based, so 0 to 4 stands for interval 1 to 5: an interval of 3 gives
        // progress 2.
        factorSeekBar.setMax(4);
        factorSeekBar.setProgress(factor - 1);
        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds the offset back, so progress 4 stores interval 5.
                int factor = settings.device.interval = progress + 1;
                factorValueView.setText(String.valueOf(factor));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        ((Button) findViewById(R.id.mouse_factor_btn_minus)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clamped at 1, then shifted down by one for the seekbar, so interval 1 sets
                // progress 0.
                int factor_temp = settings.device.interval - 1;
                if (factor_temp < 1) {
                  factor_temp = 1;
                }
                factorSeekBar.setProgress(factor_temp - 1);
                factorValueView.setText(String.valueOf(factor_temp));
                settings.device.interval = factor_temp;
            }
        });

        ((Button) findViewById(R.id.mouse_factor_btn_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped at 5, which is progress 4, the seekbar's max.
                int factor_temp = settings.device.interval + 1;
                if (factor_temp > 5) {
                    factor_temp = 5;
                }
                factorSeekBar.setProgress(factor_temp - 1);
                factorValueView.setText(String.valueOf(factor_temp));
                settings.device.interval = factor_temp;
            }
        });


    }



}
