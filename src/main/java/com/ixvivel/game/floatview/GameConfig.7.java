package com.ixvivel.game.floatview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.widget.ub5Pu3a1_2;

import codec.QrCodeDecoder;
import com.ixvivel.game.R;
import com.ixvivel.game.device.DeviceNameNormalizer;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.ScreenRectTask;
import com.ixvivel.game.device.StringPairSendTask;
import com.ixvivel.game.device.WeaponAimController;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;
import com.ixvivel.input.api.WeaponConfig;
import core.ApiUrls;
import app.core.FileStorage;
import filter.KalmanFilter;
import app.shared.FeatureFlags;
import linalg.Matrix;
import app.minenex.MacroSlot;
import app.minenex.DbManager;
import serialization.JsonKey;
import strings.StringBuilders;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GameConfig {
    public String currentName = "";
    public String label = "";
    public int index = 0;
    public boolean dirty = false;
    public Callback listener = null;
    /**
     * In-flight guard for downloadMacroConfigs; it is set when a download starts.
     */
    public boolean downloadingMacro = false;
    public Callback loadCallback = null;
    public boolean enabled = false;
    public Callback checkCallback = null;
    public long timestamp = 0L;
    /**
     * Only one status query may run at a time while this is true.
     */
    public boolean downloadingQuestions = false;
    public final HashMap cacheByPath = new HashMap<>();
    public final HashMap cacheByDevice = new HashMap<>();
    public final HashMap configsByAlias = new HashMap<>();
    /**
     * Keyed by package name; values are the configs for that package.
     */
    public final HashMap configsByKey = new HashMap<>();
    public Config[] defaultConfigs = null;

    public static class Config {
        /**
         * JSON field names that differ from the Java names are mapped here.
         */
        @JsonKey("app_name")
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
        @JsonKey("package")
        public String packageName;
        public String resolution;
    }

    public interface Callback {
        void onResult(String name, boolean result);
    }

    /**
     * True when any device config for the current package has a key in state 0, accel 0 or 1, and
     * invert 1.
     */
    public final boolean hasGrabEnabled() {
        String packageName = currentName;
        DbManager db = DbManager.getInstance();
        Iterator devices = ub5Pu3a1_2.μµ(2, false);
        while (devices.hasNext()) {
            Device.DeviceState device = (Device.DeviceState) devices.next();
            String name = device.name;
            String mac = device.macAddress;
            int configId = db.getConfigId(name, mac, packageName);
            if (configId >= 0) {
                for (MouseConfig key : (List<MouseConfig>) db.loadKeyInfosByConfig(configId)) {
                    int state = key.state;
                    if (state == 0) {
                        int accel = key.accel;
                        if (accel == 0 || accel == 1) {
                            int invert = key.invert;
                            if (invert == 1) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public final void saveConfigs(String packageName) {
        Config[] configs = (Config[]) configsByKey.get(packageName);
        if (configs != null) {
            FileStorage files = FileStorage.getInstance();
            String fileName = ub5Pu3a1_2.µH(packageName, ".c");
            File targetFile;
            if (fileName == null) {
                targetFile = files.configFile("saved");
            } else {
                targetFile = new File(files.configFile("saved"), fileName);
            }
            OutputStream out = null;
            // Opening the stream truncates the file before any config is parsed, so a failure in
            // the loop leaves it empty.
            try {
                out = new FileOutputStream(targetFile);
                JSONArray allConfigs = new JSONArray();
                for (int i = 0; i < configs.length; i++) {
                    // Each config's data must be a JSON object string; the whole array is
                    // encrypted and written at once.
                    allConfigs.put(new JSONObject(configs[i].data));
                }
                out.write(QrCodeDecoder.getKeyInstance().encrypt(allConfigs.toString()).getBytes());
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
    }

    public final void applyPackageConfig(Context context, int handle, String packageName) {
        List keys;
        StringBuilder prefix;
        int scratch;
        if (packageName.isEmpty()) {
            return;
        }
        Device deviceManager = Device.getInstance();
        boolean isMouse2 = Device.getInstance().findDevice(handle).isMouse2();
        // A Mouse2 device takes only the mouse package; every other package is ignored for it.
        if (isMouse2 && !"MOUSE_GAME_PACKAGE_NAME".equals(packageName)) {
            return;
        }
        DbManager db = DbManager.getInstance();
        keys = null;
        int configId = -1;
        String deviceName = deviceManager.getConfigName(handle);
        // An unregistered game is inserted and configId stays -1, so a fresh config is always
        // created for it.
        if (db.isGameRegistered(packageName)) {
            configId = db.getConfigId(deviceName, deviceManager.getAddress(handle), packageName);
        } else {
            db.insertGame(packageName);
        }
        if (configId >= 0) {
            keys = db.loadKeyInfosByConfig(configId);
        } else {
            Device.DeviceConfig defaultConfig = deviceManager.getConfig(deviceName);
            // The label is "<default config>-<display name>", with a Bluetooth or USB suffix for
            // kinds 0 and 1 when both links are supported, or an unbound suffix otherwise; other
            // kinds get no suffix.
            String configLabel = context.getString(R.string.default_config) + '-' + defaultConfig.getDisplayMame();
            if (defaultConfig.isKeySupported("MOUSE") && defaultConfig.isBothBtUsbSupported()) {
                if (deviceManager.findDevice(handle).kind == 0) {
                    prefix = ub5Pu3a1_2.µP(configLabel, "-");
                    scratch = R.string.device_connection_bluetooth_s;
                    configLabel = prefix.append(context.getString(scratch)).toString();
                } else if (deviceManager.findDevice(handle).kind == 1) {
                    prefix = ub5Pu3a1_2.µP(configLabel, "-");
                    scratch = R.string.device_connection_usb_s;
                    configLabel = prefix.append(context.getString(scratch)).toString();
                }
            } else if (deviceManager.findDevice(handle).unbound) {
                prefix = ub5Pu3a1_2.µP(configLabel, "-");
                scratch = R.string.unbound_mode;
                configLabel = prefix.append(context.getString(scratch)).toString();
            }
            long insertedId = db.insertConfig(deviceName, packageName, configLabel, 0, "", "");
            configId = (int) insertedId;
            db.bindDevice(configId, deviceName, deviceManager.getAddress(handle), packageName);
            if (defaultConfigs != null) {
                // The first template with the same package and a case-insensitively equal device
                // name wins. Without one, keys stays null and no weapon config is applied.
                for (Config candidate : defaultConfigs) {
                    if (candidate.packageName.equals(packageName) && deviceName.equalsIgnoreCase(candidate.deviceName)) {
                        keys = parseKeyList(candidate.data);
                        break;
                    }
                }
            }
            if (keys != null) {
                MacroSlot slot = new MacroSlot();
                slot.label = packageName;
                slot.index = configId;
                WeaponDetectorClient weaponClient = WeaponDetectorClient.getInstance();
                boolean isCurrentGame = packageName.equals(weaponClient.gameName);
                boolean hasPhone = weaponClient.hasPhoneInfo();
                for (MouseConfig key : (List<MouseConfig>) keys) {
                    if (key.isRepeating()) {
                        // A repeating key takes its origin from the first stored key of the same
                        // mode, if any.
                        ArrayList<MouseConfig> cached = db.loadKeyInfos(packageName, key.mode);
                        if (!cached.isEmpty()) {
                            key.origin = cached.get(0).origin;
                        }
                    }
                    // Invert is cleared when this package is the detector's current game but no
                    // phone info is present.
                    if (key.invert == 1 && isCurrentGame && !hasPhone) {
                        key.invert = 0;
                    }
                    // One slot is reused: each key replaces its mapping before being saved.
                    slot.setMapping(key);
                    db.insertConfigKey(slot);
                }
            }
        }
        if (packageName.equals("MOUSE_GAME_PACKAGE_NAME")) {
            int resolution = db.getMouseResolution(configId);
            // A resolution of zero or less leaves the mouse regions untouched.
            if (resolution > 0) {
                InputClient.getInstance().setMouseRegions(handle, resolution, 0, 0, null);
            }
        }
        applyWeaponConfig(context, keys, handle);
    }

    public final void applyWeaponConfig(Context context, List<MouseConfig> keys, int handle) {
        boolean accelEnabled;
        WeaponConfig.WeaponInfo weapon;
        Device deviceManager = Device.getInstance();
        // Nothing is applied when a mouse is connected and this device is a Cooler2, or when keys
        // is null.
        if (!deviceManager.mouseConnected || !deviceManager.findDevice(handle).isCooler2()) {
            if (keys != null) {
                InputClient client = InputClient.getInstance();
                WeaponDetectorClient weaponClient = WeaponDetectorClient.getInstance();
                // Parameters are set and touches reset before any key events are sent for the new
                // mapping.
                client.setParam();
                if (!weaponClient.isSightSwitchEnabled()) {
                    client.resetTouch(handle, "NONE");
                    Rect mouseRegion = null;
                    int touchCircle = -1;
                    for (MouseConfig key : keys) {
                        if (!key.isRepeating()) {
                            sendKeyEvents(context, key, !matchesKey(key.mode, keys, handle) ? 1 : 0, handle);
                            String mode = key.mode;
                            if ("JOYSTICK".equalsIgnoreCase(mode)) {
                                Point origin = key.origin;
                                float touchRadius = key.gain;
                                // Unit 1 is dp, so with a gain of 50 at density 2.0 the radius is
                                // 100 px and the region spans origin ±100 on each axis.
                                int radius = (int) TypedValue.applyDimension(1, touchRadius,
                                        context.getResources().getDisplayMetrics());
                                mouseRegion = new Rect(origin.x - radius, origin.y - radius, origin.x + radius, origin.y + radius);
                                // If several JOYSTICK keys exist, the last one sets the region and
                                // circle; with none, the region stays null and the circle stays
                                // -1.
                                touchCircle = key.active;
                            }
                        }
                    }
                    client.refreshMouseLink(handle, touchCircle);
                    client.setDPadMode(mouseRegion, GameSettings.getInstance().preferences.getBoolean("dpad_mode", false));
                }
                // Grab state is updated before weapon configs are applied.
                weaponClient.setGrabEnabled(hasGrabEnabled());
                if (!weaponClient.isSightSwitchEnabled()) {
                    weaponClient.applyWeaponConfigs(context, handle);
                }
                weaponClient.bindDriveKeys(context, handle);
                InputClient profileClient = InputClient.getInstance();
                for (WeaponConfig.WeaponInfo info : weaponClient.getAvailableWeapons()) {
                    weapon = info;
                    if (!TextUtils.isEmpty(weapon.shortcut)) {
                        ArrayList keyBytes = new ArrayList();
                        String[] parts = weapon.shortcut.split("_");
                        for (String part : parts) {
                            byte dpadKey = KeyUtils.getKeyByte(handle, part);
                            // Parts that map to byte 0 are dropped; a shortcut with no valid part
                            // sends no profile.
                            if (dpadKey != 0) {
                                keyBytes.add(Byte.valueOf(dpadKey));
                            }
                        }
                        if (!keyBytes.isEmpty()) {
                            int id = weapon.id;
                            int mouseId;
                            // Ids from 1000 up are sent relative to 1000 with the high bit set.
                            if (id >= 1000) {
                                mouseId = id - 1000;
                                mouseId |= 0x80;
                            } else {
                                mouseId = id;
                            }
                            ArrayList data = new ArrayList();
                            profileClient.sendProfile(handle, keyBytes, (byte) 2, (byte) 0x26, (byte) mouseId, data, (byte) 0);
                        }
                    }
                }
                WeaponAimController aimController = WeaponAimController.getInstance();
                String packageName = currentName;
                DbManager db = DbManager.getInstance();
                accelEnabled = false;
                Iterator devices = ub5Pu3a1_2.μµ(2, false);
                // Stops at the first key in state 0 with accel 7 or threshold 1 on any device
                // config for the current package.
                search:
                while (devices.hasNext()) {
                    Device.DeviceState device = (Device.DeviceState) devices.next();
                    int configId = db.getConfigId(device.name, device.macAddress, packageName);
                    if (configId < 0) {
                        continue;
                    }
                    for (MouseConfig key : (List<MouseConfig>) db.loadKeyInfosByConfig(configId)) {
                        int state = key.state;
                        if ((state == 0 && key.accel == 7) || (state == 0 && key.threshold == 1)) {
                            accelEnabled = true;
                            break search;
                        }
                    }
                }
                // Sensors are registered or unregistered only when the flag actually changes, so
                // repeated calls never register the same listener twice.
                if (accelEnabled != aimController.enabled) {
                    aimController.enabled = accelEnabled;
                    if (aimController.enabled) {
                        WeaponAimController.FilterState filter = aimController.filterState;
                        try {
                            filter.kalman = new KalmanFilter();
                            filter.measurement = new Matrix(2, 1);
                            // The transition matrix advances a four-value state of two positions
                            // and two velocities by one step, so x gains vx and y gains vy while
                            // the velocities carry over.
                            double[][] stateInit = new double[][]{new double[]{1.0, 0.0, 1.0, 0.0}, new double[]{0.0, 1.0, 0.0, 1.0}, new double[]{0.0, 0.0, 1.0, 0.0}, new double[]{0.0, 0.0, 0.0, 1.0}};
                            filter.kalman.stateMatrix = new Matrix(stateInit);
                            KalmanFilter kalman = filter.kalman;
                            Matrix covarianceTemplate = kalman.covariance;
                            // Reset the covariance to an identity matrix of the same size.
                            Matrix identity = new Matrix(covarianceTemplate.rows, covarianceTemplate.cols);
                            double[][] identityData = identity.data;
                            for (int row = 0; row < covarianceTemplate.rows; row++) {
                                for (int col = 0; col < covarianceTemplate.cols; col++) {
                                    identityData[row][col] = row == col ? 1.0 : 0.0;
                                }
                            }
                            kalman.covariance = identity;
                        } catch (Exception e) {
                            AppUtils.logException("KalmanFilter initial error", e);
                        }
                        // The gyroscope is preferred; only without one are the accelerometer and
                        // magnetometer used, and the unregister branch below makes the same
                        // choice.
                        if (aimController.gyroscope != null) {
                            aimController.lastTimestamp = 0L;
                            aimController.initialized = new float[3];
                            Arrays.fill(aimController.initialized, 0f);
                            aimController.sensorManager.registerListener(aimController.gyroListener, aimController.gyroscope, 4, 1);
                        } else {
                            Sensor accel = aimController.accelerometer;
                            if (accel != null) {
                                // Sampling rates 1 and 2 are the SensorManager game and UI delay
                                // constants.
                                aimController.sensorManager.registerListener(aimController.gravityListener, accel, 1, 1);
                            }
                            Sensor magnet = aimController.magnetometer;
                            if (magnet != null) {
                                aimController.sensorManager.registerListener(aimController.magneticListener, magnet, 2, 1);
                            }
                        }
                    } else {
                        if (aimController.gyroscope != null) {
                            aimController.sensorManager.unregisterListener(aimController.gyroListener);
                        } else {
                            aimController.sensorManager.unregisterListener(aimController.gravityListener);
                            aimController.sensorManager.unregisterListener(aimController.magneticListener);
                        }
                    }
                }
                // The queue size is logged before the screen-rect task is queued behind any
                // pending work.
                StringBuilder message = StringBuilders.of("InputClient: setExtendVisionRegion, queue size = ");
                ThreadPoolExecutor executor = InputClient.executor;
                AppUtils.logLong(message.append(executor.getQueue().size()).toString());
                executor.submit(new ScreenRectTask(client));
            }
        }
    }

    public final void applyConfigToAllDevices(Context context, String packageName) {
        Iterator devices = ub5Pu3a1_2.μµ(2, false);
        while (devices.hasNext()) {
            Device.DeviceState device = (Device.DeviceState) devices.next();
            applyPackageConfig(context, device.id, packageName);
        }
    }

    /**
     * Results come from configs whose normalized key equals the normalized key: exact device
     * matches first, then the device's alias group, then alias-map entries for the exact device,
     * and finally a sort with a Chinese-locale collator.
     */
    public final Config[] findConfigs(String key, String deviceName) {
        ArrayList matches = new ArrayList();
        DeviceNameNormalizer normalizer = DeviceNameNormalizer.getInstance();
        String normalizedKey = normalizer.normalize(key);
        ArrayList keyMatches = new ArrayList();
        for (String existingKey : (Set<String>) configsByKey.keySet()) {
            if (normalizedKey.equals(normalizer.normalize(existingKey))) {
                Config[] entries = (Config[]) configsByKey.get(existingKey);
                if (entries != null) {
                    keyMatches.addAll(Arrays.asList(entries));
                }
            }
        }
        Config[] keyEntries = new Config[keyMatches.size()];
        keyMatches.toArray(keyEntries);
        for (Config entry : keyEntries) {
            if (entry.deviceName.equals(deviceName)) {
                matches.add(entry);
            }
        }
        ArrayList deviceAliases = new ArrayList();
        switch (deviceName) {
            case "RAWM Shell Lite":
            case "Anying GT2":
            case "RAWM Shell":
                deviceAliases.add("RAWM Shell");
                deviceAliases.add("RAWM Shell Lite");
                deviceAliases.add("Anying GT2");
                // The device's own name is removed so only the other members of its group are
                // added.
                deviceAliases.remove(deviceName);
                break;
            case "M20":
                deviceAliases.add("RAWM Aeolus mini");
                deviceAliases.add("M20");
                deviceAliases.remove(deviceName);
                break;
            default:
                break;
        }
        for (String alias : (ArrayList<String>) deviceAliases) {
            for (Config entry : keyEntries) {
                if (entry.deviceName.equals(alias)) {
                    matches.add(entry);
                }
            }
        }
        DeviceNameNormalizer aliasNormalizer = DeviceNameNormalizer.getInstance();
        String aliasKey = aliasNormalizer.normalize(key);
        ArrayList aliasMatches = new ArrayList();
        for (String existingAlias : (Set<String>) configsByAlias.keySet()) {
            if (aliasKey.equals(aliasNormalizer.normalize(existingAlias))) {
                Config[] entries = (Config[]) configsByAlias.get(existingAlias);
                if (entries != null) {
                    aliasMatches.addAll(Arrays.asList(entries));
                }
            }
        }
        Config[] aliasEntries = new Config[aliasMatches.size()];
        aliasMatches.toArray(aliasEntries);
        // Alias-map entries match only the exact device name, not its aliases.
        for (Config entry : aliasEntries) {
            if (entry.deviceName.equals(deviceName)) {
                matches.add(entry);
            }
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(matches, new ConfigComparator(collator));
        Config[] results = new Config[matches.size()];
        matches.toArray(results);
        return results;
    }

    public final MouseConfig findWeaponByKey(int keyCode, int handle) {
        DbManager db = DbManager.getInstance();
        String packageName = currentName;
        if (!db.isGameRegistered(packageName)) {
            return null;
        }
        Device deviceManager = Device.getInstance();
        int configId = db.getConfigId(deviceManager.getConfigName(handle), deviceManager.getAddress(handle), packageName);
        if (configId >= 0) {
            for (MouseConfig key : (List<MouseConfig>) db.loadKeyInfosByConfig(configId)) {
                List<Byte> codes = KeyUtils.getKeyBytes(handle, key.mode);
                // The stored code is a signed byte, so key codes above 127 match only when passed
                // in their negative form. Modes that map to more than one byte never match.
                if (codes.size() == 1 && codes.get(0).byteValue() == keyCode) {
                    return key;
                }
            }
        }
        return null;
    }

    public final void grabGame(String packageName) {
        InputClient client = InputClient.getInstance();
        String label = this.label;
        ThreadPoolExecutor executor = InputClient.executor;
        AppUtils.logLong("InputClient: autoGrabGame, queue size = " + executor.getQueue().size());
        executor.submit(new StringPairSendTask(client, packageName, label));
        // The weapon config reloads only when the package differs case-insensitively; the grab
        // task is queued before currentName changes.
        if (!packageName.equalsIgnoreCase(this.currentName)) {
            WeaponDetectorClient.getInstance().loadWeaponConfig(packageName, false, false);
        }
        this.currentName = packageName;
        int deviceType = FeatureFlags.getDeviceType(packageName);
        this.index = deviceType;
    }

    public final void downloadMacroConfigs(Context context, String packageName, Callback callback) {
        // A call while a download is in flight is ignored and its callback dropped.
        if (!downloadingMacro) {
            downloadingMacro = true;
            this.loadCallback = callback;
            InputClient client = InputClient.getInstance();
            new DownloadMacroTask(context, this, packageName)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{ApiUrls.macroUrl(client.deviceId, client.deviceToken, packageName, false, null, false)});
        }
    }

    public final boolean queryStatusAsync(Context context, String packageName, Callback callback) {
        // Returns false without querying while a query is in flight; a null package queries with
        // an empty string.
        if (!enabled) {
            enabled = true;
            this.checkCallback = callback;
            String query;
            if (packageName == null) {
                query = "";
            } else {
                query = packageName;
            }
            InputClient client = InputClient.getInstance();
            new DownloadConfigTask(context, this, query)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{ApiUrls.configUrl(context, null, client.deviceId, client.deviceToken, query, false, null, false,
                    false)});
            return true;
        }
        return false;
    }
}
