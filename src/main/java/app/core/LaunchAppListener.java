package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Opens an app as it is, without choosing a game to run inside it.
 */
public final class LaunchAppListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;
    public final String packageName;

    public LaunchAppListener(FragmentActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
