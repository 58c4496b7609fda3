package app.minenex;

import android.view.View;
import android.widget.EditText;

/** The delete key of the activation guide's pairing-code pad: drops the last digit. */
public final class CodeDeleteListener implements View.OnClickListener {
    public final EditText editText;

    public CodeDeleteListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        int length = editText.length();
        if (length > 0) {
            editText.getText().delete(length - 1, length);
        }
    }
}
