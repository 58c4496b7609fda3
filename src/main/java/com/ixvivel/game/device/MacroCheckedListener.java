/*
 * When the watched checkbox changes, sends PcConnection a log-key message and records the new
 * state in the activity's recordMouseMove.
 */
package com.ixvivel.game.device;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixvivel.game.util.PcConnection;

public final class MacroCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox moveBox;
    public final MouseMacroActivity activity;
    public final CheckBox wheelBox;
    public MacroCheckedListener(MouseMacroActivity mouseMacroActivity, CheckBox checkBox, CheckBox checkBox2) {
        super();
        this.activity = mouseMacroActivity;
        this.moveBox = checkBox;
        this.wheelBox = checkBox2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The first flag is always true, the two boxes' current states come next, and the new
        // state of the watched box is passed last.
        PcConnection.getInstance().sendLogKey(true, this.moveBox.isChecked(), this.wheelBox.isChecked(), b);
        this.activity.recordMouseMove = b;
    }
}
