package com.ixvivel.game.floatview;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.QuestionActivity;
import com.ixvivel.game.util.AppUtils;
import app.core.FileStorage;
import app.core.HttpHelper;
import app.minenex.OverlayManager;
import codec.QrCodeDecoder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import permission.PermissionHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// Configuration store that keeps saved configs, macros, hot questions and favourites,
// and runs their background download, upload and save tasks.
public final class GameConfig {

    public String[] aliases;

    public String[] favoriteKeys;

    public String currentName = "";

    public String label = "";

    public int index = 0;

    public boolean dirty = false;

    public Callback listener = null;

    public boolean downloadingMacro = false;

    public Callback loadCallback = null;

    public boolean enabled = false;

    public Callback checkCallback = null;

    public long timestamp = 0L;

    public boolean downloadingQuestions = false;

    public Callback configCallback = null;

    public Callback callback = null;

    public long duration = 0L;

    public HotQuestion[] hotQuestions = null;

    public HotQuestion[] downloadedQuestions = null;

    /**
     * Keys are aliases and values are download times in ms, set after a macro download.
     */
    public final HashMap downloadedMacros = new HashMap();

    public final HashMap cacheByPath = new HashMap();

    /**
     * Keys are devices and values are Macro arrays, which removeMacro replaces rather than edits.
     */
    public final HashMap cacheByDevice = new HashMap();

    public final HashMap configsByAlias = new HashMap();

    /**
     * Keys are aliases and values are config download times in ms, read by isConfigStale.
     */
    public final HashMap cache = new HashMap();

    /**
     * Keys are aliases and values are Config arrays, which addConfig replaces rather than edits.
     */
    public final HashMap configsByKey = new HashMap();

    public Config[] defaultConfigs = null;

    public boolean changed = false;

    public Callback downloadCallback = null;

    public boolean autoRepeat = false;

    public int mode = 0;

    public static class Config {
        @SerializedName("app_name")
        public String appName;
        public String author;
        public String boundAddress;
        public String data;
        public String date;
        public String description;
        public String deviceName;
        public boolean downloaded;
        public boolean favorite;
        public int format;
        public String icon;
        public int locked;
        public String md5;
        public String name;
        @SerializedName("package")
        public String packageName;
        public String resolution;
    }

    public static class Macro {
        public String anchored;
        @SerializedName("app_name")
        public String appName;
        public String author;
        public String boundAddress;
        public String data;
        public String date;
        public String description;
        public boolean downloaded;
        public boolean favorite;
        public int format;
        public int locked;
        public String md5;
        public String name;
        @SerializedName("package")
        public String packageName;
        public String resolution;
    }

    public static final class HotQuestion {
    }

    public final void addConfig(String alias, Config config) {
        // The md5 of the config data is its identity: duplicate detection and favourite lookup
        // both go by it, not by name.
        config.md5 = AppUtils.md5String(config.data);
        config.downloaded = false;
        config.favorite = this.isFavoriteConfig(config.md5);
        Config[] configs = (Config[]) this.configsByKey.get(alias);
        if (configs == null) {
            configs = new Config[0];
        }
        Config[] array = configs;
        boolean found = false;
        int i = 0;
        int n = array.length;
        while (i < n) {
            // Every stored config must have a non-null md5, or this comparison throws. Configs
            // added here always do.
            if (array[i].md5.equals(config.md5)) {
                found = true;
                break;
            }
            i++;
        }
        // Only a new md5 grows the array and rewrites the saved file. A duplicate is dropped
        // silently, and the existing entry keeps its fields.
        if (!found) {
            Object[] dst = Arrays.copyOf(configs, configs.length + 1);
            configs = (Config[]) dst;
            configs[configs.length - 1] = config;
            this.configsByKey.put(alias, configs);
            this.saveConfigs(alias);
        }
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * favoriteKeys must be non-null before this runs, since Arrays.asList rejects null. A null md5
     * is never added, and the contains check keeps keys unique.
     */
    public final void setMacroFavorite(Macro macro, boolean favorite) {
        List keys = new ArrayList(Arrays.asList(this.favoriteKeys));
        if (!favorite) {
            keys.remove(macro.md5);
        } else if (!keys.contains(macro.md5) && macro.md5 != null) {
            keys.add(macro.md5);
        }
        String[] arr = new String[keys.size()];
        keys.toArray(arr);
        this.favoriteKeys = arr;
        this.saveFavoriteMacros();
        // Read back from the updated list, so the flag matches what was just saved.
        macro.favorite = this.isFavorite(macro.md5);
    }

    public final String getVersion() {
        return this.currentName;
    }

    /**
     * An alias with no recorded download counts as stale. Otherwise it goes stale 86400000 ms (24
     * hours) after the time stored in cache, e.g. a download at 1000 goes stale once the clock
     * passes 86401000.
     */
    public final boolean isConfigStale(String alias) {
        return !this.cache.containsKey(alias) || System.currentTimeMillis() > (Long) this.cache.get(alias) + 86400000L;
    }

    /**
     * Overwrites the whole macro favourites file with favoriteKeys as a JSON string array.
     * Failures are only printed, so memory and disk can differ afterwards.
     */
    public final void saveFavoriteMacros() {
        OutputStream os = null;
        try {
            os = new FileOutputStream(FileStorage.getInstance().macroFile("favorite.cfg"));
            Gson mapper = new Gson();
            byte[] data = mapper.toJson(this.favoriteKeys, String[].class).getBytes();
            os.write(data);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as saveFavoriteMacros, but writes aliases to the config directory.
     */
    public final void saveFavoriteConfigs() {
        OutputStream os = null;
        try {
            os = new FileOutputStream(FileStorage.getInstance().configFile("favorite.cfg"));
            Gson mapper = new Gson();
            byte[] data = mapper.toJson(this.aliases, String[].class).getBytes();
            os.write(data);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public final void setSelectedIndex(int v) {
        this.mode = v;
    }

    /**
     * The aliases array is used as the list of favourite config md5 values. It must be non-null,
     * and a null md5 is never stored.
     */
    public final void setConfigFavorite(Config cfg, boolean favorite) {
        List list = new ArrayList(Arrays.asList(this.aliases));
        if (favorite) {
            if (!list.contains(cfg.md5) && cfg.md5 != null) {
                list.add(cfg.md5);
            }
        } else {
            list.remove(cfg.md5);
        }
        String[] arr = new String[list.size()];
        list.toArray(arr);
        this.aliases = arr;
        this.saveFavoriteConfigs();
        cfg.favorite = this.isFavoriteConfig(cfg.md5);
    }

    /**
     * Removal goes by reference, not md5, so an equal copy of a stored macro is not removed.
     * Returns false, and saves nothing, when the device has no macros or the macro is not among
     * them.
     */
    public final boolean removeMacro(String device, Macro macro) {
        Macro[] arr = (Macro[]) this.cacheByDevice.get(device);
        if (arr == null)
            return false;
        List list = new ArrayList();
        for (Macro m : arr) {
            if (m == macro)
                continue;
            list.add(m);
        }
        // The list only shrinks when the macro was present.
        if (list.size() >= arr.length)
            return false;
        Macro[] newArr = new Macro[list.size()];
        list.toArray(newArr);
        this.cacheByDevice.put(device, newArr);
        this.saveMacros(device);
        return true;
    }

    public static final class DownloadConfigTask extends AsyncTask {

        public final Context context;

        public final GameConfig owner;

        public final String alias;

        /**
         * params[0] is the URL. The response is handed back as a String, and empty or null means
         * failure.
         */
        @Override
        public final Object doInBackground(Object[] params) {
            return HttpHelper.get(((String[]) params)[0], null);
        }

        @Override
        public final void onPostExecute(Object result) {
            String data = (String) result;
            AppUtils.logLong("downloaded config: " + data);
            // Cleared on every outcome, so a failed download does not leave the flag set.
            this.owner.enabled = false;
            if (!TextUtils.isEmpty(data)) {
                FileStorage storage = FileStorage.getInstance();
                File dir = storage.configFile(null);
                if (!dir.exists() && !dir.mkdirs()) {
                    AppUtils.logLong("cannot create download config directory");
                }
                OutputStream os = null;
                try {
                    File target;
                    // An empty alias means the default config. Its time goes into timestamp
                    // instead of the per-alias cache.
                    if (this.alias.isEmpty()) {
                        target = storage.configFile("default.c");
                        this.owner.timestamp = System.currentTimeMillis();
                    } else {
                        target = storage.configFile(this.alias + ".c");
                        this.owner.cache.put(this.alias, System.currentTimeMillis());
                    }
                    os = new FileOutputStream(target);
                    // The file holds the encrypted text, never the raw response.
                    String enc = QrCodeDecoder.getKeyInstance().encrypt(data);
                    byte[] bytes = enc.getBytes();
                    os.write(bytes);
                    os.flush();
                } catch (Exception ignored) {
                    // a failed write is not reported; the stream is still closed below
                } finally {
                    if (os != null) {
                        try {
                            os.flush();
                            os.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Runs even when the write failed, so configs are reloaded from whatever the file
                // holds.
                this.owner.reloadConfigs();
            } else {
                FileStorage storage = FileStorage.getInstance();
                File path = storage.macroFile(null);
                // An empty response is only explained to the user when the storage directory
                // cannot be read or written.
                if (!path.canWrite() || !path.canRead()) {
                    String[] perms = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    // Below API 30, or with all-files access granted, the runtime read/write
                    // permissions are checked. Otherwise the all-files access message is shown
                    // instead.
                    if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                        for (String perm : perms) {
                            // A nonzero result is treated as not granted. The loop stops at the
                            // first missing permission, so at most one message appears, and only
                            // while the game is in the foreground.
                            if (PermissionHelper.checkPermission(this.context, perm) != 0) {
                                if (InputClient.getInstance().isGameInForeground()) {
                                    OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_permission_required), false);
                                }
                                break;
                            }
                        }
                    } else if (InputClient.getInstance().isGameInForeground()) {
                        OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_manager_permission_required), false);
                    }
                }
            }
            Callback cb = this.owner.checkCallback;
            if (cb != null) {
                // Success means a non-empty response was received, not that it was saved.
                cb.onResult(null, !TextUtils.isEmpty(data));
            }
        }

        public DownloadConfigTask(Context ctx, GameConfig owner, String alias) {
            this.context = ctx;
            this.owner = owner;
            this.alias = alias;
        }
    }

    public static final class ConfigUploadTask extends AsyncTask {

        public final GameConfig owner;

        @Override
        public final Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            // args holds three strings for HttpHelper.post. The first is passed the way the
            // download tasks pass their URL.
            return HttpHelper.post(args[0], args[1], args[2]);
        }

        @Override
        public final void onPostExecute(Object result) {
            String str = (String) result;
            // Cleared whatever the server answered.
            this.owner.changed = false;
            if (this.owner.downloadCallback != null) {
                // Any reply starting with "OK" counts as success. Only the "OK|" form carries a
                // value, e.g. "OK|abc" gives "abc", while a plain "OK" gives "".
                boolean ok = str.startsWith("OK");
                String addr = "";
                if (ok && str.startsWith("OK|")) {
                    addr = str.substring(3);
                }
                this.owner.downloadCallback.onResult(addr, ok);
            }
        }

        public ConfigUploadTask(GameConfig config) {
            this.owner = config;
        }
    }

    public static final class MacroUploadTask extends AsyncTask {

        public final GameConfig owner;

        @Override
        public final Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            return HttpHelper.post(args[0], args[1], args[2]);
        }

        @Override
        public final void onPostExecute(Object result) {
            String str = (String) result;
            // Cleared whatever the server answered, like changed in ConfigUploadTask.
            this.owner.dirty = false;
            if (this.owner.listener != null) {
                boolean ok = str.startsWith("OK");
                String addr = "";
                if (ok && str.startsWith("OK|")) {
                    addr = str.substring(3);
                }
                this.owner.listener.onResult(addr, ok);
            }
        }

        public MacroUploadTask(GameConfig config) {
            this.owner = config;
        }
    }

    public static final class DownloadHotQuestionTask extends AsyncTask {

        public final Context context;

        public final GameConfig owner;

        public DownloadHotQuestionTask(QuestionActivity context, GameConfig config) {
            this.context = context;
            this.owner = config;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            return HttpHelper.get(((String[]) params)[0], null);
        }

        @Override
        public final void onPostExecute(Object result) {
            String data = (String) result;
            AppUtils.logLong("AsyncDownloadHotQuestionRequest: " + data);
            // Shares this flag with DownloadQuestionTask, so finishing either task clears it.
            this.owner.downloadingQuestions = false;
            if (!TextUtils.isEmpty(data)) {
                OutputStream os = null;
                try {
                    File target = FileStorage.getInstance().configFile("hotquestion.cfg");
                    // Set before the write, so it records the download time even if saving then
                    // fails.
                    this.owner.duration = System.currentTimeMillis();
                    os = new FileOutputStream(target);
                    String enc = QrCodeDecoder.getKeyInstance().encrypt(data);
                    byte[] bytes = enc.getBytes();
                    os.write(bytes);
                    os.flush();
                } catch (Exception ignored) {
                    // a failed write is not reported; the stream is still closed below
                } finally {
                    if (os != null) {
                        try {
                            os.flush();
                            os.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Reloads from hotquestion.cfg, which may hold the previous copy if the write
                // failed.
                this.owner.loadHotQuestions();
            } else {
                FileStorage storage = FileStorage.getInstance();
                // This task checks the config directory, while the macro and config tasks check
                // the macro directory.
                File path = storage.configFile(null);
                if (!path.canWrite() || !path.canRead()) {
                    String[] perms = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                        for (String perm : perms) {
                            if (PermissionHelper.checkPermission(this.context, perm) != 0) {
                                if (InputClient.getInstance().isGameInForeground()) {
                                    OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_permission_required), false);
                                }
                                break;
                            }
                        }
                    } else if (InputClient.getInstance().isGameInForeground()) {
                        OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_manager_permission_required), false);
                    }
                }
            }
            Callback cb = this.owner.configCallback;
            if (cb != null) {
                cb.onResult(null, !TextUtils.isEmpty(data));
            }
        }
    }

    public static final class DownloadMacroTask extends AsyncTask {

        public final Context context;

        public final GameConfig owner;

        public final String alias;

        @Override
        public final Object doInBackground(Object[] params) {
            return HttpHelper.get(((String[]) params)[0], null);
        }

        @Override
        public final void onPostExecute(Object result) {
            String data = (String) result;
            this.owner.downloadingMacro = false;
            if (!TextUtils.isEmpty(data)) {
                OutputStream os = null;
                try {
                    File target = FileStorage.getInstance().macroFile(this.alias + ".m");
                    os = new FileOutputStream(target);
                    String enc = QrCodeDecoder.getKeyInstance().encrypt(data);
                    byte[] bytes = enc.getBytes();
                    os.write(bytes);
                    os.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.flush();
                            os.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Macros are reloaded before the download time is recorded. The time is set even
                // if the write failed.
                this.owner.loadMacros();
                this.owner.cacheByPath.put(this.alias, System.currentTimeMillis());
            } else {
                FileStorage storage = FileStorage.getInstance();
                File path = storage.macroFile(null);
                if (!path.canWrite() || !path.canRead()) {
                    String[] perms = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                        for (String perm : perms) {
                            if (PermissionHelper.checkPermission(this.context, perm) != 0) {
                                if (InputClient.getInstance().isGameInForeground()) {
                                    OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_permission_required), false);
                                }
                                break;
                            }
                        }
                    } else if (InputClient.getInstance().isGameInForeground()) {
                        OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_manager_permission_required), false);
                    }
                }
            }
            Callback cb = this.owner.loadCallback;
            if (cb != null) {
                cb.onResult(null, !TextUtils.isEmpty(data));
            }
        }

        public DownloadMacroTask(Context ctx, GameConfig owner, String alias) {
            this.context = ctx;
            this.owner = owner;
            this.alias = alias;
        }
    }

    public static final class DownloadQuestionTask extends AsyncTask {

        public final GameConfig owner;

        @Override
        public final Object doInBackground(Object[] params) {
            return HttpHelper.get(((String[]) params)[0], null);
        }

        @Override
        public final void onPostExecute(Object result) {
            String data = (String) result;
            AppUtils.logLong("AsyncDownloadQuestionRequest: " + data);
            this.owner.downloadingQuestions = false;
            if (!TextUtils.isEmpty(data)) {
                try {
                    JsonReader reader = new JsonReader(new StringReader(data));
                    // Lenient parsing accepts input that strict JSON rules would reject.
                    reader.setLenient(true);
                    Gson mapper = new Gson();
                    // Questions from this task are kept only in memory, never written to a file. A
                    // parse failure is logged and leaves downloadedQuestions as it was.
                    this.owner.downloadedQuestions = (HotQuestion[]) mapper.fromJson(reader, HotQuestion[].class);
                } catch (Exception e) {
                    AppUtils.logException("load downloaded hot question error", e);
                }
            }
            Callback cb = this.owner.callback;
            if (cb != null) {
                // Reports success for any non-empty response, even one that failed to parse.
                cb.onResult(null, !TextUtils.isEmpty(data));
            }
        }

        public DownloadQuestionTask(GameConfig owner) {
            this.owner = owner;
        }
    }

    /**
     * Download tasks always pass null as the result. Upload tasks pass the text after "OK|", or
     * "".
     */
    public interface Callback {
        void onResult(String result, boolean success);
    }
}
