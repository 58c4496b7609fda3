package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Point;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.ixvivel.game.AccountListener;
import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import com.ixvivel.input.api.WeaponConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.FileStorage;
import app.core.HttpHelper;
import app.core.ServerUrls;
import app.core.VibrationHelper;
import app.minenex.AnchorEntry;
import app.minenex.DbManager;
import app.minenex.OverlayManager;
import codec.QrCodeDecoder;

/**
 * The app's side of weapon detection: keeps the detector's state that the input server reports
 * through its broadcasts, and answers the overlays' questions about the weapons of the game's
 * weapon config.
 */
public final class WeaponDetectorClient implements AccountListener {
    public static final String ACTION_PREFIX = "com.ixvivel.input.api.action.";
    /** WEAPON_CHANGED: the weapon id found (-1 none, -3 empty) and the weapon slot it was found in. */
    public static final String EXTRA_WEAPON_ID = "com.ixvivel.input.api.extra.WEAPON_ID";
    public static final String EXTRA_WEAPON_SIDE = "com.ixvivel.input.api.extra.WEAPON_SIDE";
    /** GAME_STATUS_CHANGED: 1 lobby, 0 ranking, -1 in game, 2 reviving. */
    public static final String EXTRA_GAME_STATUS = "com.ixvivel.input.api.extra.GAME_STATUS";
    /** SIGHT_STATUS_CHANGED: 1 on, 0 off, -1 unknown, and the sight's outline (a flattened Rect). */
    public static final String EXTRA_SIGHT_STATUS = "com.ixvivel.input.api.extra.SIGHT_STATUS";
    public static final String EXTRA_SIGHT_OUTLINE = "com.ixvivel.input.api.extra.SIGHT_OUTLINE";
    public static final String EXTRA_SIGHT_SWITCHER = "com.ixvivel.input.api.extra.SIGHT_SWITCHER";
    /** FIGURE_STATUS_CHANGED: 0 stand, 1 squat, 2 prone. */
    public static final String EXTRA_FIGURE_STATUS = "com.ixvivel.input.api.extra.FIGURE_STATUS";
    public static final String EXTRA_DRIVER_STATUS = "com.ixvivel.input.api.extra.DRIVER_STATUS";
    /** BAG_STATUS_CHANGED: 1 while the bag screen is open, with the index of the bag layout found. */
    public static final String EXTRA_BAG_STATUS = "com.ixvivel.input.api.extra.BAG_STATUS";
    public static final String EXTRA_BAG_INDEX = "com.ixvivel.input.api.extra.BAG_INDEX";
    /** ACCESSORY_CHANGED: "s,b,g,m,sel,weaponId|s,b,g,m,sel,weaponId" for the two weapon slots. */
    public static final String EXTRA_ACCESSORY = "com.ixvivel.input.api.extra.ACCESSORY";
    /** VIBRATE: sent when accessories are found on the bag screen, with the bag layout's horizontal shift. */
    public static final String EXTRA_BAG_SHIFT = "com.ixvivel.input.api.extra.BAG_SHIFT";

    public static WeaponDetectorClient instance;

    public Context context;
    public Handler handler;

    /** The game whose weapon config is loaded. */
    public String gameName = "";
    public WeaponConfig weaponConfig;
    public WeaponConfig.BagInfo[] bagInfos;
    public int phoneInfoId = -1;
    /** Detection runs only while enabled; the mini-info lists the weapons only then. */
    public boolean enabled;
    /** A weapon was recognised and its intensity is applied. */
    public boolean active;
    public int gameStatus = -1;
    /** The weapon in hand, and the weapon ids last seen in the two weapon slots. */
    public int currentWeapon = -1;
    public int cachedIndex = -1;
    public int cachedLeft = -1;
    public int bagIndex = -1;
    public int bagStatus;
    public int sightState = -1;
    public int sightSwitcher = -1;
    public int figureState;
    public int driverStatus;
    public String accessoryData = "";
    /** ACCESSORY_CHANGED in guide mode: the hashes the detector took of the accessories, as accessoryData. */
    public String accessoryHash = "";
    public int bagShift;
    /** Keys of the game's mapping grab the touches the detector watches. */
    public boolean grabEnabled;
    public final ArrayList<Integer> continuousWeapons = new ArrayList<>();

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action == null || !action.startsWith(ACTION_PREFIX)) {
                return;
            }
            switch (action.substring(ACTION_PREFIX.length())) {
                case "WEAPON_CHANGED": {
                    int id = intent.getIntExtra(EXTRA_WEAPON_ID, -1);
                    int side = intent.getIntExtra(EXTRA_WEAPON_SIDE, 0);
                    if (id >= 0 && id != currentWeapon) {
                        vibrate(ctx, "weapon_vibrate", false);
                    }
                    // The slot that reports a weapon holds the weapon in hand.
                    if (side == 0) {
                        cachedLeft = id;
                    } else {
                        cachedIndex = id;
                    }
                    currentWeapon = id;
                    active = id >= 0;
                    activatedWeapon = id;
                    bounds = detectRegions[side == 0 ? 0 : 1];
                    break;
                }
                case "GAME_STATUS_CHANGED":
                    gameStatus = intent.getIntExtra(EXTRA_GAME_STATUS, -1);
                    break;
                case "SIGHT_STATUS_CHANGED":
                    sightState = intent.getIntExtra(EXTRA_SIGHT_STATUS, -1);
                    Rect outline = Rect.unflattenFromString(intent.getStringExtra(EXTRA_SIGHT_OUTLINE));
                    if (outline != null) sightRect.set(outline);
                    break;
                case "SIGHT_SWITCHER_CHANGED":
                    sightSwitcher = intent.getIntExtra(EXTRA_SIGHT_SWITCHER, -1);
                    break;
                case "FIGURE_STATUS_CHANGED":
                    figureState = intent.getIntExtra(EXTRA_FIGURE_STATUS, 0);
                    assistIntensities = figureState;
                    break;
                case "DRIVER_STATUS_CHANGED":
                    driverStatus = intent.getIntExtra(EXTRA_DRIVER_STATUS, 0);
                    break;
                case "BAG_STATUS_CHANGED":
                    bagStatus = intent.getIntExtra(EXTRA_BAG_STATUS, 0);
                    bagIndex = intent.getIntExtra(EXTRA_BAG_INDEX, bagIndex);
                    break;
                case "ACCESSORY_CHANGED":
                    accessoryData = intent.getStringExtra(EXTRA_ACCESSORY);
                    accessoryRegion = intent.getStringExtra(EXTRA_ACCESSORY_REGION);
                    if (accessoryRegion == null) {
                        accessoryRegion = "";
                    }
                    accessoryHash = intent.getStringExtra("com.ixvivel.input.api.extra.HASH");
                    if (accessoryHash == null) {
                        accessoryHash = "";
                    }
                    break;
                case "VIBRATE":
                    bagShift = (int) intent.getLongExtra(EXTRA_BAG_SHIFT, 0L);
                    vibrate(ctx, "accessory_vibrate", true);
                    break;
                default:
                    return;
            }
            sendStatus();
        }
    };

    /**
     * A short vibration as the user's settings ask for it: the switch named, and the length in ms
     * from vibrate_intensity.
     */
    public static void vibrate(Context ctx, String setting, boolean byDefault) {
        SharedPreferences preferences = ctx.getSharedPreferences("ixvivel_pref", 0);
        Vibrator vibrator = VibrationHelper.getInstance().vibrator;
        if (vibrator != null && preferences.getBoolean(setting, byDefault)) {
            vibrator.vibrate(preferences.getInt("vibrate_intensity", 10));
        }
    }

    public static WeaponDetectorClient getInstance() {
        if (instance == null) {
            instance = new WeaponDetectorClient();
        }
        return instance;
    }

    public final void loadState() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The root under which the weapon data of each game and screen size is kept:
     * weapons/&lt;game&gt;/&lt;w&gt;x&lt;h&gt;.
     */
    public final String getStoragePath() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Loads the weapon config of the game (kept encrypted in the game table; while none is, the
     * weapon data's config.json, which is then stored) and its phone profile: the one stored for
     * the game, else the first that fits the screen. Both flags are false at every call.
     */
    public final void loadWeaponConfig(String game, boolean force, boolean quiet) {
        gameName = game;
        DbManager db = DbManager.getInstance();
        String json = db.getWeaponConfig(game);
        weaponConfig = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, WeaponConfig.class);
        loadDefaults();
        if (weaponConfig == null && defaultConfig != null) {
            // none stored yet: the game's config is the weapon data's as shipped
            weaponConfig = new Gson().fromJson(new Gson().toJson(defaultConfig), WeaponConfig.class);
            saveConfig();
            loadDefaults();
        }
        bagInfos = weaponConfig == null ? null : weaponConfig.bags;
        phoneInfoId = db.getPhoneInfoId(game);
        if (phoneInfoId < 0 && weaponConfig != null && weaponConfig.phones != null) {
            InputClient client = InputClient.getInstance();
            WeaponConfig.PhoneInfo[] phones = weaponConfig.getAllPhoneInfo(client.screenWidth, client.screenHeight);
            if (phones.length > 0) {
                phoneInfoId = phones[0].id;
            }
        }
    }

    /**
     * Stores the weapon config, with the user's changes, back to the game's row.
     */
    public final void saveConfig() {
        if (weaponConfig == null) {
            return;
        }
        DbManager db = DbManager.getInstance();
        ContentValues values = new ContentValues();
        values.put("weaponConfig", QrCodeDecoder.getKeyInstance().encrypt(new Gson().toJson(weaponConfig)));
        db.openWriteDatabase().update("game", values, "gameName = ?", new String[]{gameName});
        db.release();
    }

    public final void setShortcut(int id, String shortcut) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info != null) {
            info.shortcut = shortcut;
            saveConfig();
        }
    }

    /**
     * Adds a weapon of the user's own, numbered after the last one (ids from 1000).
     */
    public final void addUserWeapon() {
        if (weaponConfig == null) {
            return;
        }
        int id = WeaponConfig.WeaponInfo.USER_WEAPON_ID_START;
        for (WeaponConfig.WeaponInfo weapon : getAvailableWeapons()) {
            if (weapon.id >= id) {
                id = weapon.id + 1;
            }
        }
        WeaponConfig.WeaponInfo weapon = new WeaponConfig.WeaponInfo();
        weapon.id = id;
        weapon.name = context.getString(R.string.weapon) + (id - WeaponConfig.WeaponInfo.USER_WEAPON_ID_START + 1);
        weapon.continuous = true;
        weapon.editable = true;
        weapon.removable = true;
        ArrayList<WeaponConfig.WeaponInfo> weapons = new ArrayList<>(java.util.Arrays.asList(getAvailableWeapons()));
        weapons.add(weapon);
        weaponConfig.weapons = weapons.toArray(new WeaponConfig.WeaponInfo[0]);
        saveConfig();
    }

    /**
     * Removes a removable weapon; -1 removes all of them.
     */
    public final void removeWeapon(int id) {
        if (weaponConfig == null) {
            return;
        }
        ArrayList<WeaponConfig.WeaponInfo> weapons = new ArrayList<>();
        for (WeaponConfig.WeaponInfo weapon : getAvailableWeapons()) {
            if (!weapon.removable || (id != -1 && weapon.id != id)) {
                weapons.add(weapon);
            }
        }
        weaponConfig.weapons = weapons.toArray(new WeaponConfig.WeaponInfo[0]);
        saveConfig();
    }

    /**
     * Applies the mapping of the game again on every device, after a weapon setting changed.
     */
    public final void bindAllDevices(Context ctx) {
        GameConfig config = GameConfig.getInstance();
        config.applyConfigToAllDevices(ctx, config.currentName);
    }

    /**
     * Shows the detector's state in the mini-info: the weapon in hand, its intensity, the sight,
     * the stance and whether it fires continuously.
     */
    public final void sendStatus() {
        AnchorEntry anchor = OverlayManager.getInstance().hintAnchor;
        if (anchor == null) {
            return;
        }
        WeaponConfig.WeaponInfo info = active ? getWeaponInfo(currentWeapon) : null;
        anchor.weaponName = info == null ? null : info.name;
        anchor.intensity = info == null ? 0 : info.assistIntensity;
        anchor.assistIntensity = anchor.intensity;
        anchor.mode = sightState;
        anchor.stance = figureState;
        anchor.figureState = info == null ? -1 : (info.continuous ? 1 : 0);
        anchor.refreshView();
    }

    public final WeaponConfig.WeaponInfo getWeaponInfo(int id) {
        if (weaponConfig == null || weaponConfig.weapons == null) {
            return null;
        }
        return weaponConfig.getWeaponInfo(id);
    }

    public final WeaponConfig.WeaponInfo[] getAvailableWeapons() {
        if (weaponConfig == null || weaponConfig.weapons == null) {
            return new WeaponConfig.WeaponInfo[0];
        }
        return weaponConfig.weapons;
    }

    /**
     * The weapons of the config; with favoritesOnly, those marked favorite (all of them when none
     * is marked).
     */
    public final WeaponConfig.WeaponInfo[] getFilteredWeapons(boolean favoritesOnly) {
        WeaponConfig.WeaponInfo[] weapons = getAvailableWeapons();
        if (!favoritesOnly) {
            return weapons;
        }
        ArrayList<WeaponConfig.WeaponInfo> favorites = new ArrayList<>();
        for (WeaponConfig.WeaponInfo weapon : weapons) {
            if (weapon.favorite) {
                favorites.add(weapon);
            }
        }
        if (favorites.isEmpty()) {
            return weapons;
        }
        return favorites.toArray(new WeaponConfig.WeaponInfo[0]);
    }

    public final String getWeaponShortName(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info == null) {
            return "";
        }
        return info.shortName != null ? info.shortName : info.name;
    }

    public final boolean isShotSelectable(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        return info != null && info.shot != 0;
    }

    public final boolean isEditable(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        return info != null && info.editable;
    }

    public final boolean isSwitchable(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        return info != null && info.switchable;
    }

    public final boolean isContinuous(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        return info != null && info.continuous;
    }

    public final void setContinuous(int id, boolean continuous) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info != null) {
            info.continuous = continuous;
        }
    }

    /** Continuous fire can be toggled for the weapon in hand. */
    public final boolean canUseContinuousFire() {
        WeaponConfig.WeaponInfo info = getWeaponInfo(currentWeapon);
        return info != null && (info.switchable || info.editable);
    }

    public final boolean hasSightData(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        return info != null && info.sight != null && info.sight.length > 0;
    }

    public final void setActive(boolean active) {
        this.active = active;
        sendStatus();
    }

    public final WeaponConfig.BagInfo[] getBagInfos() {
        return bagInfos;
    }

    /**
     * The horizontal shift of the bag layout the detector found; the bag slots' positions move by it.
     */
    public final int getShotMode() {
        return bagShift;
    }

    public final void setGrabEnabled(boolean grabEnabled) {
        this.grabEnabled = grabEnabled;
    }

    public final boolean hasPhoneInfo() {
        return weaponConfig != null && weaponConfig.phones != null && phoneInfoId >= 0 && weaponConfig.getPhoneInfo(phoneInfoId) != null;
    }

    public final int getPhoneInfoId() {
        return phoneInfoId;
    }

    /**
     * The picture of a phone profile of the game's weapon data (its res file), or null when the
     * profile or its picture isn't there.
     */
    public final Bitmap loadPhoneBitmap(int id) {
        if (weaponConfig == null || weaponConfig.phones == null) {
            return null;
        }
        WeaponConfig.PhoneInfo info = weaponConfig.getPhoneInfo(id);
        if (info == null || info.res == null) {
            return null;
        }
        return BitmapFactory.decodeFile(new File(getStoragePath(), "weapons/" + gameName + "/" + info.res).getAbsolutePath());
    }

    /**
     * A weapon-intensity config as stored and shared: the game, its intensity data, and whether it
     * is locked to a device until its expiry.
     */
    public static class Intensity {
        public String packageName;
        public String name;
        public String author;
        public String key;
        public WeaponConfig.WeaponInfo[] data;
        public long time;
        public int locked;
        public String boundAddress;
        public long expiry;
        public boolean favorite;
        public String description;
        /** Fetched from the service (pull to refresh), not exported here. */
        public boolean downloaded;
    }

    /**
     * Applies an intensity's chosen parts to the weapons of the game's config (all of them when
     * ids is null): the assist intensities, their adjustments, and the squat and lying factors,
     * scaled by ratio; a locked intensity locks the config to its device until expiry. False when
     * no weapon took it.
     */
    public final boolean applyIntensityData(WeaponConfig.WeaponInfo[] data, List<Integer> ids, boolean intensity,
                                            boolean adjustment, boolean figure, float ratio, boolean locked,
                                            String boundAddress, long expiry) {
        if (weaponConfig == null || weaponConfig.weapons == null) {
            return false;
        }
        boolean applied = false;
        for (WeaponConfig.WeaponInfo from : data) {
            WeaponConfig.WeaponInfo to = getWeaponInfo(from.id);
            if (to == null || (ids != null && !ids.contains(from.id))) {
                continue;
            }
            if (intensity) {
                to.assistIntensity = Math.round(from.assistIntensity * ratio);
                to.assistIntensityLeft = Math.round(from.assistIntensityLeft * ratio);
                to.assistIntensityRight = Math.round(from.assistIntensityRight * ratio);
                to.accessoryIntensity = from.accessoryIntensity;
            }
            if (adjustment) {
                to.assistAdjustment = from.assistAdjustment;
                to.horizontalAssistAdjustment = from.horizontalAssistAdjustment;
            }
            if (figure) {
                to.squatFactor = from.squatFactor;
                to.voldemortFactor = from.voldemortFactor;
                to.squatFactors = from.squatFactors;
                to.voldemortFactors = from.voldemortFactors;
            }
            applied = true;
        }
        if (applied && locked) {
            weaponConfig.locked = true;
            weaponConfig.boundAddress = boundAddress;
            weaponConfig.expiry = expiry;
        }
        return applied;
    }

    /** Told when a weapon-data job ends: its text (a share code, an error) and whether it worked. */
    public interface ResultCallback {
        void onResult(String result, boolean successful);
    }

    /** Keys of a profile that a detected weapon presses, by their flag (GameConfig registers them). */
    public final HashMap<Integer, MouseConfig> callbackMap = new HashMap<>();

    /**
     * The regions of the game's controls on the phone profile in use, in screen pixels: the sight,
     * the sight chooser (scope), the weapon bag, the squat trigger, the aim button and the left and
     * right steering probes. The detector finds them; they stay empty until it has.
     */
    public final Rect sightRect = new Rect();
    public final Rect scopeRect = new Rect();
    public final Rect weaponRect = new Rect();
    public final Rect triggerRect = new Rect();
    public final Rect aimRect = new Rect();
    public final Rect[] steeringRects = new Rect[]{new Rect(), new Rect()};

    /** A copy of the region, scaled when scale is positive (-1 keeps screen pixels). */
    public static Rect scaled(Rect region, float scale) {
        if (scale <= 0) {
            return new Rect(region);
        }
        return new Rect((int) (region.left * scale), (int) (region.top * scale),
                (int) (region.right * scale), (int) (region.bottom * scale));
    }

    public final Rect getSightRect(int phoneId, float scale) {
        return scaled(sightRect, scale);
    }

    public final Rect getScopeRect(int phoneId, float scale) {
        return scaled(scopeRect, scale);
    }

    public final Rect getWeaponRect(int phoneId, float scale) {
        return scaled(weaponRect, scale);
    }

    public final Rect getTriggerRect(int phoneId, float scale) {
        return scaled(triggerRect, scale);
    }

    public final Rect getAimRect(int phoneId, float scale) {
        return scaled(aimRect, scale);
    }

    /** side 0 is the left probe, 1 the right one. */
    public final Rect getSteeringRect(int phoneId, float scale, int side) {
        return scaled(steeringRects[side], scale);
    }

    /** The shot mode of the weapon in hand (its feature flag index), 0 without one. */
    public final int getShootMode() {
        WeaponConfig.WeaponInfo weapon = getWeaponInfo(currentWeapon);
        return weapon != null ? weapon.shot : 0;
    }

    public final boolean isSightSwitchEnabled() {
        return GameSettings.isSightSwitcherMode();
    }

    /** Saves the game's weapon data and has the input server load it for the device. */
    public final void applyWeaponConfigs(Context ctx, int handle) {
        saveConfig();
        InputClient.getInstance().reloadWeapon();
    }

    /**
     * The driving points of the game's phone profile moved onto this screen; in driver mode each of
     * the device's keys that drives (DeviceConfig.KeyConfig.drive: up, down, left, right,
     * accelerate, brake, off, horn) is mapped to its point. Null without a profile.
     */
    public final WeaponConfig.DriverInfo bindDriveKeys(Context ctx, int handle) {
        if (weaponConfig == null || weaponConfig.drivers == null) {
            return null;
        }
        for (WeaponConfig.DriverInfo driver : weaponConfig.drivers) {
            if (driver.id == phoneInfoId) {
                driver.adjust(InputClient.getInstance().getRotatedWidth());
                Device.DeviceState device = Device.getInstance().findDevice(handle);
                if (GameSettings.isDriverMode() && device != null && device.getConfig() != null) {
                    String[] drives = {"up", "down", "left", "right", "accelerate", "brake", "off", "horn"};
                    Point[] points = {driver.up, driver.down, driver.left, driver.right, driver.accelerate, driver.brake, driver.off, driver.horn};
                    for (int i = 0; i < drives.length; i++) {
                        String key = device.getConfig().getDriveKeyName(drives[i]);
                        if (!key.isEmpty()) {
                            MouseConfig binding = new MouseConfig();
                            binding.mode = key;
                            binding.origin = new Point(points[i]);
                            GameConfig.sendKeyEvents(ctx, binding, 0, handle);
                        }
                    }
                }
                return driver;
            }
        }
        return null;
    }

    /** Loads the weapon data of the game in front; the callback, if any, hears whether it loaded. */
    public final void startLoading(ResultCallback callback) {
        loadWeaponConfig(gameName, false, true);
        if (callback != null) {
            callback.onResult(null, weaponConfig != null);
        }
    }
    // What reaches the screen detector: set here and handed on with reloadWeapon (in-app, through
    // DeviceInputManager.applyDetectConfig).
    /** The calibration guides' mode: the detector also reports the regions and hashes it read. */
    public boolean guideMode;
    public boolean detectPaused;
    /** The two weapon slots, the sight and the squat and prone zones, in screen pixels; null: not watched. */
    public final Rect[] detectRegions = new Rect[2];
    public Rect detectSightRect;
    public final Rect[] detectZoneRects = new Rect[2];

    /** Turns detection on or off; a region given replaces the one watched, null keeps it. */
    public final void enableWeaponDetect(boolean enable, Rect weapon1, Rect weapon2, Rect sight, Rect squat, Rect prone, boolean guide) {
        enabled = enable;
        guideMode = guide;
        if (weapon1 != null) detectRegions[0] = weapon1;
        if (weapon2 != null) detectRegions[1] = weapon2;
        if (sight != null) detectSightRect = sight;
        if (squat != null) detectZoneRects[0] = squat;
        if (prone != null) detectZoneRects[1] = prone;
        // a new scan: only what the detector reports for it counts, not a weapon reported before
        activatedWeapon = -1;
        InputClient.getInstance().reloadWeapon();
    }

    /** Holds detection while a calibration reads the screen itself. */
    public final void pauseDetect(boolean pause) {
        detectPaused = pause;
        InputClient.getInstance().reloadWeapon();
    }

    // ---- the weapon data download ----

    /** The weapon data res.php offers: its code and the address of its archive. */
    public static class ResVersionInfo {
        public int code;
        public String url;
    }

    public ResVersionInfo resVersionInfo;

    /** The code of the weapon data on offer; its archive is saved as &lt;code&gt;.zip. */
    public final int getResCode() {
        return resVersionInfo != null ? resVersionInfo.code : 0;
    }

    /**
     * The folder of the weapon data: the detector reads a game's at
     * weapons/&lt;game&gt;/&lt;w&gt;x&lt;h&gt; (DeviceInputManager sets WeaponDetector.dataDir).
     */
    public final File getWeaponDataDir() {
        return new File(getStoragePath(), "weapons");
    }

    /**
     * Asks res.php for the weapon data of the game; when it offers a newer code than the one
     * unpacked (weapon_res_code), asks whether to download it (DownloadResourceListener).
     */
    public final void checkResource(final FragmentActivity activity) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                return HttpHelper.get(urls[0], null);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    resVersionInfo = TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, ResVersionInfo.class);
                } catch (Exception e) {
                    resVersionInfo = null;
                }
                if (resVersionInfo != null && !activity.isFinishing()
                        && resVersionInfo.code > GameSettings.getInstance().preferences.getInt("weapon_res_code", 0)) {
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.getString(R.string.weapon_data_update, resVersionInfo.code))
                            .setPositiveButton(R.string.download, new DownloadResourceListener(WeaponDetectorClient.this, activity))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create().show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerUrls.resUrl(activity, gameName));
    }

    /**
     * Downloads the weapon data archive (params: its address and the zip file) behind a dialog
     * showing the progress in messageView, then unpacks it into the detector's folder.
     */
    public static class DownloadWeaponDataTask extends AsyncTask<String, Void, Boolean> {
        public final WeaponDetectorClient client;
        public final Context context;
        public final TextView messageView;
        public final AlertDialog dialog;
        public final int code;

        public DownloadWeaponDataTask(WeaponDetectorClient client, Context context) {
            this.client = client;
            this.context = context;
            code = client.getResCode();
            View view = LayoutInflater.from(context).inflate(R.layout.custom_upgrading_dialog_view, null);
            messageView = view.findViewById(R.id.progress);
            dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        }

        @Override
        protected void onPreExecute() {
            messageView.setText(R.string.please_wait);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            File zip = new File(params[1]);
            if (!HttpHelper.download(params[0], zip, new DownloadProgressListener(this))) {
                return false;
            }
            try {
                File dir = client.getWeaponDataDir();
                dir.mkdirs();
                AppUtils.unzip(zip.getAbsolutePath(), dir.getAbsolutePath());
                return true;
            } catch (IOException e) {
                AppUtils.logException("unzip weapon data failed", e);
                return false;
            } finally {
                zip.delete();
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            dialog.dismiss();
            if (done) {
                GameSettings.getInstance().preferences.edit().putInt("weapon_res_code", code).apply();
                // the game in front takes the weapon data just unpacked
                client.startLoading(null);
            } else {
                Toast.makeText(context, R.string.weapon_data_download_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* The account's assist time (AccountManager.connectionMonitor, asked at each onIdle). */

    /** Uptime ms since which the assist runs with a device connected, -1 while it doesn't. */
    public long assistStart = -1;

    /** The assist is in use: a weapon is detected while a device is connected. */
    @Override
    public boolean isReady() {
        boolean ready = active && !Device.getInstance().getDevicesByState(2, false).isEmpty();
        if (!ready) {
            assistStart = -1;
        } else if (assistStart < 0) {
            assistStart = SystemClock.uptimeMillis();
        }
        return ready;
    }

    /** Since when the assist time counts on top of the account's used time as last loaded. */
    @Override
    public long getTimestamp() {
        return Math.max(assistStart, AccountManager.getInstance().lastSyncMillis);
    }

    /** The account has no assist time left: the assist stops. */
    @Override
    public void onConnected() {
        if (active) {
            setActive(false);
        }
    }

    /** Logged in: the time counts anew against the account loaded. */
    @Override
    public void notifyError() {
        assistStart = -1;
    }

    /** Logged out. */
    @Override
    public void reset() {
        assistStart = -1;
    }

    /** The detector runs in the input server: it is there while the client is connected. */
    public final boolean isConnected() {
        return InputClient.getInstance().isConnected();
    }

    /** The detection settings changed: the mini-info shows by the new ones. */
    public final void applySettings() {
        sendStatus();
    }

    /** Stores the weapon config and has the detector read it again. */
    public final void sendConfig(WeaponConfig config) {
        if (config != null) {
            weaponConfig = config;
            saveConfig();
        }
        InputClient.getInstance().reloadWeapon();
    }

    /** Turns detection on or off, and has the detector read the weapon data again. */
    public final void applyEnabled(boolean enabled) {
        this.enabled = enabled;
        InputClient.getInstance().reloadWeapon();
        sendStatus();
    }

    /**
     * The accessories (sight, butt, grip, muzzle; -1 none) whose intensity is edited, and the
     * stance (modeIndex: 0 stand, 1 squat, 2 prone) of the accessory intensities.
     */
    public static final class AccessoryIndices {
        public static int modeIndex;
        public int firstAccessory = -1, secondAccessory = -1, thirdAccessory = -1, fourthAccessory = -1;
    }

    /** The names of the game's accessories; entry 0 is none, entry i + 1 accessory i. */
    public static String[] sightNames = {""}, buttNames = {""}, gripNames = {""}, muzzleNames = {""};

    /** The game's weapon data as shipped, which resets go back to. */
    public WeaponConfig defaultConfig;
    /** The factors a weapon without its own takes. */
    public float defaultSquatFactor = 1f, defaultFactor = 1f, defaultSightOffRatio = 1f;

    /**
     * The weapon data as shipped (weapons/&lt;game&gt;/config.json of the weapon data) when it is
     * there, else the config as stored; and the accessories' names of the config.
     */
    public final void loadDefaults() {
        defaultConfig = null;
        File file = new File(getStoragePath(), "weapons/" + gameName + "/config.json");
        Gson gson = new Gson();
        try (java.io.Reader reader = new java.io.FileReader(file)) {
            defaultConfig = gson.fromJson(reader, WeaponConfig.class);
        } catch (java.io.IOException | RuntimeException e) {
            if (weaponConfig != null) {
                defaultConfig = gson.fromJson(gson.toJson(weaponConfig), WeaponConfig.class);
            }
        }
        if (defaultConfig != null && defaultConfig.sightOffRatio > 0) {
            defaultSightOffRatio = defaultConfig.sightOffRatio;
        }
        WeaponConfig config = weaponConfig;
        sightNames = names(config == null ? null : config.sights);
        buttNames = names(config == null ? null : config.butts);
        gripNames = names(config == null ? null : config.grips);
        muzzleNames = names(config == null ? null : config.muzzles);
    }

    private static String[] names(WeaponConfig.AccessoryInfo[] accessories) {
        int count = accessories == null ? 0 : accessories.length;
        String[] names = new String[count + 1];
        names[0] = "";
        for (int i = 0; i < count; i++) {
            names[i + 1] = accessories[i].name;
        }
        return names;
    }

    /**
     * The accessories the detector last found on the weapon (ACCESSORY_CHANGED), -1 each when it
     * found none on it.
     */
    public final AccessoryIndices getAccessoryIndices(int weaponId) {
        AccessoryIndices indices = new AccessoryIndices();
        if (accessoryData == null) {
            return indices;
        }
        for (String slot : accessoryData.split("\\|")) {
            String[] parts = slot.split(",");
            if (parts.length >= 6 && parts[5].trim().equals(String.valueOf(weaponId))) {
                indices.firstAccessory = Integer.parseInt(parts[0].trim());
                indices.secondAccessory = Integer.parseInt(parts[1].trim());
                indices.thirdAccessory = Integer.parseInt(parts[2].trim());
                indices.fourthAccessory = Integer.parseInt(parts[3].trim());
            }
        }
        return indices;
    }

    public final int getAssistIntensity(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        return info == null ? 0 : info.assistIntensity;
    }

    /**
     * The intensity of the weapon with these accessories (-1 each: the weapon's own): the
     * accessories' own when set, else the weapon's.
     */
    public final int getIntensity(int id, AccessoryIndices indices) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info == null) {
            return 0;
        }
        int[][][][][] table = info.accessoryIntensity;
        if (table != null && indices.firstAccessory >= 0 && indices.secondAccessory >= 0 && indices.thirdAccessory >= 0 && indices.fourthAccessory >= 0) {
            int value = table[AccessoryIndices.modeIndex][indices.firstAccessory][indices.secondAccessory][indices.thirdAccessory][indices.fourthAccessory];
            if (value >= 0) {
                return value;
            }
        }
        return info.assistIntensity;
    }

    /**
     * Sets the intensity of the weapon, or of the weapon with these accessories when all four are
     * given (the table is made, unset, for the config's sensitivities (stances) and accessories,
     * each length + 1 as My configs reads it). False when nothing changed.
     */
    public final boolean setIntensity(int id, AccessoryIndices indices, int intensity) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info == null) {
            return false;
        }
        if (indices.firstAccessory < 0 || indices.secondAccessory < 0 || indices.thirdAccessory < 0 || indices.fourthAccessory < 0) {
            if (info.assistIntensity == intensity) {
                return false;
            }
            info.assistIntensity = intensity;
            return true;
        }
        if (info.accessoryIntensity == null) {
            info.accessoryIntensity = new int[weaponConfig.sensitivities.length + 1][sightNames.length][buttNames.length][gripNames.length][muzzleNames.length];
            for (int[][][][] bySight : info.accessoryIntensity) {
                for (int[][][] byButt : bySight) {
                    for (int[][] byGrip : byButt) {
                        for (int[] byMuzzle : byGrip) {
                            java.util.Arrays.fill(byMuzzle, -1);
                        }
                    }
                }
            }
        }
        int[] row = info.accessoryIntensity[AccessoryIndices.modeIndex][indices.firstAccessory][indices.secondAccessory][indices.thirdAccessory];
        if (row[indices.fourthAccessory] == intensity) {
            return false;
        }
        row[indices.fourthAccessory] = intensity;
        return true;
    }

    private static float factor(float own, float[][][][] table, int a, int b, int c, int d, float byDefault) {
        if (table != null && a >= 0 && b >= 0 && c >= 0 && d >= 0 && table[a][b][c][d] >= 0) {
            return table[a][b][c][d];
        }
        return own > 0 ? own : byDefault;
    }

    /** The squat factor of the weapon (with these accessories, -1 each: the weapon's own). */
    public final float getSquatFactor(int id, int a, int b, int c, int d) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        return info == null ? defaultSquatFactor : factor(info.squatFactor, info.squatFactors, a, b, c, d, defaultSquatFactor);
    }

    /** The prone factor of the weapon (with these accessories, -1 each: the weapon's own). */
    public final float getWeaponFactor(int id, int a, int b, int c, int d) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        return info == null ? defaultFactor : factor(info.voldemortFactor, info.voldemortFactors, a, b, c, d, defaultFactor);
    }

    /** Sets the weapon's own squat factor; false when nothing changed. */
    public final boolean setSquatFactor(int id, float factor, int a, int b, int c, int d) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info == null || info.squatFactor == factor) {
            return false;
        }
        info.squatFactor = factor;
        return true;
    }

    /** Sets the weapon's own prone factor; false when nothing changed. */
    public final boolean setVoldemortFactor(int id, float factor, int a, int b, int c, int d) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info == null || info.voldemortFactor == factor) {
            return false;
        }
        info.voldemortFactor = factor;
        return true;
    }

    public final float getSightOffRatio() {
        return weaponConfig != null && weaponConfig.sightOffRatio > 0 ? weaponConfig.sightOffRatio : defaultSightOffRatio;
    }

    /** Stores the changed weapon data and has the detector use it. */
    public final void scheduleSave() {
        sendConfig(weaponConfig);
    }

    public final void applyConfig() {
        sendConfig(weaponConfig);
    }

    /** Puts the chosen parts of every weapon back to the weapon data as shipped, and stores them. */
    public final void resetWeapons(boolean intensity, boolean adjustment, boolean figure) {
        if (defaultConfig == null || weaponConfig == null) {
            return;
        }
        Gson gson = new Gson();
        WeaponConfig.WeaponInfo[] defaults = gson.fromJson(gson.toJson(defaultConfig.weapons), WeaponConfig.WeaponInfo[].class);
        applyIntensityData(defaults, null, intensity, adjustment, figure, 1f, false, null, 0);
        if (figure) {
            weaponConfig.sightOffRatio = defaultConfig.sightOffRatio;
        }
        sendConfig(weaponConfig);
    }

    /** The intensity presets of each game, as kept in intensity/&lt;game&gt; (encrypted JSON). */
    public final HashMap<String, ArrayList<Intensity>> intensities = new HashMap<>();
    /** When each game's presets were last fetched from the service (ms); 0 asks for a fetch. */
    public final HashMap<String, Long> modifiedTimes = new HashMap<>();
    /** Fetched presets older than this are fetched again when the list opens. */
    public static final long FETCH_INTERVAL = 24 * 60 * 60 * 1000L;

    /** The game's presets in IntensityComparator's order (favourites, then those kept here). */
    public final Intensity[] getIntensities(String game) {
        Intensity[] sorted = loadIntensities(game).toArray(new Intensity[0]);
        java.util.Arrays.sort(sorted, new IntensityComparator(java.text.Collator.getInstance()));
        return sorted;
    }

    private ArrayList<Intensity> loadIntensities(String game) {
        ArrayList<Intensity> list = intensities.get(game);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        File file = FileStorage.getInstance().intensityFile(game);
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            Intensity[] stored = new Gson().fromJson(QrCodeDecoder.getKeyInstance().decrypt(new String(data, 0, Math.max(read, 0), "UTF-8")), Intensity[].class);
            if (stored != null) {
                list.addAll(java.util.Arrays.asList(stored));
            }
        } catch (java.io.IOException | RuntimeException e) {
            // none kept yet
        }
        intensities.put(game, list);
        return list;
    }

    private void saveIntensities(String game) {
        File file = FileStorage.getInstance().intensityFile(game);
        file.getParentFile().mkdirs();
        String json = new Gson().toJson(loadIntensities(game).toArray(new Intensity[0]));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(QrCodeDecoder.getKeyInstance().encrypt(json).getBytes("UTF-8"));
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    public final void setFavorite(Intensity intensity, boolean favorite) {
        intensity.favorite = favorite;
        saveIntensities(intensity.packageName);
    }

    /** Removes a preset of the game; false when the game has no such preset. */
    public final boolean removeIntensity(String game, Intensity intensity) {
        if (!loadIntensities(game).remove(intensity)) {
            return false;
        }
        saveIntensities(game);
        return true;
    }

    /** The game's fetched presets are older than a day, or were never fetched. */
    public final boolean isFavoriteStale(String game) {
        Long time = modifiedTimes.get(game);
        return time == null || System.currentTimeMillis() - time > FETCH_INTERVAL;
    }

    /**
     * Exports the chosen parts of the game's weapons (all when ids is null) as a preset named
     * name: kept here, or uploaded to the service, to the game's list or, shared, to be fetched by
     * its share code (one-time: the service hands it out once); the callback hears the code. A locked preset applies
     * only on the device of boundAddress, until expiry (s, 0 none). False when it couldn't start.
     */
    public final boolean exportIntensity(Context ctx, String game, String name, String author, String description,
                                         String boundAddress, long expiry, boolean upload, boolean share, boolean oneTime,
                                         boolean locked, boolean intensity, boolean adjustment, boolean figure,
                                         List<Integer> ids, final ResultCallback callback) {
        if (weaponConfig == null || TextUtils.isEmpty(name)) {
            return false;
        }
        Gson gson = new Gson();
        Intensity preset = new Intensity();
        preset.packageName = game;
        preset.name = name;
        preset.author = author;
        preset.description = description;
        preset.boundAddress = locked ? boundAddress : "";
        preset.locked = locked ? 1 : 0;
        preset.expiry = expiry;
        preset.time = System.currentTimeMillis() / 1000;
        ArrayList<WeaponConfig.WeaponInfo> data = new ArrayList<>();
        for (WeaponConfig.WeaponInfo weapon : getAvailableWeapons()) {
            if (ids != null && !ids.contains(weapon.id)) {
                continue;
            }
            WeaponConfig.WeaponInfo part = new WeaponConfig.WeaponInfo();
            part.id = weapon.id;
            part.name = weapon.name;
            part.ignoreIntensity = !intensity;
            part.ignoreAdjustment = !adjustment;
            part.ignoreFigure = !figure;
            if (intensity) {
                part.assistIntensity = weapon.assistIntensity;
                part.assistIntensityLeft = weapon.assistIntensityLeft;
                part.assistIntensityRight = weapon.assistIntensityRight;
                part.accessoryIntensity = weapon.accessoryIntensity;
                part.intensity = gson.toJson(weapon.accessoryIntensity);
            }
            if (adjustment) {
                part.assistAdjustment = weapon.assistAdjustment;
                part.horizontalAssistAdjustment = weapon.horizontalAssistAdjustment;
                part.adjustment = gson.toJson(weapon.assistAdjustment);
                part.horizontalAdjustment = gson.toJson(weapon.horizontalAssistAdjustment);
            }
            if (figure) {
                part.squatFactor = weapon.squatFactor;
                part.voldemortFactor = weapon.voldemortFactor;
                part.squatFactors = weapon.squatFactors;
                part.voldemortFactors = weapon.voldemortFactors;
            }
            data.add(part);
        }
        preset.data = data.toArray(new WeaponConfig.WeaponInfo[0]);
        if (!upload) {
            loadIntensities(game).add(preset);
            saveIntensities(game);
            if (callback != null) {
                callback.onResult(null, true);
            }
            return true;
        }
        final String url = ServerUrls.intensityUrl(game, share, null, oneTime, false);
        final String body = gson.toJson(preset);
        new android.os.AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... none) {
                return HttpHelper.post(url, "Cookie: PHPSESSID=" + AccountManager.getInstance().sessionId, body);
            }

            @Override
            protected void onPostExecute(String reply) {
                if (callback != null) {
                    boolean ok = reply != null && reply.startsWith("OK");
                    callback.onResult(ok && reply.startsWith("OK|") ? reply.substring(3) : reply, ok);
                }
            }
        }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * Fetches the game's shared presets from the service: they take the place of those fetched
     * before (a favourite stays one); the callback hears whether the fetch worked.
     */
    public final void startDownload(final String game, final ResultCallback callback) {
        final String url = ServerUrls.intensityUrl(game, false, null, false, false);
        new android.os.AsyncTask<Void, Void, Intensity[]>() {
            @Override
            protected Intensity[] doInBackground(Void... none) {
                try {
                    return new Gson().fromJson(HttpHelper.get(url, null), Intensity[].class);
                } catch (RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Intensity[] fetched) {
                if (fetched != null) {
                    ArrayList<Intensity> list = loadIntensities(game);
                    java.util.HashSet<String> favorites = new java.util.HashSet<>();
                    for (java.util.Iterator<Intensity> it = list.iterator(); it.hasNext(); ) {
                        Intensity old = it.next();
                        if (old.downloaded) {
                            if (old.favorite) {
                                favorites.add(old.key);
                            }
                            it.remove();
                        }
                    }
                    for (Intensity preset : fetched) {
                        preset.downloaded = true;
                        preset.favorite = favorites.contains(preset.key);
                        list.add(preset);
                    }
                    saveIntensities(game);
                    modifiedTimes.put(game, System.currentTimeMillis());
                }
                if (callback != null) {
                    callback.onResult(null, fetched != null);
                }
            }
        }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The hours left until the weapon config's lock expires (0 when it has). */
    public final long getRemainingHours() {
        long seconds = weaponConfig == null ? 0 : weaponConfig.expiry - AccountManager.getInstance().getServerTimeSec();
        return Math.max(0, (seconds + 3599) / 3600);
    }

    /**
     * A locked config past its expiry is unlocked with the intensities of the weapon data as
     * shipped, and stored.
     */
    public final void checkLockExpiry() {
        if (weaponConfig != null && weaponConfig.locked && weaponConfig.expiry > 0
                && weaponConfig.expiry <= AccountManager.getInstance().getServerTimeSec()) {
            weaponConfig.locked = false;
            weaponConfig.boundAddress = null;
            weaponConfig.expiry = 0;
            resetWeapons(true, true, true);
        }
    }

    /** The intensities changed: the detector takes them, and the mini-info shows them. */
    public final void applyAccessory() {
        sendConfig(weaponConfig);
        sendStatus();
    }

    /** The weapon's name, "" for a weapon the config doesn't hold. */
    public final String getWeaponName(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        return info == null || info.name == null ? "" : info.name;
    }

    /** The detector reads its weapon and sight images again (after a calibration changed them). */
    public final void refreshDetect(boolean force) {
        InputClient.getInstance().reloadWeapon();
    }

    /**
     * ACCESSORY_CHANGED: where the detector looks for the accessories of the two weapon slots,
     * "sight,butt,grip,muzzle,-,magazine|...|stance" as flattened Rects.
     */
    public static final String EXTRA_ACCESSORY_REGION = "com.ixvivel.input.api.extra.ACCESSORY_REGION";
    public String accessoryRegion = "";
    /** A calibration left: detection is held until it is enabled again. */
    public final void setSuspended(boolean suspended) {
        pauseDetect(suspended);
    }

    /** The bag layouts of the phone profile, moved onto this screen. */
    public final void initBagInfos() {
        bagInfos = weaponConfig == null ? null : weaponConfig.bags;
        if (bagInfos != null) {
            for (WeaponConfig.BagInfo bag : bagInfos) {
                bag.adjust(InputClient.getInstance().getRotatedWidth());
            }
        }
    }

    /**
     * Whether a macro step can touch a detected target (probe, fire, bag, sight...) in the config:
     * only when the weapon data holds a phone profile for this screen, which places those targets.
     */
    public final boolean hasDetectTarget(int configIndex) {
        return hasPhoneInfo();
    }

    /** When each game's presets were last fetched, as the share results reset it (0 asks for a fetch). */
    public final HashMap<String, Long> mapB = modifiedTimes;

    /**
     * Takes a preset the PC exported (its JSON): kept here, or uploaded to the service, shared
     * (its share code goes to the callback) or to the game's list; without figure its stance
     * factors are left out. False when the data holds no named preset.
     */
    public final boolean importIntensity(String game, String data, boolean upload, boolean share, boolean figure,
                                         boolean oneTime, final ResultCallback callback) {
        Intensity preset;
        try {
            preset = new Gson().fromJson(data, Intensity.class);
        } catch (RuntimeException e) {
            return false;
        }
        if (preset == null || TextUtils.isEmpty(preset.name)) {
            return false;
        }
        preset.packageName = game;
        preset.time = System.currentTimeMillis() / 1000;
        for (WeaponConfig.WeaponInfo weapon : preset.data == null ? new WeaponConfig.WeaponInfo[0] : preset.data) {
            weapon.ignoreFigure |= !figure;
        }
        if (!upload) {
            loadIntensities(game).add(preset);
            saveIntensities(game);
            callback.onResult(null, true);
            return true;
        }
        final String url = ServerUrls.intensityUrl(game, share, null, oneTime, false);
        final String body = new Gson().toJson(preset);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... none) {
                return HttpHelper.post(url, "Cookie: PHPSESSID=" + AccountManager.getInstance().sessionId, body);
            }

            @Override
            protected void onPostExecute(String reply) {
                boolean ok = reply != null && reply.startsWith("OK");
                callback.onResult(ok && reply.startsWith("OK|") ? reply.substring(3) : reply, ok);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    // ---- the identify-slots guide and the sight chooser

    /** The weapon the detector last reported since the scan began (-1 none, -3 empty) and the watched region it was found in. */
    public int activatedWeapon = -1;
    public Rect bounds;
    /** The stance the detector last reported: 0 stand, 1 squat, 2 prone. */
    public int assistIntensities;
    /** The keys of the two weapon slots on the phone profile in use; empty until the detector found them. */
    public final Rect[] throttleRects = new Rect[]{new Rect(), new Rect()};

    /** index 0 is the first weapon slot's key, 1 the second's. */
    public final Rect getThrottleRect(int phoneId, float scale, int index) {
        return scaled(throttleRects[index], scale);
    }

    /** The sight key. */
    public final Rect getFallbackRect(int phoneId, float scale) {
        return scaled(sightRect, scale);
    }

    /** The sight (magnification) chosen for each weapon with the sight chooser. */
    public final HashMap<Integer, Integer> shotTypes = new HashMap<>();

    /** The sight chosen for the weapon goes to the detector, which aims by it. */
    public final void setShotType(int id, int sight) {
        shotTypes.put(id, sight);
        InputClient.getInstance().setShotType(id, sight);
    }

    /** The sight chosen for the weapon, -1 while none is. */
    public final int getValidAssistGet(int id) {
        Integer sight = shotTypes.get(id);
        return sight != null ? sight : -1;
    }

    /** The highest magnification among the weapon's sights, 0 without one. */
    public final int getPinchIntensity(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        int highest = 0;
        if (info != null && info.sight != null) {
            for (int sight : info.sight) {
                highest = Math.max(highest, sight);
            }
        }
        return highest;
    }

    /** The top of the sight chooser's cycle for a magnification: 8 (8, 6, 4) from 8 up, else 6 (6, 4, 3). */
    public static int toResolutionCode(int magnification) {
        return magnification >= 8 ? 8 : 6;
    }
}
