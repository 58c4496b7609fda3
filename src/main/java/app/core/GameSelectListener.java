package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.ixvivel.game.floatview.GameConfig;

import java.util.ArrayList;

/**
 * Takes the game chosen to run inside a launcher app as the game in front, then opens the launcher
 * app.
 */
public final class GameSelectListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;
    public final String packageName;
    public final ArrayList<String> packages;

    public GameSelectListener(FragmentActivity activity, String packageName, ArrayList<String> packages) {
        this.activity = activity;
        this.packageName = packageName;
        this.packages = packages;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GameConfig.getInstance().grabGame(packages.get(which));
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
