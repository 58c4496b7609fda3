/*
 * Copies the edit dialog's choices into the MacroPoint it was given. The key code comes from the
 * spinner's selected index, the action is 256 or 257 for down or up (0 if neither is checked), and
 * the slider's keep time goes into swipeY. It then refreshes the action list and marks the
 * activity dirty.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.minenex.MacroPoint;
import app.minenex.ValueSliderView;

public final class MacroActionSaveListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity.ActionListAdapter activity;
    public final Spinner keySpinner;
    public final RadioGroup actionGroup;
    public final RadioButton downButton;
    public final RadioButton upButton;
    public final ValueSliderView keepTimeSlider;
    public final MacroPoint macroAction;

    public MacroActionSaveListener(MouseMacroActivity.ActionListAdapter activity, Spinner keySpinner, RadioGroup actionGroup, RadioButton downButton, RadioButton upButton, ValueSliderView keepTimeSlider, MacroPoint macroAction) {
        this.activity = activity;
        this.keySpinner = keySpinner;
        this.actionGroup = actionGroup;
        this.downButton = downButton;
        this.upButton = upButton;
        this.keepTimeSlider = keepTimeSlider;
        this.macroAction = macroAction;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The spinner's labels were built from this same KeyCodeTable list in order, so the
        // selected position indexes straight back to that key's code.
        int keyCode = KeyCodeTable.getInstance().keys.get(keySpinner.getSelectedItemPosition()).code;
        int checkedId = actionGroup.getCheckedRadioButtonId();
        // 256 = key down, 257 = key up
        int action = checkedId == downButton.getId() ? 256 : checkedId == upButton.getId() ? 257 : 0;
        int keepTime = keepTimeSlider.getValue();
        macroAction.repeat = keyCode;
        macroAction.swipeX = action;
        macroAction.swipeY = keepTime;
        // The step is changed in place, so a notify is enough to show the new values.
        activity.activity.actionList.getAdapter().notifyDataSetChanged();
        activity.activity.dirty = true;
    }
}
