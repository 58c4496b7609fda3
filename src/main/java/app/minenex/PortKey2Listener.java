package app.minenex;

import android.view.View;
import android.widget.EditText;

/** Key 2 of the activation guide's port pad: adds the digit, at most 5. */
public final class PortKey2Listener implements View.OnClickListener {
    public final EditText editText;

    public PortKey2Listener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        if (editText.length() < 5) {
            editText.append("2");
        }
    }
}
