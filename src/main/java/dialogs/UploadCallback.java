package dialogs;

import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.game.R;
import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;

import ui.ToastUtil;

/**
 * Result of uploading a local config from the private configs screen: the progress dialog
 * closes, a toast tells the outcome, and after a success the uploaded config, under the key the
 * service gave it, joins the account's configs and the remote list is shown again.
 */
public final class UploadCallback implements GameConfig.Callback {
    public final MyPrivateActivity activity;
    public final AccountManager.ConfigEntry entry;

    public UploadCallback(MyPrivateActivity activity, AccountManager.ConfigEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onResult(String result, boolean success) {
        activity.progressDialog.dismiss();
        Toast toast = ToastUtil.makeToast(activity,
                activity.getString(success ? R.string.config_uploaded : R.string.config_upload_failed, entry.name), success);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
        if (success) {
            AccountManager.getInstance().addConfig(new AccountManager.ConfigEntry(entry.packageName, entry.appName, entry.deviceName, entry.type, entry.name, entry.icon, entry.author, entry.description, result, System.currentTimeMillis() / 1000, 0, 0, entry.locked, entry.boundAddress, false));
            MyPrivateActivity.refreshRemoteList(activity);
        }
    }
}
