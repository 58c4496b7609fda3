package app.config.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.util.AccountManager;

/**
 * Takes the name typed for a weapon-intensity config about to be uploaded, closes the keyboard,
 * and shows the list with the new name.
 */
public final class UploadNameDialogListener implements DialogInterface.OnClickListener {
    public final MyPrivateActivity activity;
    public final EditText editText;
    public final AccountManager.ConfigEntry entry;
    public final String text;

    public UploadNameDialogListener(MyPrivateActivity activity, EditText editText, AccountManager.ConfigEntry entry, String text) {
        this.activity = activity;
        this.editText = editText;
        this.entry = entry;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new HideKeyboardListener(activity, editText).onClick(dialog, which);
        String name = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            entry.name = name;
        }
        activity.refreshLocalList();
    }
}
