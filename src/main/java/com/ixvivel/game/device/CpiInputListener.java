/*
 * Handles the confirm button of a CPI input dialog. It parses the typed number and shows a
 * top-aligned toast if the value is zero or unparsable. Otherwise it clamps the value to the
 * device's CPI range, rounds it down to the CPI step, and stores it in the activity's cpiValues
 * array and matching list item. It then redraws that row, sends the whole array through
 * InputClient and sends a heartbeat. In both cases the soft keyboard is then hidden.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivel.game.R;
import ui.ToastUtil;

public final class CpiInputListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity.SettingsAdapter.CpiSettingHolder holder;
    public final EditText input;
    /**
     * Index shared by cpiValues and items that identifies the row being edited.
     */
    public final int position;

    public CpiInputListener(MouseSettingsActivity.SettingsAdapter.CpiSettingHolder cpiSettingHolder, EditText input, int position) {
        this.holder = cpiSettingHolder;
        this.input = input;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String resolution = this.input.getText().toString().trim();
        int res = 0;
        try {
            // A parse failure leaves res at 0, so non-numeric text and a typed 0 both take the
            // toast branch. Negative numbers pass on and are raised to the range minimum.
            res = Integer.parseInt(resolution);
        } catch (Exception ignored) {
        }
        if (res == 0) {
            Toast t = ToastUtil.makeToast(this.holder.adapter.activity, this.holder.adapter.activity.getString(R.string.please_input_resolution_value), true);
            t.setGravity(Gravity.TOP, 0, 0);
            t.show();
        } else {
            int[] cpiRange = this.holder.adapter.activity.device.getCpiRange();
            // With range {100, 16000} and step 50, input 20000 becomes 16000, and input 1234 stays
            // in range and ends as 1200 after rounding.
            if (res < cpiRange[0]) {
                res = cpiRange[0];
            } else if (res > cpiRange[1]) {
                res = cpiRange[1];
            }
            // Round down to a multiple of the device's CPI step
            res = (res / this.holder.adapter.activity.device.getCpiStep()) * this.holder.adapter.activity.device.getCpiStep();
            this.holder.adapter.activity.cpiValues[this.position] = res;
            this.holder.adapter.activity.items.get(this.position).value = String.valueOf(res);
            this.holder.adapter.notifyItemChanged(this.position);
            // The full cpiValues array is sent, not just the changed entry.
            InputClient.getInstance().setMouseRegions(this.holder.adapter.activity.deviceId, 0, 0, 0, this.holder.adapter.activity.cpiValues);
            InputClient.getInstance().sendHeartbeat(this.holder.adapter.activity.deviceId);
        }
        this.input.clearFocus();
        ((InputMethodManager) this.holder.adapter.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.input.getWindowToken(), 0);
    }
}
