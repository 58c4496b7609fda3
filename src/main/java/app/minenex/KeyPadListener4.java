/*
 * Keypad click handler that passes the digit "4" and a new StringBuilder to
 * TextInputHelper.appendAndSet, giving the same EditText as its first and fourth argument.
 */
package app.minenex;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.TextInputHelper;

public final class KeyPadListener4 implements View.OnClickListener {
    public final EditText editText;

    public KeyPadListener4(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        TextInputHelper.appendAndSet(editText, new StringBuilder(), "4", editText);
    }
}
