/*
 * Keeps the remote splash and push-message configuration for the process in one shared instance.
 * DownloadSplashTask fetches JSON from a URL, downloads the splash image when the name is new, and
 * stores the raw JSON as config.json. On success, onPostExecute reloads it through loadConfig,
 * which replaces info and deletes the previous image. The push getters read info and only return
 * configured values while the current time lies inside the push window.
 */
package com.ixvivel.game;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import app.core.FileStorage;
import app.core.HttpHelper;
import com.ixvivel.game.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

public final class Splash {
    public static Splash instance;

    /**
     * Shape of the JSON config. start and end are compared with System.currentTimeMillis, so they
     * are epoch milliseconds, and each window includes start but excludes end.
     */
    public static class SplashInfo {
        public String name;
        public String url;
        public long start;
        public long end;
        /**
         * Display time in milliseconds for SplashActivity; a value of zero or below falls back to
         * its default.
         */
        public int timeout;
        public String background;
        public PushInfo pushInfo;

        public static class PushInfo {
            public String message;
            public String background;
            public String foreground;
            public long start;
            public long end;
        }
    }

    /**
     * Cleared by onPostExecute when a download task finishes, whether it succeeded or not.
     */
    public boolean downloading = false;
    public SplashInfo info = null;
    /**
     * Time of the last successful download, 0 until one succeeds.
     */
    public long lastUpdated = 0L;


    /**
     * Returns null when there is no config, no push section, or the time is outside the window;
     * with start 100 and end 200, a time of 200 already gives null.
     */
    public final String getPushMessage() {
        long time = System.currentTimeMillis();
        if (info == null) return null;
        if (info.pushInfo == null) return null;
        if ((time >= info.pushInfo.start) && (time < info.pushInfo.end))
            return (info.pushInfo.message);
        return null;
    }

    /**
     * An unparsable color string makes Color.parseColor throw, which is swallowed so white is
     * kept; white is also returned outside the window.
     */
    public final int getPushBackgroundColor() {
        long time = System.currentTimeMillis();
        int color = Color.WHITE;
        if (info == null) return color;
        if (info.pushInfo == null) return color;
        if (info.pushInfo.background == null) return color;
        if ((time >= info.pushInfo.start) && (time < info.pushInfo.end)) {
            try {
                color = Color.parseColor(info.pushInfo.background);
            } catch (Exception ignore) {}
        }
        return (color);
    }

    /**
     * Same rules as the background color, with black as the default.
     */
    public final int getPushForegroundColor() {
        long time = System.currentTimeMillis();
        int color = Color.BLACK;
        if (info == null) return color;
        if (info.pushInfo == null) return color;
        if (info.pushInfo.foreground == null) return color;
        if ((time >= info.pushInfo.start) && (time < info.pushInfo.end)) {
            try {
                color = Color.parseColor(info.pushInfo.foreground);
            } catch (Exception ignore) {}
        }
        return (color);
    }


    /**
     * Takes the config URL as its only argument and yields true when the config was saved, false
     * on any failure.
     */
    public static final class DownloadSplashTask extends AsyncTask<String, Void, Boolean> {

        public final Splash splash;

        public DownloadSplashTask(Splash obj) {
            splash = obj;
        }

        @Override
        public final Boolean doInBackground(String ... args) {
            boolean res = true;
            try {

                String url = args[0];
                String text = HttpHelper.get(url, null);
                AppUtils.logLong(text);

                // A null result, which Gson gives for empty input, skips both the image download
                // and the config save.
                SplashInfo newInfo = new Gson().fromJson(text, SplashInfo.class);
                if (newInfo != null) {

                    // the image is only fetched when the splash name changed
                    boolean download = true;
                    SplashInfo currInfo = splash.info;
                    if (currInfo != null) {
                        if (currInfo.name != null) {
                            if (currInfo.name.equals(newInfo.name)) {
                                download = false;
                            }
                        }
                    }

                    // Without a name there is nothing to store the image under, and without a URL
                    // nothing to fetch, so either gap skips the download.
                    if (TextUtils.isEmpty(newInfo.name) || TextUtils.isEmpty(newInfo.url)) {
                        download = false;
                    }

                    if (download) {
                        File file = FileStorage.getInstance().splashFile(newInfo.name);
                        // A name that resolves outside the splash directory, such as one
                        // containing "../", fails the task instead of writing there.
                        if (!isInSplashDir(file)) {
                            res = false;
                        } else if (!file.exists()) {
                            AppUtils.logLong("download splash: " + newInfo.url);
                            res = HttpHelper.download(newInfo.url, file, null);
                        }
                    }
                }

                // a failed image download keeps the stored config
                if ((newInfo != null) && res) {
                    OutputStream os = null;
                    try {
                        // The JSON text is written as received rather than re-serialized, so
                        // loadConfig parses exactly what the server sent.
                        File file = FileStorage.getInstance().splashFile("config.json");
                        os = new FileOutputStream(file);
                        os.write(text.getBytes());
                        os.flush();
                    } catch (Exception e) {
                        AppUtils.logException("save splash config failed", e);
                    } finally {
                        if (os != null) {
                            try {
                                os.flush();
                                os.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            }
            return res;
        }

        /**
         * Runs on the UI thread, so info is replaced there; lastUpdated and the reload only happen
         * on success.
         */
        @Override
        public final void onPostExecute(Boolean isSuccess) {
            if (isSuccess) {
                splash.lastUpdated = System.currentTimeMillis();
                splash.loadConfig();
            }
            splash.downloading = false;
        }
    }

    /**
     * Does nothing if config.json has never been saved; if parsing throws, the error is logged and
     * the previous info is kept.
     */
    public final void loadConfig() {
        File file = FileStorage.getInstance().splashFile("config.json");
        if (file.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                JsonReader jsonReader = new JsonReader(new InputStreamReader(is));
                // Lenient parsing accepts loosely formed JSON that the strict reader would reject.
                jsonReader.setLenient(true);

                SplashInfo oldInfo = info;
                info = new Gson().fromJson(jsonReader, SplashInfo.class);
                // the image of a replaced splash is no longer needed
                if (oldInfo != null) {
                    if (oldInfo.name != null) {
                        if (!oldInfo.name.equals(info.name)) {
                            File oldFile = FileStorage.getInstance().splashFile(oldInfo.name);
                            if (isInSplashDir(oldFile)) {
                                oldFile.delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logException("parse splash config failed", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Resolves both paths canonically and checks that the file lies under the directory holding
     * config.json; any I/O error counts as outside.
     */
    private static boolean isInSplashDir(File file) {
        try {
            File base = FileStorage.getInstance().splashFile("config.json").getCanonicalFile().getParentFile();
            if (base == null) return false;
            String basePath = base.getPath();
            // The trailing separator stops a sibling such as a directory named splash2 from
            // matching a base named splash.
            if (!basePath.endsWith(File.separator)) basePath += File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static Splash getInstance() {
        if (instance == null) {
            instance = new Splash();
        }
        return instance;
    }
}
