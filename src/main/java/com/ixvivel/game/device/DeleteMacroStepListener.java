/*
 * Confirm handler that removes one step, by index, from the macro being edited. It then refreshes
 * the action list and sets the editor's dirty flag.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.R;

import java.util.ArrayList;

import app.minenex.MacroPoint;

public final class DeleteMacroStepListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity.ActionListAdapter editor;
    public final int index;

    public DeleteMacroStepListener(MouseMacroActivity.ActionListAdapter editor, int index) {
        this.editor = editor;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MouseConfig config = editor.activity.macroData;
        ArrayList<MacroPoint> steps = config.macroSteps;
        // A negative index or one at or past the list size removes nothing. The code after this
        // check still runs either way.
        if (steps != null && steps.size() != 0 && index >= 0 && index < config.macroSteps.size()) {
            config.macroSteps.remove(index);
        }

        // When the last step is removed, buttonMap is reset to 0 and the title rebuilt. Because
        // buttonMap is now 0, the conditional always yields the plain title without the suffix.
        if (editor.activity.macroData.macroSteps.size() == 0) {
            editor.activity.macroData.buttonMap = 0;
            editor.activity.setTitle(editor.activity.getString(R.string.mouse_macro_edit)
                    + (1 == editor.activity.macroData.buttonMap ?
                        "\uD83D\uDD12" : ""));
        }
        editor.activity.actionList.getAdapter().notifyDataSetChanged();
        // dirty is set even when the index was out of range and nothing was removed.
        editor.activity.dirty = true;
    }
}
