package com.ixvivel.game.floatview;

import android.content.Context;
import android.util.JsonWriter;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import codec.QrCodeDecoder;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

// Builds and saves macro and config JSON from key bindings, and reloads stored configs from disk.
public final class GameConfig {

    public interface Callback {
        void onResult(String text, boolean success);
    }

    /* ── Data classes ─────────────────────────────────────────────── */

    public static class Config {
        public String name;
        public String description;
        public String author;
        public int format;
        @Hub5u3a1.AUx_2("package")
        public String packageName;
        @Hub5u3a1.AUx_2("app_name")
        public String appName;
        public String resolution;
        public String date;
        public int locked;
        public String data;
        public String boundAddress;
        public String md5;
        public String icon;
        public boolean favorite;
        public boolean downloaded;
        public String deviceName;
    }

    public static class Macro {
        public String name;
        public String description;
        public String author;
        public int format;
        @Hub5u3a1.AUx_2("package")
        public String packageName;
        @Hub5u3a1.AUx_2("app_name")
        public String appName;
        public String resolution;
        public String date;
        public int locked;
        public String data;
        public String boundAddress;
        public String anchored;
        public String md5;
        public boolean favorite;
        public boolean downloaded;
    }

    /** Uploads a macro to the server. */
    public static final class MacroUploadTask extends android.os.AsyncTask {

        public final GameConfig owner;

        public MacroUploadTask(GameConfig gc) { owner = gc; }

        @Override
        public final Object doInBackground(Object[] params) {
            String[] info = (String[]) params;
            return NetworkUtil.HttpHelper.post(info[0], info[1], info[2]);
        }

        @Override
        public final void onPostExecute(Object result) {
            String response = (String) result;
            owner.dirty = false;
            if (owner.listener != null) {
                boolean success = response.startsWith("OK");
                String detail = success && response.startsWith("OK|")
                        ? response.substring(3) : "";
                owner.listener.onResult(detail, success);
            }
        }
    }

    /** Uploads a config (key bindings) to the server. */
    public static final class ConfigUploadTask extends android.os.AsyncTask {

        public final GameConfig owner;

        public ConfigUploadTask(GameConfig gc) { owner = gc; }

        @Override
        public final Object doInBackground(Object[] params) {
            String[] info = (String[]) params;
            return NetworkUtil.HttpHelper.post(info[0], info[1], info[2]);
        }

        @Override
        public final void onPostExecute(Object result) {
            String response = (String) result;
            owner.changed = false;
            if (owner.downloadCallback != null) {
                boolean success = response.startsWith("OK");
                String detail = success && response.startsWith("OK|")
                        ? response.substring(3) : "";
                owner.downloadCallback.onResult(detail, success);
            }
        }
    }

    /* ── Fields ────────────────────────────────────────────────────── */

    public String currentName = "";
    public int index = 0;
    public boolean dirty = false;
    public Callback listener = null;

    public Callback configCallback = null;
    public Callback callback = null;
    public final HashMap cacheByDevice = new HashMap();
    public final HashMap configsByAlias = new HashMap();
    public final HashMap configsByKey = new HashMap();
    public String[] aliases;
    public Config[] defaultConfigs = null;
    public boolean changed = false;
    public Callback downloadCallback = null;

    /* ── Config building ───────────────────────────────────────────── */

    /**
     * Write a full config (all key bindings) for the given device and package.
     */
    public final boolean saveConfig(Context context, String packageName,
                                    ArrayList keyBindings, String name, String author,
                                    String description, String boundAddress, String tool, boolean privateCfg,
                                    boolean autoLoad, boolean obfuscate, boolean locked,
                                    boolean checkDuplicate, Callback callback) {
        if (keyBindings.isEmpty()) return false;
        InputClient screen = InputClient.getInstance();
        Date now = new Date();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            JsonWriter web = new JsonWriter(new OutputStreamWriter(buf));
            web.setIndent("  ");
            web.beginObject();
            web.name("name").value(name);
            web.name("author").value(author);
            web.name("description").value(description);
            web.name("boundAddress").value(boundAddress);
            web.name("deviceName").value(tool);
            web.name("format").value(1L);
            web.name("package").value(packageName);
            web.name("app_name").value(AppUtils.getAppLabel(context, packageName));
            web.name("resolution").value("" + screen.screenWidth + "x" + screen.screenHeight);
            web.name("date").value(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            web.name("locked").value(locked ? 1L : 0L);
            web.name("keys").beginArray();

            GameSettings gs = GameSettings.getInstance();
            WeaponDetectorClient weaponDetector = WeaponDetectorClient.getInstance();
            Iterator iter = keyBindings.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    web.endArray();
                    web.endObject();
                    web.flush();
                    web.close();
                    break;
                }
                MouseConfig mc = (MouseConfig) iter.next();

                // Skip repeating bindings when the weapon detector lacks support for them
                if (mc.isRepeating() && !weaponDetector.hasPhoneInfo()) continue;

                // Skip key bindings for disabled features
                String mode = mc.mode;
                switch (mode) {
                    case "V3":
                        gs.getClass();
                        if (!GameSettings.isSightMode()) continue;
                        break;
                    case "V4":
                    case "V5":
                        gs.getClass();
                        if (!GameSettings.isFigureMode()) continue;
                        break;
                    case "V6":
                        gs.getClass();
                        if (!GameSettings.isMultiFingerMode()) continue;
                        break;
                    case "V7":
                    case "V8":
                        gs.getClass();
                        if (!GameSettings.isProbeSightMode()) continue;
                        break;
                    case "V9":
                        gs.getClass();
                        if (!GameSettings.isSightSwitcherMode()) continue;
                    case "V10":
                    case "V11":
                    case "V12":
                        gs.getClass();
                        if (!GameSettings.isSmartDetect(packageName)) continue;
                        break;
                }

                web.beginObject();

                List protocolKeys = KeyUtils.getProtocolKeys(tool, mc.mode);
                if (protocolKeys.size() == 1 && ((Byte) protocolKeys.get(0)).byteValue() == 1) {
                    web.name("joystick").beginObject();
                    writeKeyBinding(mc, web);
                    web.endObject();
                } else {
                    int state = mc.state;
                    if (state == 0) {
                        web.name("touch").beginObject();
                        writeKeyBinding2(mc, web);
                        web.endObject();
                    } else if (state == 1) {
                        web.name("swipe").beginObject();
                        writeDirectionBinding(mc, web);
                        web.endObject();
                    } else if (state == 2) {
                        web.name("macro").beginObject();
                        web.name("key").value(mc.mode);
                        web.name("desc").value(mc.label);
                        web.name("position").beginObject()
                                .name("x").value(mc.origin.x)
                                .name("y").value(mc.origin.y)
                                .endObject();
                        web.name("s_position").beginObject()
                                .name("x").value(mc.cursor.x)
                                .name("y").value(mc.cursor.y)
                                .endObject();
                        writeKeyActions(mc, web);
                        web.endObject();
                    }
                }
                web.endObject();
            }

            if (!privateCfg) {
                // Local-only: parse JSON and add to cache immediately
                Config g = new Gson().fromJson(buf.toString(), Config.class);
                g.data = buf.toString();
                g.downloaded = false;
                g.md5 = AppUtils.md5String(g.data);
                g.favorite = isHotQuestionName(g.md5);

                Config[] prev = (Config[]) configsByKey.get(packageName);
                if (prev == null) prev = new Config[0];
                Config[] merged = new Config[prev.length + 1];
                System.arraycopy(prev, 0, merged, 0, prev.length);
                merged[prev.length] = g;
                configsByKey.put(packageName, merged);
                saveConfigs(packageName);
                callback.onResult(null, true);
                return true;
            }

            if (!changed) {
                changed = true;
                downloadCallback = callback;
                ConfigUploadTask task = new ConfigUploadTask(this);
                String url = NetworkUtil.ServerUrls.configUrl(context, tool, screen.screenWidth, screen.screenHeight,
                        packageName, autoLoad, null, obfuscate, checkDuplicate);
                AccountManager account = AccountManager.getInstance();
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{url, "Cookie: PHPSESSID=" + account.sessionId, buf.toString()});
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Write a macro for the given package.
     */
    public final boolean saveMacro(Context context, String packageName, MouseConfig keyBinding,
                                   String name, String author, String description, String boundAddress,
                                   String anchored, boolean privateCfg, boolean autoLoad,
                                   boolean obfuscate, boolean locked, Callback callback) {
        if (keyBinding == null || keyBinding.state != 2) return false;
        InputClient screen = InputClient.getInstance();
        Date now = new Date();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            JsonWriter web = new JsonWriter(new OutputStreamWriter(buf));
            web.setIndent("  ");
            web.beginObject();
            web.name("name").value(name);
            web.name("author").value(author);
            web.name("description").value(description);
            web.name("boundAddress").value(boundAddress);
            web.name("format").value(1L);
            web.name("package").value(packageName);
            web.name("app_name").value(AppUtils.getAppLabel(context, packageName));
            web.name("resolution").value("" + screen.screenWidth + "x" + screen.screenHeight);
            web.name("date").value(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            web.name("locked").value(locked ? 1L : 0L);
            web.name("anchored").value(anchored);
            writeKeyActions(keyBinding, web);
            web.endObject();
            web.flush();
            web.close();

            if (!privateCfg) {
                Macro m = new Gson().fromJson(buf.toString(), Macro.class);
                m.data = buf.toString();
                m.downloaded = false;
                m.md5 = AppUtils.md5String(m.data);
                m.favorite = isFavorite(m.md5);

                Macro[] prev = (Macro[]) cacheByDevice.get(packageName);
                if (prev == null) prev = new Macro[0];
                Macro[] merged = new Macro[prev.length + 1];
                System.arraycopy(prev, 0, merged, 0, prev.length);
                merged[prev.length] = m;
                cacheByDevice.put(packageName, merged);
                saveMacros(packageName);
                callback.onResult(null, true);
                return true;
            }

            if (!dirty) {
                dirty = true;
                listener = callback;
                MacroUploadTask task = new MacroUploadTask(this);
                String url = NetworkUtil.ServerUrls.macroUrl(screen.screenWidth, screen.screenHeight,
                        packageName, autoLoad, null, obfuscate);
                AccountManager account = AccountManager.getInstance();
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{url, "Cookie: PHPSESSID=" + account.sessionId, buf.toString()});
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /* ── Config loading ────────────────────────────────────────────── */

    /**
     * Reload the favorite list, the default configs, the downloaded configs and the saved configs.
     */
    public final void loadConfigs() {
        try {
            NetworkUtil.DownloadStore store = NetworkUtil.DownloadStore.getInstance();
            InputStream stream = null;
            File dir = store.getFile(null);
            if (!dir.exists() && !dir.mkdirs()) {
                AppUtils.logMessage("cannot create download config directory");
            }
            aliases = new String[0];

            // Favorite md5 list
            try {
                File favoriteFile = store.getFile("favorite.cfg");
                if (favoriteFile.exists()) {
                    stream = new FileInputStream(favoriteFile);
                    byte[] bytes = new byte[stream.available()];
                    int read = stream.read(bytes);
                    String text = new String(bytes, 0, read, StandardCharsets.UTF_8);
                    JsonReader reader = new JsonReader(new StringReader(text));
                    reader.setLenient(true);
                    aliases = new Gson().fromJson(reader, String[].class);
                } else {
                    stream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Default configs
            try {
                File defaultFile = store.getFile("default.c");
                if (defaultFile.exists()) {
                    stream = new FileInputStream(defaultFile);
                    byte[] bytes = new byte[stream.available()];
                    int read = stream.read(bytes);
                    String text = new String(bytes, 0, read, StandardCharsets.UTF_8);
                    String json = QrCodeDecoder.getInstance().decode(text);
                    JsonReader reader = new JsonReader(new StringReader(json));
                    reader.setLenient(true);
                    if ((defaultConfigs = new Gson().fromJson(reader, Config[].class)) != null) {
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < defaultConfigs.length; i++) {
                            defaultConfigs[i].data = array.getJSONObject(i).toString();
                            defaultConfigs[i].downloaded = true;
                            defaultConfigs[i].md5 = AppUtils.md5String(defaultConfigs[i].data);
                            defaultConfigs[i].favorite = isHotQuestionName(defaultConfigs[i].md5);
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logError("load default configs error", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            ArrayList list = new ArrayList<>();

            // Downloaded configs, keyed by file name without its extension
            configsByAlias.clear();
            File[] files = dir.listFiles((parent, fileName) -> fileName.endsWith(".c"));
            if (files != null) {
                for (File file : files) {
                    InputStream fileStream = null;
                    try {
                        fileStream = new FileInputStream(file);
                        byte[] bytes = new byte[fileStream.available()];
                        int read = fileStream.read(bytes);
                        String text = new String(bytes, 0, read, StandardCharsets.UTF_8);
                        String json = QrCodeDecoder.getInstance().decode(text);
                        JsonReader reader = new JsonReader(new StringReader(json));
                        reader.setLenient(true);
                        Config[] configs = new Gson().fromJson(reader, Config[].class);
                        if (configs != null) {
                            JSONArray array = new JSONArray(json);
                            for (int i = 0; i < configs.length; i++) {
                                configs[i].data = array.getJSONObject(i).toString();
                                configs[i].downloaded = true;
                                configs[i].md5 = AppUtils.md5String(configs[i].data);
                                configs[i].favorite = isHotQuestionName(configs[i].md5);
                                if (configs[i].favorite) {
                                    list.add(configs[i].md5);
                                }
                            }
                            String name = file.getName();
                            configsByAlias.put(name.substring(0, name.length() - 2), configs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileStream != null) {
                            try {
                                fileStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Saved configs, keyed by file name without its extension
            File savedDir = store.getFile("saved");
            if (!savedDir.exists() && !savedDir.mkdirs()) {
                AppUtils.logMessage("cannot create saved config directory");
            }
            configsByKey.clear();
            File[] savedFiles = savedDir.listFiles((parent, fileName) -> fileName.endsWith(".c"));
            if (savedFiles != null) {
                for (File file : savedFiles) {
                    InputStream fileStream = null;
                    try {
                        fileStream = new FileInputStream(file);
                        byte[] bytes = new byte[fileStream.available()];
                        int read = fileStream.read(bytes);
                        String text = new String(bytes, 0, read, StandardCharsets.UTF_8);
                        String json = QrCodeDecoder.getInstance().decode(text);
                        JsonReader reader = new JsonReader(new StringReader(json));
                        reader.setLenient(true);
                        Config[] configs = new Gson().fromJson(reader, Config[].class);
                        if (configs != null) {
                            JSONArray array = new JSONArray(json);
                            for (int i = 0; i < configs.length; i++) {
                                configs[i].data = array.getJSONObject(i).toString();
                                configs[i].downloaded = false;
                                configs[i].md5 = AppUtils.md5String(configs[i].data);
                                configs[i].favorite = isHotQuestionName(configs[i].md5);
                                if (configs[i].favorite) {
                                    list.add(configs[i].md5);
                                }
                            }
                            String name = file.getName();
                            configsByKey.put(name.substring(0, name.length() - 2), configs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileStream != null) {
                            try {
                                fileStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Rewrite the favorite list when it no longer matches the loaded configs
            if (aliases.length != list.size()) {
                list.toArray(aliases = new String[list.size()]);
                saveFavoriteConfigs();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
