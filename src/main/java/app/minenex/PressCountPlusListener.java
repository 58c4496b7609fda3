/*
 * Raises the device's pressCount by one per click with a cap of 50, then shows the result on the
 * seek bar and its label before storing it. It pairs with MinusButtonListener, which floors the
 * same field at zero.
 */
package app.minenex;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class PressCountPlusListener
  implements View.OnClickListener
{
  public final KeySettingPanel holder;
  public final SeekBar seekBar;
  public final TextView valueView;
  
  public PressCountPlusListener(KeySettingPanel panel, SeekBar seekBar, TextView valueView)
  {
    this.holder = panel;
    this.seekBar = seekBar;
    this.valueView = valueView;
  }
  
  @Override
  public final void onClick(View view)
  {
    int i = this.holder.keyMappingManager.device.pressCount + 1;
    // At the cap, 50 + 1 = 51 is cut back to 50, so repeated clicks stay at 50.
    if (i > 50) {
      i = 50;
    }
    this.seekBar.setProgress(i);
    this.valueView.setText(String.valueOf(i));
    this.holder.keyMappingManager.device.pressCount = i;
  }
}
