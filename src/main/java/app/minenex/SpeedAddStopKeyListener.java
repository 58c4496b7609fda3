/*
 * Click handler for the speed stop-key button. It sets unusedIndex to 1, so the next stop-key pick
 * goes through applySpeedStopKey, and then acts on the button's current label: an add label opens
 * the stop-key grid, and a delete label clears the current speed stop key.
 */
package app.minenex;

import android.view.View;

import androidx.appcompat.widget.TextInputHelper;

import com.ixvivel.game.R;
import com.ixvivel.game.util.GameSettings;
import util.MathUtil;

public final class SpeedAddStopKeyListener implements View.OnClickListener {
    public final KeySettingPanel dialog;

    public SpeedAddStopKeyListener(final KeySettingPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        // Must be set before the grid opens, because ActionDispatchListener and
        // StopKeyGridOkListener read unusedIndex when a key is picked.
        dialog.unusedIndex = 1;
        dialog.stopKeyGridTitle.setText(dialog.context.getResources().getString(R.string.property_setting_mouse_speed_lock_key_edit));
        // In simple mapping mode the pending key and the grid texts are cleared, so no earlier
        // pick is carried over.
        if (GameSettings.getInstance().isSimpleMappingKey()) {
            dialog.pendingKeyName = null;
            dialog.stopKeyGridName.setText(R.string.property_setting_mouse_speed_lock_key_edit);
            dialog.stopKeyGridValue.setText("");
            dialog.stopKeyGridHint.setText("");
        }

        String speedAddStopKeyButtonText = dialog.speedAddStopKeyButton.getText().toString();
        if (TextInputHelper.matchesResourceString(dialog.context, R.string.property_setting_macro_add, speedAddStopKeyButtonText)) {
            dialog.stopKeyGrid.setVisibility(View.VISIBLE);
        } else if (TextInputHelper.matchesResourceString(dialog.context, R.string.property_setting_macro_delete, speedAddStopKeyButtonText)) {
            // The delete path hides the value and icon, relabels the button as add and drops the
            // device's axisName.
            dialog.speedStopKeyValue.setVisibility(View.GONE);
            dialog.speedStopKeyIcon.setVisibility(View.GONE);
            MathUtil.setTextById(dialog.context, R.string.property_setting_macro_add, dialog.speedAddStopKeyButton);
            dialog.keyMappingManager.device.axisName = null;
        }
    }
}
