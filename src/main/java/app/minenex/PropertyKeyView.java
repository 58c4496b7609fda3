/*
 * Reuses the MOBA property layout to edit bindStep on the shared device: offsetX through the 0 to
 * 126 slider and the minus/plus buttons, and delay through the reverse checkbox. The slider, the
 * label and offsetX are updated together on every change, and the fields are written in place with
 * no save step in this class. The layout's buttonMap row is hidden, so only one checkbox shows.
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

public final class PropertyKeyView extends RelativeLayout {
    public Context context;
    public Button reverseCheckbox;
    public SeekBar seekBar;
    public TextView valueView;
    /**
     * Instance from DeviceManager.getInstance(); bindStep is read and changed in place through it.
     */
    public final DeviceManager settings;

    public PropertyKeyView(Context context) {
        super(context);
        this.context = context;
        this.settings = DeviceManager.getInstance();
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_moba, this);
        this.valueView = (TextView) findViewById(R.id.value);
        // Out-of-range stored values fall back to the maximum
        if ((this.settings.device.bindStep.offsetX < 0) || (this.settings.device.bindStep.offsetX > 126)) {
            this.settings.device.bindStep.offsetX = 126;
        }
        this.valueView.setText(String.valueOf(this.settings.device.bindStep.offsetX));
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The max is set before the progress because the default max of 100 would clip a stored
        // offsetX above 100.
        this.seekBar.setMax(126);
        this.seekBar.setProgress(this.settings.device.bindStep.offsetX);
        // Programmatic setProgress calls from the minus and plus buttons also land here, since
        // fromUser is ignored.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                PropertyKeyView.this.settings.device.bindStep.offsetX = progress;
                PropertyKeyView.this.valueView.setText(String.valueOf(progress));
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
                // Steps from the stored offsetX and clamps at 0. For example, 10 becomes 9 and 0
                // stays 0.
                int i = PropertyKeyView.this.settings.device.bindStep.offsetX - 1;
                int value = i;
                if (i < 0) {
                    value = 0;
                }
                PropertyKeyView.this.seekBar.setProgress(value);
                PropertyKeyView.this.valueView.setText(String.valueOf(value));
                PropertyKeyView.this.settings.device.bindStep.offsetX = value;
            }
        });
        ((Button) findViewById(R.id.btn_plus)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clamps at 126: 125 becomes 126 and 126 stays 126.
                int i = PropertyKeyView.this.settings.device.bindStep.offsetX + 1;
                int value = i;
                if (i > 126) {
                    value = 126;
                }
                PropertyKeyView.this.seekBar.setProgress(value);
                PropertyKeyView.this.valueView.setText(String.valueOf(value));
                PropertyKeyView.this.settings.device.bindStep.offsetX = value;
            }
        });
        // The "alone" row stays in the layout but is hidden and gets no listener, so buttonMap is
        // never touched here.
        findViewById(R.id.ll_alone).setVisibility(View.GONE);
        this.reverseCheckbox = ((Button) findViewById(R.id.checkbox_reverse));
        // A delay of 0 becomes 1, and any nonzero value becomes 0.
        findViewById(R.id.ll_reverse).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (PropertyKeyView.this.settings.device.bindStep.delay == 0) {
                    PropertyKeyView.this.settings.device.bindStep.delay = 1;
                    PropertyKeyView.this.reverseCheckbox.setBackground(PropertyKeyView.this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                    return;
                }
                PropertyKeyView.this.settings.device.bindStep.delay = 0;
                PropertyKeyView.this.reverseCheckbox.setBackground(PropertyKeyView.this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
            }
        });
        // Only 0 shows unchecked. The early return skips the checked drawable that follows.
        if (this.settings.device.bindStep.delay == 0) {
            this.reverseCheckbox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
            return;
        }
        this.reverseCheckbox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
    }
}
