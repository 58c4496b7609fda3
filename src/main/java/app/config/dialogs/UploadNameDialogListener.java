package app.config.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvivel.game.R;
import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;

import app.core.ServerUrls;
import dialogs.UploadCallback;
import ui.ToastUtil;

/**
 * Takes the name typed for a weapon-intensity config about to be uploaded, closes the keyboard,
 * shows the list with the new name, and uploads the config to the account's private configs
 * (intensity.php, as GameConfig.saveConfig uploads a key config to config.php), text being its
 * bound address. An empty name is refused.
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
        activity.refreshLocalList();
        GameConfig gc = GameConfig.getInstance();
        if (gc.changed) {
            return;
        }
        WeaponDetectorClient.Intensity intensity = new WeaponDetectorClient.Intensity();
        intensity.packageName = entry.packageName;
        intensity.name = entry.name;
        intensity.author = entry.author;
        intensity.data = entry.weaponConfig.weapons;
        intensity.locked = entry.locked;
        intensity.boundAddress = text;
        intensity.expiry = entry.weaponConfig.expiry;
        JsonObject body = new Gson().toJsonTree(intensity).getAsJsonObject();
        body.addProperty("app_name", entry.appName);
        activity.progressDialog.show();
        gc.changed = true;
        gc.downloadCallback = new UploadCallback(activity, entry);
        new GameConfig.ConfigUploadTask(gc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                ServerUrls.intensityUrl(entry.packageName, true, null, false, true),
                "Cookie: PHPSESSID=" + AccountManager.getInstance().sessionId, body.toString()});
    }
}
