/*
 * Handles the add/delete button for the mouse-followed switch key on the shared KeySettingPanel.
 * Every click first retitles the stop-key grid for this key and, in simple mapping mode, blanks
 * the grid's pending name and fields. The button's current text then picks the action: with the
 * add label the grid is revealed so a key can be picked, and with the delete label the shown key
 * and icon are hidden, the button goes back to the add label, and the device's wheelName is
 * cleared.
 */
package app.minenex;

import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.GameSettings;
import util.MathUtil;

public final class MouseFollowedAddSwitchListener
  implements View.OnClickListener
{
  public final KeySettingPanel holder;
  
  public MouseFollowedAddSwitchListener(KeySettingPanel panel)
  {
    this.holder = panel;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Set on every click before the label is checked, so it holds 2 even when neither branch below
    // runs.
    this.holder.unusedIndex = 2;
    this.holder.stopKeyGridTitle.setText(this.holder.context.getResources().getString(R.string.property_setting_mouse_followed_switch_key_edit));
    if (GameSettings.getInstance().isSimpleMappingKey())
    {
      // Clearing pendingKeyName keeps an earlier key choice from carrying over into the grid
      // opened below.
      this.holder.pendingKeyName = null;
      this.holder.stopKeyGridName.setText(R.string.property_setting_mouse_followed_switch_key_edit);
      this.holder.stopKeyGridValue.setText("");
      this.holder.stopKeyGridHint.setText("");
    }
    // The add/delete state is taken from this button's text, which the delete branch resets to the
    // add label.
    String text = this.holder.mouseFollowedAddSwitchButton.getText().toString();
    if (androidx.appcompat.widget.AppHelpers.isString(this.holder.context, R.string.property_setting_macro_add, text)) {
      this.holder.stopKeyGrid.setVisibility(View.VISIBLE);
    }
    else if (androidx.appcompat.widget.AppHelpers.isString(this.holder.context, R.string.property_setting_macro_delete, text))
    {
      this.holder.mouseFollowedSwitchKeyValue.setVisibility(View.GONE);
      this.holder.mouseFollowedSwitchIcon.setVisibility(View.GONE);
      TextView addSwitchButton = this.holder.mouseFollowedAddSwitchButton;
      MathUtil.setTextResource(this.holder.context, R.string.property_setting_macro_add, addSwitchButton);
      // With wheelName cleared and the button back on add, the next click opens the grid again for
      // a new choice.
      this.holder.keyMappingManager.device.wheelName = null;
    }
  }
}
