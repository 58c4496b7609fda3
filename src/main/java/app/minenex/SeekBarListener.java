/*
 * Forwards each progress change of a seek bar into pressCount on the panel's device and shows the
 * number in valueText. fromUser is not checked, so programmatic changes are written too.
 */
package app.minenex;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final KeySettingPanel panel;
    public final TextView valueText;

    public SeekBarListener(KeySettingPanel panel, TextView valueText) {
        this.panel = panel;
        this.valueText = valueText;
    }



    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         this.panel.keyMappingManager.device.pressCount = progress;
         this.valueText.setText((CharSequence)String.valueOf(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
