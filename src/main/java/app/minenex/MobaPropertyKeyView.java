/*
 * Builds the panel from an inflated layout and binds each control directly to a device field, with
 * no local copy of the values. Three paths change dpi: the slider, the minus button and the plus
 * button. Each path updates the slider, the numeric label and the field together, so they stay in
 * step. Each checkbox row flips a 0/1 field and swaps the checkbox drawable. The starting drawable
 * comes from the stored value, which is read once the row's listener is attached.
 */
package app.minenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.DeviceManager;

/**
 * Floating panel that edits three fields of the shared DeviceManager device: dpi on a 0 to 126
 * slider, and buttonMap and sensitivity as on/off checkboxes. Every change is written straight
 * into the shared settings object.
 */
public final class MobaPropertyKeyView extends RelativeLayout {
    /**
     * Instance from DeviceManager.getInstance(); the listeners read and write its device fields in
     * place.
     */
    public final DeviceManager settings;
    /**
     * Kept so the click listeners can load the checkbox drawables.
     */
    public Context context;
    public Button aloneCheckbox;
    public SeekBar seekBar;
    public Button reverseCheckbox;
    public TextView valueView;

    public MobaPropertyKeyView(Context context) {
        super(context);
        this.context = context;
        settings = DeviceManager.getInstance();
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_moba, this);
        this.valueView = (TextView) findViewById(R.id.value);

        // Out-of-range stored values fall back to the maximum
        if (settings.device.dpi < 0 || settings.device.dpi > 126) {
            settings.device.dpi = 126;
        }
        valueView.setText(String.valueOf(settings.device.dpi));
        SeekBar seekBarView = (SeekBar) findViewById(R.id.seekbar);
        this.seekBar = seekBarView;
        // The max is set before the progress because SeekBar clamps progress to its current max,
        // which defaults to 100. A stored dpi of 120 would otherwise show as 100.
        seekBarView.setMax(126);
        seekBarView.setProgress(settings.device.dpi);
        // This fires for drags and also for the setProgress calls in the minus and plus handlers,
        // because fromUser is ignored. The field and label are therefore written there as well.
        seekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                settings.device.dpi = progress;
                valueView.setText(String.valueOf(progress));
            }

            @Override
            public final void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar bar) {
            }
        });
        ((Button) findViewById(R.id.btn_minus)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Steps from the stored dpi, not from the slider, and clamps at 0. For example, 37
                // becomes 36 and 0 stays 0.
                int newValue = settings.device.dpi - 1;
                if (newValue < 0) {
                    newValue = 0;
                }
                seekBar.setProgress(newValue);
                valueView.setText(String.valueOf(newValue));
                settings.device.dpi = newValue;
            }
        });
        ((Button) findViewById(R.id.btn_plus)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clamps at the slider max: 125 becomes 126 and 126 stays 126.
                int newValue = settings.device.dpi + 1;
                if (newValue > 126) {
                    newValue = 126;
                }
                seekBar.setProgress(newValue);
                valueView.setText(String.valueOf(newValue));
                settings.device.dpi = newValue;
            }
        });
        this.aloneCheckbox = (Button) findViewById(R.id.checkbox_alone);
        // The whole row is the tap target. A value of 0 becomes 1, and any other value, such as 2,
        // becomes 0.
        findViewById(R.id.ll_alone).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (settings.device.buttonMap == 0) {
                    settings.device.buttonMap = 1;
                    aloneCheckbox.setBackground(MobaPropertyKeyView.this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                    return;
                }
                settings.device.buttonMap = 0;
                aloneCheckbox.setBackground(MobaPropertyKeyView.this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
            }
        });
        // Only 0 shows the unchecked drawable; any other stored value shows it as checked.
        if (settings.device.buttonMap == 0) {
            aloneCheckbox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            aloneCheckbox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        }
        this.reverseCheckbox = (Button) findViewById(R.id.checkbox_reverse);
        findViewById(R.id.ll_reverse).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The same toggle as the buttonMap row. Any nonzero value, negative ones included,
                // resets to 0.
                if (settings.device.sensitivity == 0) {
                    settings.device.sensitivity = 1;
                    reverseCheckbox.setBackground(MobaPropertyKeyView.this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                    return;
                }
                settings.device.sensitivity = 0;
                reverseCheckbox.setBackground(MobaPropertyKeyView.this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
            }
        });
        // The starting drawable for sensitivity follows the same rule: only 0 reads as unchecked.
        if (settings.device.sensitivity == 0) {
            reverseCheckbox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            reverseCheckbox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        }
    }
}
