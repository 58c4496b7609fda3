/*
 * Checkbox handler that sends the current states of three checkboxes to the PC connection whenever
 * the box it is attached to changes.
 */
package com.ixvivel.game.device;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixvivel.game.util.PcConnection;

public final class FlagCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final CheckBox firstBox;
    public final CheckBox secondBox;

    public FlagCheckListener(CheckBox firstBox, CheckBox secondBox) {
        this.firstBox = firstBox;
        this.secondBox = secondBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The changed box's new state goes in the second flag position, followed by the two stored
        // boxes' current states.
        PcConnection.getInstance().sendLogKey(true, isChecked, firstBox.isChecked(), secondBox.isChecked());
    }
}
