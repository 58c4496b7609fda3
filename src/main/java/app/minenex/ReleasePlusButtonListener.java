/*
 * Plus button that raises the device's axisIndex by one, with a cap of 500, and writes the result
 * to the SeekBar, the value label and the device.
 */
package app.minenex;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class ReleasePlusButtonListener implements View.OnClickListener {
    public final KeySettingPanel dialog;
    public final SeekBar seekBar;
    public final TextView valueView;

    public ReleasePlusButtonListener(KeySettingPanel dialog, SeekBar seekBar, TextView valueView) {
        this.dialog = dialog;
        this.seekBar = seekBar;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View v) {
        int progress = 1 + dialog.keyMappingManager.device.axisIndex;
        // Example: axisIndex 500 gives 501, which is clamped to 500; a stored value above 500 is
        // also pulled down to 500.
        if (progress > 500) {
            progress = 500;
        }
        seekBar.setProgress(progress);
        valueView.setText(String.valueOf(progress));
        dialog.keyMappingManager.device.axisIndex = progress;
    }
}
