/*
 * Opens an edit dialog for one macro step. The dialog has a key spinner preselected to the step's
 * key code, down/up radio buttons, and a keep-time slider with a 500-wide window that the
 * plus/minus listeners shift. Save writes the choices back through MacroActionSaveListener, and
 * the neutral button removes the step at position through DeleteMacroStepListener.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.ixvivel.game.R;

import java.util.ArrayList;

import app.minenex.MacroPoint;
import app.minenex.ValueSliderView;

public final class MacroActionEditClickListener implements View.OnClickListener {
    public final MouseMacroActivity.ActionListAdapter activity;
    public final MacroPoint macroAction;
    public final int position;

    public MacroActionEditClickListener(MouseMacroActivity.ActionListAdapter activity, MacroPoint macroAction, int position) {
        this.activity = activity;
        this.macroAction = macroAction;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        LayoutInflater inflater = LayoutInflater.from(activity.activity);
        View layout = inflater.inflate(R.layout.mouse_add_macro_action, null);
        Spinner keySpinner = ((Spinner) layout.findViewById(R.id.mouse_macro_key_spinner));
        ArrayList keys = KeyCodeTable.getInstance().keys;
        ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        int currentPosition = 0;
        // If no code matches macroAction.repeat, the spinner stays on the first entry. If codes
        // are duplicated, the last match is selected.
        for (int i = 0; i < keys.size(); i++) {
            KeyCodeTable.KeyCode key = (KeyCodeTable.KeyCode) keys.get(i);
            labels.add(key.label);
            if (key.code == macroAction.repeat) {
                currentPosition = i;
            }
        }
        ArrayAdapter<CharSequence> keyAdapter = new ArrayAdapter<CharSequence>(activity.activity, R.layout.settings_spinner_item, R.id.text, labels);
        keySpinner.setAdapter(keyAdapter);
        keySpinner.setSelection(currentPosition);

        RadioButton downButton = ((RadioButton) layout.findViewById(R.id.mouse_macro_action_key_down));
        RadioButton upButton = ((RadioButton) layout.findViewById(R.id.mouse_macro_action_key_up));
        RadioGroup actionGroup = ((RadioGroup) layout.findViewById(R.id.mouse_macro_action_key));

        // 256 = key down, 257 = key up
        if (macroAction.swipeX == 256) {
            downButton.setChecked(true);
        } else if (macroAction.swipeX == 257) {
            upButton.setChecked(true);
        }

        // Integer division rounds the keep time down to a multiple of 500, so the window contains
        // it. For example, 1234 gives a range of 1000–1500 with 1234 selected.
        int minKeepTime = macroAction.swipeY / 500 * 500;
        ValueSliderView keepTimeSlider = new ValueSliderView(layout.findViewById(R.id.mouse_macro_action_keep_time), minKeepTime, minKeepTime + 500, macroAction.swipeY, 0, new PlainValueFormatter());
        layout.findViewById(R.id.mouse_macro_action_more_keep_time).setOnClickListener(new IncreaseKeepTimeListener(keepTimeSlider));
        layout.findViewById(R.id.mouse_macro_action_less_keep_time).setOnClickListener(new DecreaseKeepTimeListener(keepTimeSlider));

        // Because the dialog cannot be cancelled, it closes only through its buttons. Cancel
        // leaves the step unchanged.
        AlertDialog dialog = new AlertDialog.Builder(activity.activity).setTitle(R.string.mouse_macro_action_edit).setPositiveButton(R.string.save, new MacroActionSaveListener(activity, keySpinner, actionGroup, downButton, upButton, keepTimeSlider, macroAction)).setNegativeButton(android.R.string.cancel, null).setNeutralButton(R.string.property_setting_macro_delete, new DeleteMacroStepListener(activity, position)).setCancelable(false).create();
        // The layout is attached only when a window exists, with spacing of 70, 50, 70 and 0 px.
        if (dialog.getWindow() != null) {
            dialog.setView(layout, 70, 50, 70, 0);
        }
        dialog.show();
    }
}
