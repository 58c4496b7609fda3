package app.config.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AccountManager;

import dialogs.UploadCallback;
import ui.ToastUtil;

/**
 * Takes the name typed for a weapon-intensity config about to be uploaded, closes the keyboard,
 * and uploads the game's intensities under that name to the account's configs (text is the
 * address the config is locked to); an empty name is refused.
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
        if (TextUtils.isEmpty(name)) {
            Toast toast = ToastUtil.makeToast(activity, activity.getString(R.string.intensity_export_please_input_name), false);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            return;
        }
        entry.name = name;
        final UploadCallback callback = new UploadCallback(activity, entry);
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        if (!entry.packageName.equals(client.gameName)) {
            client.loadWeaponConfig(entry.packageName, false, false);
        }
        activity.progressDialog.show();
        boolean started = client.exportIntensity(activity, entry.packageName, name, "", "", text, 0, true, true, false,
                entry.locked == 1, true, true, true, null, new WeaponDetectorClient.ResultCallback() {
                    @Override
                    public void onResult(String code, boolean success) {
                        if (success) {
                            entry.key = code;
                            entry.time = System.currentTimeMillis() / 1000;
                            AccountManager.getInstance().addConfig(entry);
                        }
                        callback.onResult(code, success);
                    }
                });
        if (!started) {
            callback.onResult(null, false);
        }
        activity.refreshLocalList();
    }
}
