/*
 * Panel that edits device.axisRate with a seek bar and minus and plus buttons. It keeps the value
 * within 0 to maxProgress and echoes it in valueText. The stored rate is brought into range before
 * the bar is set up.
 */
package app.minenex;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.DeviceManager;

public final class ResolutionView extends RelativeLayout {
    public final DeviceManager settings = DeviceManager.getInstance();
    public final TextView valueText;
    public final int maxProgress;
    public final SeekBar seekBar;

    public ResolutionView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_mouse, this);

        valueText = (TextView) findViewById(R.id.value);
        InputClient inputClient = InputClient.getInstance();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int min = Math.min(inputClient.screenWidth, inputClient.screenHeight);

        // maxProgress is three quarters of the shorter screen side in dp: 1080 px at density 3.0
        // gives 360 dp, and then 270.
        maxProgress = (int) (((float) min) / metrics.density * 3.0f / 4.0f);

        MouseConfig mouse = settings.device;
        int axisRate = mouse.axisRate;
        // A negative or too-large stored rate is replaced by maxProgress rather than by the nearer
        // bound, so -5 also becomes the maximum.
        if (axisRate < 0 || axisRate > maxProgress) {
            mouse.axisRate = maxProgress;
        }
        valueText.setText(String.valueOf(mouse.axisRate));

        seekBar = (SeekBar) findViewById(R.id.seekbar);

        seekBar.setMax(maxProgress);
        seekBar.setProgress(settings.device.axisRate);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so setProgress calls from the buttons also write axisRate
                // here.
                settings.device.axisRate = progress;
                valueText.setText(String.valueOf(progress));
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((Button) findViewById(R.id.btn_minus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Counting down stops at 0.
                int rate = settings.device.axisRate - 1;
                if (rate < 0) {
                    rate = 0;
                }
                // The text and rate are also written directly. At a bound, setProgress gets an
                // unchanged value and the listener is not called.
                seekBar.setProgress(rate);
                valueText.setText(String.valueOf(rate));
                settings.device.axisRate = rate;
            }
        });

        ((Button) findViewById(R.id.btn_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int rate = settings.device.axisRate + 1;
                if (rate > maxProgress) {
                    rate = maxProgress;
                }
                seekBar.setProgress(rate);
                valueText.setText(String.valueOf(rate));
                settings.device.axisRate = rate;
            }
        });
    }

}
