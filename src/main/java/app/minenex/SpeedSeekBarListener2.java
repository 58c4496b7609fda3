package app.minenex;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * SeekBar listener that writes each progress value to the device's pressMode and shows it in the
 * label; the touch start and stop callbacks do nothing.
 */
public final class SpeedSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    public final KeySettingPanel dialog;
    public final TextView valueView;

    public SpeedSeekBarListener2(KeySettingPanel dialog, TextView valueView) {
        this.dialog = dialog;
        this.valueView = valueView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so setProgress calls made in code are stored in pressMode just like
        // user drags.
        dialog.keyMappingManager.device.pressMode = progress;
        valueView.setText(String.valueOf(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // No-op
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // No-op
    }
}
