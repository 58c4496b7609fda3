package app.minenex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.DeviceManager;

/**
 * The mouse key's lock-again setting: its touch type in holdCount (2 press, 3 release, 8 auto,
 * which runs with holdLimit 0) and its delay in holdLimit (0..1000, shown divided by 1000), written
 * straight into the key that propertySettings.device edits.
 */
public final class SingleTouchContinueView extends RelativeLayout {
    public final DeviceManager propertySettings;
    /** The limit from before mode 8, restored when mode 2 or 3 is picked again. */
    public int lockAgainDelay;

    public SingleTouchContinueView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_continue, this);
        propertySettings = DeviceManager.getInstance();
        lockAgainDelay = propertySettings.device.holdLimit;
        final TextView valueText = findViewById(R.id.value);
        SeekBar seekBar = findViewById(R.id.seekbar);
        seekBar.setMax(1000);
        seekBar.setProgress(propertySettings.device.holdLimit);
        androidx.appcompat.widget.AppHelpers.setScaledText(propertySettings.device.holdLimit, 1000.0f, valueText);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                propertySettings.device.holdLimit = progress;
                androidx.appcompat.widget.AppHelpers.setScaledText(progress, 1000.0f, valueText);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        Drawable checked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_checked);
        Drawable unchecked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);
        TextView press = findViewById(R.id.launch_mode_press);
        TextView release = findViewById(R.id.launch_mode_release);
        TextView auto = findViewById(R.id.launch_mode_long_press);
        int mode = propertySettings.device.holdCount;
        press.setCompoundDrawablesWithIntrinsicBounds(mode == 2 ? checked : unchecked, null, null, null);
        release.setCompoundDrawablesWithIntrinsicBounds(mode == 3 ? checked : unchecked, null, null, null);
        auto.setCompoundDrawablesWithIntrinsicBounds(mode == 8 ? checked : unchecked, null, null, null);
        press.setOnClickListener(new ModeTwoClickListener(checked, unchecked, seekBar, valueText, press, release, auto, this));
        release.setOnClickListener(new ModeThreeClickListener(unchecked, checked, seekBar, valueText, press, release, auto, this));
        auto.setOnClickListener(new ModeAutoClickListener(unchecked, checked, seekBar, valueText, press, release, auto, this));
    }
}
