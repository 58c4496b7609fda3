/*
 * Writes each seek bar progress value into the device's pressKeys and updates the matching label.
 * User drags and programmatic setProgress calls are handled alike.
 */
package app.minenex;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarListener2
  implements SeekBar.OnSeekBarChangeListener
{
  public final KeySettingPanel holder;
  public final TextView valueView;
  
  public SeekBarListener2(KeySettingPanel panel, TextView valueView)
  {
    this.holder = panel;
    this.valueView = valueView;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    this.holder.keyMappingManager.device.pressKeys = progress;
    this.valueView.setText(String.valueOf(progress));
  }
  
  /**
   * Tracking start and stop are ignored because the value is saved on every change, not on
   * release.
   */
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
