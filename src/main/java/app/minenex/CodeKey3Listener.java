package app.minenex;

import android.view.View;
import android.widget.EditText;

/** Key 3 of the activation guide's pairing-code pad: adds the digit, at most 6. */
public final class CodeKey3Listener implements View.OnClickListener {
    public final EditText editText;

    public CodeKey3Listener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        if (editText.length() < 6) {
            editText.append("3");
        }
    }
}
