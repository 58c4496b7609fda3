package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.ixvivel.input.api.WeaponConfig;

import java.io.File;
import java.util.ArrayList;

import app.core.VibrationHelper;

/**
 * The app's side of weapon detection: keeps the detector's state that the input server reports
 * through its broadcasts, and answers the overlays' questions about the weapons of the game's
 * weapon config.
 */
public final class WeaponDetectorClient {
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
                    break;
            }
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
}
