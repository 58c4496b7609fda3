/*
 * Focuses an input field and, only when the InputClient reports a screen wider than it is tall,
 * also asks the input method manager to show the soft keyboard. In portrait the field is only
 * focused.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ShowKeyboardRunnable implements Runnable {
    public final MouseSettingsActivity activity;
    public final InputClient presenter;
    public final EditText input;

    public ShowKeyboardRunnable(MouseSettingsActivity activity, InputClient presenter, EditText editText) {
        this.activity = activity;
        this.presenter = presenter;
        this.input = editText;
    }

    @Override
    public final void run() {
        if (this.presenter.getScreenWidth() > this.presenter.getScreenHeight()) {
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // When no input method manager is available, this branch still returns, so in
            // landscape the field is not focused at all.
            if (imm != null) {
                this.input.requestFocus();
                imm.showSoftInput(this.input, 0);
                return;
            }
            return;
        }
        this.input.requestFocus();
    }
}
