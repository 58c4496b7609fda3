/*
 * Toggles the device's axisScale flag between 0 and 1 on each click of the right mouse-followed
 * checkbox. The button's background is swapped to the checked or unchecked drawable so it matches
 * the stored value.
 */
package app.minenex;

import android.view.View;
import android.widget.Button;

import com.ixvivel.game.R;

public final class MouseFollowedRightCheckboxListener
  implements View.OnClickListener
{
  public final KeySettingPanel holder;
  public final Button button;
  
  public MouseFollowedRightCheckboxListener(KeySettingPanel panel, Button button)
  {
    this.holder = panel;
    this.button = button;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Only 0 counts as unset; any other stored value is treated as set, so a click turns it to 0.
    if (this.holder.keyMappingManager.device.axisScale == 0)
    {
      this.holder.keyMappingManager.device.axisScale = 1;
      this.button.setBackground(this.holder.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
      return;
    }
    this.holder.keyMappingManager.device.axisScale = 0;
    this.button.setBackground(this.holder.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
  }
}
