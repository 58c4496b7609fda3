/*
 * Copies every progress change of a seek bar straight into the device's axisIndex and its number
 * label. User drags and setProgress calls are treated alike, since fromUser is never checked.
 */
package app.minenex;

import android.widget.SeekBar;
import android.widget.TextView;

public final class ReleaseSeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  public final KeySettingPanel holder;
  public final TextView valueView;
  
  public ReleaseSeekBarListener(KeySettingPanel panel, TextView valueView)
  {
    this.holder = panel;
    this.valueView = valueView;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    this.holder.keyMappingManager.device.axisIndex = progress;
    this.valueView.setText(String.valueOf(progress));
  }
  
  /**
   * Touch start and stop need no handling because each progress step is already stored as it
   * happens.
   */
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
