/*
 * Handles the stop-key button of KeySettingPanel. Each click resets unusedIndex and the grid
 * title, and in simple mapping mode it also clears the grid fields. It then acts on the button's
 * current label.
 */
package app.minenex;

import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.util.GameSettings;
import util.MathUtil;

public final class MacroClickListener implements View.OnClickListener {
    public final KeySettingPanel panel;

    public MacroClickListener(KeySettingPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        this.panel.unusedIndex = 0;

        this.panel.stopKeyGridTitle.setText(this.panel.context.getResources().getString(R.string.property_setting_mouse_lock_key_edit));
        if(GameSettings.getInstance().isSimpleMappingKey()) {
            this.panel.pendingKeyName = null;
            this.panel.stopKeyGridName.setText(R.string.property_setting_mouse_lock_key_edit);
            this.panel.stopKeyGridValue.setText("");
            this.panel.stopKeyGridHint.setText("");
        }

        String buttonText = this.panel.addStopKeyButton.getText().toString();
        // The label picks the action: add shows the stop key grid; delete hides the stop key value
        // and icon, hands the add string back to the button and clears pressCodes. A label
        // matching neither changes nothing more.
        if(androidx.appcompat.widget.AppHelpers.isString(this.panel.context, R.string.property_setting_macro_add, buttonText)) {
            this.panel.stopKeyGrid.setVisibility(View.VISIBLE);

        } else if(androidx.appcompat.widget.AppHelpers.isString(this.panel.context, R.string.property_setting_macro_delete, buttonText)) {
            this.panel.stopKeyValue.setVisibility(View.GONE);
            this.panel.stopKeyIcon.setVisibility(View.GONE);
            MathUtil.setTextById(this.panel.context, R.string.property_setting_macro_add, this.panel.addStopKeyButton);
            this.panel.keyMappingManager.device.pressCodes = null;
        }

    }
}
