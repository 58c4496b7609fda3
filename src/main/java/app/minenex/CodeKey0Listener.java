package app.minenex;

import android.view.View;
import android.widget.EditText;

/** Key 0 of the activation guide's pairing-code pad: adds the digit, at most 6. */
public final class CodeKey0Listener implements View.OnClickListener {
    public final EditText editText;

    public CodeKey0Listener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        if (editText.length() < 6) {
            editText.append("0");
        }
    }
}
