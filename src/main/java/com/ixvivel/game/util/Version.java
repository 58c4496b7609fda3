/*
 * Checks a server for a newer app release and offers it to the user. checkUpdate builds a signed
 * query from the installed version name and code, the channel and the notch flag, then runs
 * VersionCheckTask off the main thread. Its onPostExecute parses the JSON reply into remoteInfo,
 * clears the checking flag and calls the stored callback. showUpdateDialog then compares
 * remoteInfo with currentInfo. It either forces the update screen, stays silent for a skipped or
 * already started download, or asks the user.
 */
package com.ixvivel.game.util;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.core.FileStorage;
import app.core.HttpHelper;
import app.core.NotchDetector;
import app.core.ServerUrls;

import com.liulishuo.okdownload.StatusUtil;
import com.ixvivel.game.R;
import com.ixvivel.game.about.VersionUpdateActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.google.gson.annotations.SerializedName;

public final class Version {
    public static class VersionInfo {
        public int code; //!< ver code
        public String name; //!< ver name
        public int mandatory;
        /**
         * Gson fills this field from the JSON key "log"; the other fields are matched by their own
         * names.
         */
        @SerializedName("log")
        public String desc; //!< desc
        /**
         * Seconds since the epoch; getPublishedTime multiplies by 1000 before building a Date.
         */
        public long time; //!< pub unix time
        public long length;
        public String md5;
        public String url; //!< download url
    }

    public interface UpdateCallback {
        void onFinished();
    }

    // Request From Server
    public VersionInfo remoteInfo = null;
    public VersionInfo currentInfo = null;

    // For Async
    public boolean checking = false;
    public UpdateCallback callback = null;

    public Version() {
    }

    public final String getApkFileName(Context context) {
        // Example: package com.ixvivel.game and remote name 2.1 give "com.ixvivel.game-2.1.apk".
        // With no remote info the name part is empty, giving a name ending in "-.apk".
        // showUpdateDialog passes this name to the download status lookup.
        String name = remoteInfo != null ? remoteInfo.name : "";
        return context.getPackageName() + "-" + name + ".apk";
    }

    public static Version getInstance() {
        if (null == instance) {
            instance = new Version();
        }
        return instance;
    }

    public final void checkUpdate(final Context context, final UpdateCallback listener) {
        // If a check is already in flight, or the settings forbid upgrades, the call does nothing
        // and the listener is never called.
        if (checking || !GameSettings.getInstance().isAllowUpgrade()) {
            return;
        }
        // Set before the task starts and cleared in onPostExecute, so overlapping calls are
        // dropped. Each accepted call replaces the callback.
        checking = true;
        callback = listener;

        @SuppressLint("StaticFieldLeak")
        final AsyncTask<String, Void, String> task = new VersionCheckTask(this);
        String query = "";
        // If encoding fails, the query stays empty and only the timestamp and signature are
        // appended.
        try {
            String version = getVersionName(context);
            version = URLEncoder.encode(version, "UTF-8");
            query = ServerUrls.baseQuery(GameSettings.getInstance().getChannel()) +
                    "&cutout=" + (NotchDetector.hasNotch ? "1" : "0") +
                    "&name=" + version +
                    "&code=" + getVersionCode(context);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The timestamp is appended as s and also passed to ServerUrls.sign with the query so far,
        // which already holds s. The sign result is appended last as t, so the signed text covers
        // everything before &t=.
        final String t = String.valueOf(System.currentTimeMillis());
        query += "&s=" + t;
        query = ServerUrls.url("https://www.studio.example/game/version.php") + query + "&t=" + ServerUrls.sign(query, t);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int version = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is read and narrowed to int; older releases read
            // the int field. If the package is not found, the result stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = (int)info.getLongVersionCode();
            } else {
                version = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public final boolean hasNewVersion() {
        // Compares integer codes, not names. A remote code of 42 against a current 41 gives true,
        // and equal codes give false. No remote info gives false.
        return remoteInfo != null && remoteInfo.code > currentInfo.code;
    }

    public static final class VersionCheckTask extends AsyncTask<String, Void, String> {
        public final Version owner;

        public VersionCheckTask(Version parent) {
            owner = parent;
        }

        @Override
        public final String doInBackground(String... params) {
            return HttpHelper.get(params[0], null);
        }

        @Override
        public final void onPostExecute(String result) {
            // An empty response leaves remoteInfo as it was. Either way, checking is cleared and
            // the callback runs on the main thread.
            if (!TextUtils.isEmpty(result)) {
                AppUtils.logLong(result);
                owner.onReceived(result);
            }
            owner.setChecking(false);
            if (owner.callback != null) {
                owner.callback.onFinished();
            }
        }
    }

    public static Version instance = null;

    private void setChecking(boolean val) {
        checking = val;
    }

    private void onReceived(String result) {
        try {
            // JSON that cannot be parsed, or that Gson maps to null, clears remoteInfo, so
            // hasNewVersion then returns false.
            VersionInfo obj = new Gson().fromJson(result, VersionInfo.class);
            if (obj != null) {
                remoteInfo = obj;
            } else {
                remoteInfo = null;
            }
        } catch (Exception e) {
            remoteInfo = null;
            e.printStackTrace();
        }
    }

    public final String getPublishedTime() {
        // Example: a time of 1000 seconds becomes 1000000 ms. It is formatted in the default time
        // zone; Locale.US only fixes the digits and symbols.
        return remoteInfo != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(remoteInfo.time * 1000L)) : "";
    }

    public static void showUpdateDialog(final Context context) {
        final Version version = Version.getInstance();
        if (version.hasNewVersion()) {
            // force upgrade
            if (version.remoteInfo != null && version.remoteInfo.mandatory == 1) {
                Intent intent = new Intent(context, VersionUpdateActivity.class);
                context.startActivity(intent);
                return;
            }
            final GameSettings settings = GameSettings.getInstance();
            final int lastVersion = version.remoteInfo != null ? version.remoteInfo.code : 0;
            // Staying silent applies only to the exact code the user skipped, so a higher remote
            // code asks again. The default of -1 means nothing has been skipped.
            if (lastVersion == settings.preferences.getInt("skipped_ver_code", -1)) {
                return;
            }
            String url = version.remoteInfo != null ? version.remoteInfo.url : "";
            String file = FileStorage.getInstance().apkFile(null).getAbsolutePath();
            // The status is looked up by download url, the apk directory and the file name from
            // getApkFileName.
            StatusUtil.Status status = StatusUtil.getStatus(url, file, version.getApkFileName(context));
            if (status == StatusUtil.Status.UNKNOWN) { // only when not downloading or downloaded
                String name = version.remoteInfo != null ? version.remoteInfo.name : "";
                String publishedTime = version.getPublishedTime();
                new AlertDialog.Builder(context)
                        .setTitle(R.string.update_version)
                        .setMessage(context.getString(R.string.new_version, name) + "\n" +
                                context.getString(R.string.published_time, publishedTime))
                        .setPositiveButton(R.string.version_update_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, VersionUpdateActivity.class);
                                // The update_now extra sets this path apart from the mandatory
                                // one, which starts the same screen without it.
                                intent.putExtra("update_now", true);
                                context.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.version_abandon, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                int skippedCode = version.remoteInfo != null ? version.remoteInfo.code : 0;
                                // Stored with apply, which writes to disk in the background. Later
                                // calls with the same remote code then return before the dialog.
                                settings.preferences.edit().putInt("skipped_ver_code", skippedCode).apply();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }
    }
}
