/*
 * Dialog confirm handler that turns the dialog's key, action and value controls into one macro
 * step. The step is appended to the activity's macro data. The action list adapter is then told to
 * redraw, and the activity is flagged as having unsaved changes.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.minenex.MacroPoint;
import app.minenex.ValueSliderView;

public final class ExportDialogClickListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity outerHolder;
    public final Spinner spinner;
    public final RadioGroup radioGroup;
    public final RadioButton firstRadio;
    public final RadioButton secondRadio;
    public final ValueSliderView settings;

    public ExportDialogClickListener(MouseMacroActivity outerHolder, Spinner spinner, RadioGroup radioGroup, RadioButton firstRadio, RadioButton secondRadio, ValueSliderView settings) {
        this.outerHolder = outerHolder;
        this.spinner = spinner;
        this.radioGroup = radioGroup;
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The spinner position indexes KeyCodeTable keys directly, so the spinner must list the
        // same entries in the same order.
        int keyCode = KeyCodeTable.getInstance().keys.get(spinner.getSelectedItemPosition()).code;
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        // The first radio maps to 256 and the second to 257; with no button checked the group
        // returns -1, which matches neither, so the action falls through to 0.
        int action = checkedRadioButtonId == firstRadio.getId() ? 256 : checkedRadioButtonId == secondRadio.getId() ? 257 : 0;
        int value = settings.getValue();
        MacroPoint point = new MacroPoint();
        point.type = 2;
        // The step reuses its repeat and swipe fields to carry the key code, the action and the
        // slider value.
        point.repeat = keyCode;
        point.swipeX = action;
        point.swipeY = value;
        outerHolder.macroData.addStep(point);
        outerHolder.actionList.getAdapter().notifyDataSetChanged();
        outerHolder.dirty = true;
    }
}
