package app.minenex;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Minus button that lowers the device's pressNames by one, with a floor of 0, and writes the
 * result to the SeekBar, the value label and the device.
 */
public final class SpeedMinusButtonListener implements View.OnClickListener {
    public final KeySettingPanel dialog;
    public final SeekBar seekBar;
    public final TextView valueView;

    public SpeedMinusButtonListener(KeySettingPanel dialog, SeekBar seekBar, TextView valueView) {
        this.dialog = dialog;
        this.seekBar = seekBar;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View v) {
        int progress = dialog.keyMappingManager.device.pressNames - 1;
        // Example: pressNames 0 gives -1, which is clamped to 0, so repeated clicks at 0 stay at
        // 0.
        if (progress < 0) {
            progress = 0;
        }
        seekBar.setProgress(progress);
        valueView.setText(String.valueOf(progress));
        dialog.keyMappingManager.device.pressNames = progress;
    }
}
