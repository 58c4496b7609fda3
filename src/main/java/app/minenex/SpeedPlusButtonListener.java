package app.minenex;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Plus button that raises the device's pressNames by one, with a cap of 50, and writes the result
 * to the SeekBar, the value label and the device.
 */
public final class SpeedPlusButtonListener implements View.OnClickListener {
    public final KeySettingPanel dialog;
    public final SeekBar seekBar;
    public final TextView valueView;

    public SpeedPlusButtonListener(KeySettingPanel dialog, SeekBar seekBar, TextView valueView) {
        this.dialog = dialog;
        this.seekBar = seekBar;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View v) {
        int progress = 1 + dialog.keyMappingManager.device.pressNames;
        // Example: pressNames 50 gives 51, which is clamped to 50; a stored value above 50 is also
        // pulled down to 50.
        if (progress > 50) {
            progress = 50;
        }
        seekBar.setProgress(progress);
        valueView.setText(String.valueOf(progress));
        dialog.keyMappingManager.device.pressNames = progress;
    }
}
