/*
 * Works like the pressCount minus button but on the device's pressKeys: each click lowers it by
 * one with a floor of zero, and the result is mirrored into the seek bar and its text label.
 */
package app.minenex;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class MinusButtonListener2
  implements View.OnClickListener
{
  public final KeySettingPanel holder;
  public final SeekBar seekBar;
  public final TextView valueView;
  
  public MinusButtonListener2(KeySettingPanel panel, SeekBar seekBar, TextView valueView)
  {
    this.holder = panel;
    this.seekBar = seekBar;
    this.valueView = valueView;
  }
  
  @Override
  public final void onClick(View view)
  {
    int i = this.holder.keyMappingManager.device.pressKeys - 1;
    // At 0 a click leaves pressKeys at 0 rather than making it negative.
    if (i < 0) {
      i = 0;
    }
    this.seekBar.setProgress(i);
    this.valueView.setText(String.valueOf(i));
    this.holder.keyMappingManager.device.pressKeys = i;
  }
}
