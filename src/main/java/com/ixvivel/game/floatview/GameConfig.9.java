package com.ixvivel.game.floatview;

import com.ixvivel.game.device.DeviceNameNormalizer;
import com.ixvivel.game.util.AppUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import codec.QrCodeDecoder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import app.core.FileStorage;

public final class GameConfig {
    public static final class HotQuestion {}
    public String currentName = "";
    public String label = "";
    public int index = 0;
    public boolean enabled = false;
    public HotQuestion[] hotQuestions = null;
    public final HashMap downloadedMacros = new HashMap();
    public final HashMap cacheByPath = new HashMap();
    public final HashMap cacheByDevice = new HashMap();
    public final HashMap configsByAlias = new HashMap();
    public final HashMap configsByKey = new HashMap();
    public Config[] defaultConfigs = null;
    public String[] aliases;
    public String[] favoriteKeys;
    public static GameConfig instance;
    public boolean autoRepeat = false;
    public boolean changed = false;
    public int mode = 0;
    public Callback downloadCallback = null;

    // Reads either an integer (1 means true) or a boolean token.
    public static Boolean readBoolean(JsonReader reader) {
        if (reader.peek() == 7) {
            return reader.nextInt() == 1;
        }
        return reader.nextBoolean();
    }

    public final void loadHotQuestions() {
        FileStorage fs = FileStorage.getInstance();
        InputStream in = null;
        // The config directory is created if needed. A failure is only logged, and the read below
        // is still attempted.
        File configDir = fs.configFile(null);
        if (!configDir.exists()) {
            if (!configDir.mkdirs()) {
                AppUtils.logLong("cannot create download config directory");
            }
        }
        File sourceFile;
        try {
            sourceFile = fs.configFile("hotquestion.cfg");
            if (sourceFile.exists()) {
                in = new FileInputStream(sourceFile);
                byte[] buf = new byte[in.available()];
                int k2 = in.read(buf);
                String raw = new String(buf, 0, k2, StandardCharsets.UTF_8);
                String decrypted = QrCodeDecoder.getKeyInstance().decrypt(raw);
                JsonReader jr = new JsonReader(new StringReader(decrypted));
                jr.setLenient(true);
                // Any read, decrypt or parse failure is logged and leaves hotQuestions unchanged,
                // which is null on first load.
                hotQuestions = (HotQuestion[]) new Gson().fromJson(jr, HotQuestion[].class);
            }
        }
        catch (Exception e2) {
            AppUtils.logException("load hot question error", e2);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Matches by reference, not equals, and removes every occurrence of that exact object.
     */
    public final boolean removeConfig(String key, Config config) {
        Config[] configs = (Config[]) configsByKey.get(key);
        if (configs != null) {
            ArrayList list = new ArrayList();
            for (Config c : configs) {
                if (c != config) {
                    list.add(c);
                }
            }
            // Changes are persisted and true is returned only when at least one entry was removed.
            // An unknown key or absent config returns false without saving.
            if (list.size() < configs.length) {
                Config[] array = new Config[list.size()];
                list.toArray(array);
                configsByKey.put(key, array);
                saveConfigs(key);
                return true;
            }
        }
        return false;
    }

    public static class Config {
        public boolean favorite;
        public String name;
        @SerializedName(value = "app_name")
        public String appName;
        @SerializedName(value = "package")
        public String packageName;
        public int format;
        public String data;
        public boolean downloaded;
        public String description;
        public String date;
        public String icon;
        public String author;
        public String deviceName;
        public String resolution;
        public String boundAddress;
        public String md5;
        public int locked;
    }

    public static class Macro {
        public int format;
        public String name;
        @SerializedName(value = "app_name")
        public String appName;
        @SerializedName(value = "package")
        public String packageName;
        public String data;
        public String description;
        public String date;
        public String boundAddress;
        public String author;
        public String resolution;
        public String anchored;
        public String md5;
        public int locked;
        public boolean downloaded;
        public boolean favorite;
    }

    /**
     * Reads all stores from disk in the constructor, so the first getInstance call performs file
     * I/O.
     */
    public GameConfig() {
        loadMacros();
        reloadConfigs();
        loadHotQuestions();
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    // True when the path has no timestamp yet or its timestamp is older than one day.
    public final boolean needsRefresh(String path) {
        // A path with no stored timestamp always needs a refresh.
        if (!cacheByPath.containsKey(path)) {
            return true;
        }
        // The stored value must be a Long of epoch milliseconds. With 86400000 ms as one day, a
        // timestamp of 1000 stops needing a refresh only after 86401000.
        long timestamp = (long) cacheByPath.get(path);
        return System.currentTimeMillis() > timestamp + 86400000L;
    }

    public final void loadMacros() {
        FileStorage fs = FileStorage.getInstance();
        // The store directory is created if needed. A failure is only logged and the scans below
        // still run.
        File macroDir = fs.macroFile(null);
        InputStream in = null;
        if (!macroDir.exists()) {
            if (!macroDir.mkdirs()) {
                AppUtils.logLong("cannot create download macro directory");
            }
        }
        // Plain ".m" files in the base "macro" directory are copied into the macro store
        // directory, and each source is deleted afterwards. Names starting with "." are skipped
        // here and in every later scan.
        File[] plainFiles = fs.baseDir("macro").listFiles(f -> {
            String name = f.getName();
            return name.endsWith(".m") && !name.startsWith(".");
        });
        if (plainFiles != null) {
            for(File plainFile : plainFiles) {
                File targetFile = fs.macroFile(plainFile.getName());
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = new FileInputStream(plainFile);
                    os = new FileOutputStream(targetFile);
                    byte[] buf = new byte[1024];
                    int read;
                    while((read = is.read(buf)) != -1){
                        os.write(buf, 0, read);
                    }
                    os.flush();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if(is!=null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    plainFile.delete();
                }
            }
        }
        // Defaults to empty so isFavorite can run during the macro scan when favorite.cfg is
        // absent or fails to parse. The favorites must be loaded before either macro directory is
        // read.
        favoriteKeys = new String[0];
        try {
            File savedDir = fs.macroFile("favorite.cfg");
            if (savedDir.exists()) {
                in = new FileInputStream(savedDir);
                byte[] buf = new byte[in.available()];
                int k2 = in.read(buf);
                String raw = new String(buf, 0, k2, StandardCharsets.UTF_8);
                JsonReader jr = new JsonReader(new StringReader(raw));
                jr.setLenient(true);
                favoriteKeys = (String[]) new Gson().fromJson(jr, String[].class);
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        ArrayList favs = new ArrayList();
        // Cleared so a reload does not keep entries for files that have since been removed.
        downloadedMacros.clear();

        File[] mFiles = macroDir.listFiles(f -> {
            String name = f.getName();
            return name.endsWith(".m") && !name.startsWith(".");
        });
        if (mFiles != null) {
            int j2 = mFiles.length;
            for (int i2 = 0; i2 < j2; ++i2) {
                File file = mFiles[i2];
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    // The file is decrypted as a whole before parsing, unlike favorite.cfg, which
                    // is read as plain JSON.
                    byte[] buf = new byte[is.available()];
                    int k3 = is.read(buf);
                    String raw = new String(buf, 0, k3, StandardCharsets.UTF_8);
                    String decrypted = QrCodeDecoder.getKeyInstance().decrypt(raw);
                    JsonReader jr = new JsonReader(new StringReader(decrypted));
                    jr.setLenient(true);
                    Macro[] macros = (Macro[]) new Gson().fromJson(jr, Macro[].class);
                    if (macros != null) {
                        JSONArray jsonArray = new JSONArray(decrypted);
                        for (int l = 0; l < macros.length; ++l) {
                            // Each macro's data is replaced by the JSON text of the element at the
                            // same position in the decrypted array, and the md5 is computed over
                            // that text. This relies on the mapped array and the JSONArray having
                            // the same order and length.
                            macros[l].data = jsonArray.getJSONObject(l).toString();
                            macros[l].downloaded = true;
                            macros[l].md5 = AppUtils.md5String(macros[l].data);
                            macros[l].favorite = isFavorite(macros[l].md5);
                            if (macros[l].favorite) {
                                favs.add(macros[l].md5);
                            }
                        }
                        String fileName = file.getName();
                        // The map key is the file name without its ".m" suffix, so "phone.m" is
                        // stored under "phone". saveMacros writes key + ".m" back into the saved
                        // directory.
                        downloadedMacros.put(fileName.substring(0, fileName.length() - 2), macros);
                    }
                }
                catch (Exception e4) {
                    e4.printStackTrace();
                }
                finally {
                    if (is != null) {
                        try {
                            is.close();
                        }
                        catch (IOException e5) {
                            e5.printStackTrace();
                        }
                    }
                }
            }
        }

        File saveDir = fs.savedFile(null);
        if (!saveDir.exists()) {
            if (!saveDir.mkdirs()) {
                AppUtils.logLong("cannot create saved macro directory");
            }
        }
        // Same move as above, for the "saved" subdirectory into the saved store directory. It runs
        // before the saved files are parsed so the moved files are included.
        File[] savedFilesPlain = (new File(fs.baseDir("macro"), "saved")).listFiles(f -> {
            String name = f.getName();
            return name.endsWith(".m") && !name.startsWith(".");
        });
        if (savedFilesPlain != null) {
            int j2 = savedFilesPlain.length;
            for (int i2 = 0; i2 < j2; ++i2) {
                File file = savedFilesPlain[i2];
                File targetFile = fs.savedFile(file.getName());
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = new FileInputStream(file);
                    os = new FileOutputStream(targetFile);
                    byte[] buf = new byte[1024];
                    int k3;
                    while ((k3 = is.read(buf)) != -1) {
                        os.write(buf, 0, k3);
                    }
                    os.flush();
                }
                catch (Exception e6) {
                    e6.printStackTrace();
                }
                finally {
                    if(is!=null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        }
                        catch (IOException e7) {
                            e7.printStackTrace();
                        }
                    }
                    file.delete();
                }
            }
        }
        // Cleared for the same reason as downloadedMacros, before the saved directory is
        // rescanned.
        cacheByDevice.clear();
        File[] savedFiles = saveDir.listFiles(f -> {
            String name = f.getName();
            return name.endsWith(".m") && !name.startsWith(".");
        });
        if (savedFiles != null) {
            int j2 = savedFiles.length;
            for (int i2 = 0; i2 < j2; ++i2) {
                File file = savedFiles[i2];
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    byte[] buf = new byte[is.available()];
                    int k4 = is.read(buf);
                    String raw = new String(buf, 0, k4, StandardCharsets.UTF_8);
                    String decrypted = QrCodeDecoder.getKeyInstance().decrypt(raw);
                    JsonReader jr = new JsonReader(new StringReader(decrypted));
                    jr.setLenient(true);
                    Macro[] macros = (Macro[]) new Gson().fromJson(jr, Macro[].class);
                    if (macros != null) {
                        JSONArray jsonArray = new JSONArray(decrypted);
                        for (int l = 0; l < macros.length; ++l) {
                            macros[l].data = jsonArray.getJSONObject(l).toString();
                            // Saved macros are marked not downloaded. This is the only flag that
                            // separates them from the downloaded set once getMacrosFor merges
                            // both.
                            macros[l].downloaded = false;
                            macros[l].md5 = AppUtils.md5String(macros[l].data);
                            macros[l].favorite = isFavorite(macros[l].md5);
                            if (macros[l].favorite) {
                                favs.add(macros[l].md5);
                            }
                        }
                        String fileName = file.getName();
                        cacheByDevice.put(fileName.substring(0, fileName.length() - 2), macros);
                    }
                }
                catch (Exception e10) {
                    e10.printStackTrace();
                }
                finally {
                    if (is != null) {
                        try {
                            is.close();
                        }
                        catch (IOException e11) {
                            e11.printStackTrace();
                        }
                    }
                }
            }
        }
        // The favorites file is rewritten only when its count differs from the md5s matched across
        // downloaded and saved macros. Keys whose macros are no longer present get dropped this
        // way.
        if (favoriteKeys.length != favs.size()) {
            favoriteKeys = new String[favs.size()];
            favs.toArray(favoriteKeys);
            saveFavoriteMacros();
        }
    }

    // Maps a compass direction string to its code; numeric tokens are read as is.
    public static int readDirection(JsonReader reader) {
        // Compass letters map as s=1, w=2, e=3, nw=4, ne=5, sw=6, se=7. Any other string,
        // including "n", yields 0.
        if (reader.peek() == 6) {
            String s = readString(reader);
            switch (s) {
                case "e":
                    return 3;
                case "s":
                    return 1;
                case "w":
                    return 2;
                case "ne":
                    return 5;
                case "nw":
                    return 4;
                case "se":
                    return 7;
                case "sw":
                    return 6;
                default:
                    return 0;
            }
        }
        // Any non-string token is read as an integer, so a numeric direction is passed through
        // unchanged.
        return reader.nextInt();
    }

    // A JSON null is consumed and returned as the text "null".
    public static String readString(JsonReader reader) {
        // Callers get the literal text "null" instead of a null reference, so they cannot tell it
        // apart from a JSON string "null".
        if (reader.peek() == 9) {
            reader.nextNull();
            return "null";
        }
        return reader.nextString();
    }

    /**
     * Exact, case-sensitive comparison against the loaded favorite md5 keys.
     */
    public final boolean isFavorite(String md5) {
        String[] keys = favoriteKeys;
        for (String key : keys) {
            if (key.equals(md5)) {
                return true;
            }
        }
        return false;
    }

    // Collects saved and downloaded macros whose device key matches, sorted by the Chinese collator.
    public final Macro[] getMacrosFor(String deviceName) {
        ArrayList list = new ArrayList();
        DeviceNameNormalizer normalizer = DeviceNameNormalizer.getInstance();
        String normalized = normalizer.normalize(deviceName);
        ArrayList savedList = new ArrayList();
        for (String key : (Set<String>) cacheByDevice.keySet()) {
            if (normalized.equals(normalizer.normalize(key))) {
                Macro[] macros = (Macro[]) cacheByDevice.get(key);
                if (macros != null) {
                    savedList.addAll(Arrays.asList(macros));
                }
            }
        }
        Macro[] savedMacros = new Macro[savedList.size()];
        savedList.toArray(savedMacros);
        list.addAll(Arrays.asList(savedMacros));
        DeviceNameNormalizer normalizer1 = DeviceNameNormalizer.getInstance();
        String normalized1 = normalizer1.normalize(deviceName);
        ArrayList downloadedList = new ArrayList();
        for (String key : (Set<String>) downloadedMacros.keySet()) {
            if (normalized1.equals(normalizer1.normalize(key))) {
                Macro[] macros = (Macro[]) downloadedMacros.get(key);
                if (macros != null) {
                    downloadedList.addAll(Arrays.asList(macros));
                }
            }
        }
        Macro[] downloaded = new Macro[downloadedList.size()];
        downloadedList.toArray(downloaded);
        list.addAll(Arrays.asList(downloaded));
        // The comparator receives a collator for Locale.CHINA.
        Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(list, new MacroComparator(collator));
        Macro[] result = new Macro[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * Exact, case-sensitive comparison against aliases.
     */
    public final boolean isAlias(String name) {
        String[] names = aliases;
        for (String alias : names) {
            if (alias.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only keys present in cacheByDevice are written. A missing key does nothing, and the existing
     * file is left as it is.
     */
    public final void saveMacros(String key) {
        Macro[] macros = (Macro[]) cacheByDevice.get(key);
        if (macros != null) {
            File file = FileStorage.getInstance().savedFile(key + ".m");
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                JSONArray array = new JSONArray();
                for (int i = 0; i < macros.length; i++) {
                    // Each macro's data must hold a JSON object text, as set by loadMacros.
                    // Entries whose data is not an object make the write fail before anything is
                    // encrypted.
                    array.put(new JSONObject(macros[i].data));
                }
                // The whole array is encrypted as one string, matching the single decrypt call
                // used when the saved directory is loaded.
                out.write(QrCodeDecoder.getKeyInstance().encrypt(array.toString()).getBytes());
                out.flush();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
