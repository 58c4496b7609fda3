/*
 * Applies a typed CPI value to one slot of the resolution list when the dialog is confirmed. The
 * text is parsed, clamped to the CPI range and rounded down to a multiple of the CPI step. The
 * result is stored in both the owner's mouseRegions array and the row's display value, then the
 * whole array is sent to the device, followed by a heartbeat. Text that does not parse, or parses
 * to zero, only shows a prompt; either way the field loses focus and the keyboard closes.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivel.game.R;

import ui.DialogHelper;

public final class ResolutionInputClickListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity.PositionFrame.MouseSettingsFocusListener parentListener;
    public final EditText inputField;
    public final int position;

    public ResolutionInputClickListener(MouseSettingsActivity.PositionFrame.MouseSettingsFocusListener parentListener, EditText inputField, int position) {
        this.parentListener = parentListener;
        this.inputField = inputField;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MouseSettingsActivity.PositionFrame.MouseSettingsFocusListener listener = this.parentListener;
        EditText editText = this.inputField;
        int i = this.position;
        String trim = editText.getText().toString().trim();
        int resolution = 0;
        // A parse failure leaves resolution at 0, so non-numeric text and an explicit "0" both
        // take the prompt path.
        try {
            resolution = Integer.parseInt(trim);
        } catch (Exception e) {
        }
        if (resolution == 0) {
            Toast makeToast = DialogHelper.makeToast(listener.outer.owner, listener.outer.owner.getString(R.string.please_input_resolution_value), true);
            makeToast.setGravity(Gravity.TOP, 0, 0);
            makeToast.show();
        } else {
            int i2;
            int[] cpiRange = listener.outer.owner.cpiConfig.getCpiRange();
            // Clamping runs before rounding. With a range of 400 to 16000 and a step of 100,
            // typing 16050 becomes 16000, 1650 becomes 1600, and a negative number rises to 400.
            if (resolution < cpiRange[0]) {
                resolution = cpiRange[0];
            } else if (resolution > cpiRange[1]) {
                resolution = cpiRange[1];
            }
            resolution = (resolution / listener.outer.owner.cpiConfig.getCpiStep()) * listener.outer.owner.cpiConfig.getCpiStep();
            // Slot i of mouseRegions and row i of cpiItems must describe the same entry, since
            // position indexes both.
            listener.outer.owner.mouseRegions[i] = resolution;
            listener.outer.owner.cpiItems.get(i).value = String.valueOf(resolution);
            listener.outer.notifyItemChanged(i);
            InputClient instance = InputClient.getInstance();
            i2 = listener.outer.owner.deviceId;
            // The full regions array is sent with zero CPI and level, unlike the single-value
            // calls made from the item click listener.
            instance.setMouseRegions(i2, 0, 0, 0, listener.outer.owner.mouseRegions);
            InputClient.getInstance().sendHeartbeat(listener.outer.owner.deviceId);
        }
        editText.clearFocus();
        ((InputMethodManager) listener.outer.owner.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
