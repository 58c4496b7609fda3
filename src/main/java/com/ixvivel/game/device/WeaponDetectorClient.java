package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixvivel.game.AccountListener;
import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import com.ixvivel.input.api.WeaponConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
    /** SIGHT_STATUS_CHANGED: 1 on, 0 off, -1 unknown. */
    public static final String EXTRA_SIGHT_STATUS = "com.ixvivel.input.api.extra.SIGHT_STATUS";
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
    public String accessoryData;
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
                    break;
                }
                case "GAME_STATUS_CHANGED":
                    gameStatus = intent.getIntExtra(EXTRA_GAME_STATUS, -1);
                    break;
                case "SIGHT_STATUS_CHANGED":
                    sightState = intent.getIntExtra(EXTRA_SIGHT_STATUS, -1);
                    break;
                case "SIGHT_SWITCHER_CHANGED":
                    sightSwitcher = intent.getIntExtra(EXTRA_SIGHT_SWITCHER, -1);
                    break;
                case "FIGURE_STATUS_CHANGED":
                    figureState = intent.getIntExtra(EXTRA_FIGURE_STATUS, 0);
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
     * Loads the weapon config of the game (kept encrypted in the game table) and its phone
     * profile: the one stored for the game, else the first that fits the screen. Both flags are
     * false at every call.
     */
    public final void loadWeaponConfig(String game, boolean force, boolean quiet) {
        gameName = game;
        DbManager db = DbManager.getInstance();
        String json = db.getWeaponConfig(game);
        weaponConfig = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, WeaponConfig.class);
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
     * The driving points of the game's phone profile moved onto this screen, for the device's keys
     * that drive (DeviceConfig.KeyConfig.drive); null without a profile.
     */
    public final WeaponConfig.DriverInfo bindDriveKeys(Context ctx, int handle) {
        if (weaponConfig == null || weaponConfig.drivers == null) {
            return null;
        }
        for (WeaponConfig.DriverInfo driver : weaponConfig.drivers) {
            if (driver.id == phoneInfoId) {
                driver.adjust(InputClient.getInstance().getRotatedWidth());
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
}
