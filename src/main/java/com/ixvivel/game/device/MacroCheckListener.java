/*
 * Checkbox handler that sends three checkbox states to the PC connection and copies the changed
 * box's state into the activity's mouse-wheel recording switch.
 */
package com.ixvivel.game.device;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixvivel.game.util.PcConnection;

public final class MacroCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final MouseMacroActivity activity;

    public final CheckBox firstBox;
    public final CheckBox secondBox;

    public MacroCheckListener(MouseMacroActivity activity, CheckBox firstBox, CheckBox secondBox) {
        this.activity = activity;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Here the changed box fills the third position, between the two stored boxes, unlike in
        // FlagCheckListener.
        PcConnection.getInstance().sendLogKey(true, firstBox.isChecked(), isChecked, secondBox.isChecked());
        activity.recordMouseWheel = isChecked;
    }
}
