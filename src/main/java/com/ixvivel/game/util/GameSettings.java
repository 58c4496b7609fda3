/*
 * Answers settings queries for the rest of the program by combining stored values with live state
 * from the input client, device, account and weapon detector singletons. Instance methods read
 * app-wide keys through the preferences field. Nothing here assigns that field, so a caller must
 * set it on the getInstance singleton before any instance getter runs. Static methods handle
 * per-game values: a getter checks its DbManager map, and on a miss it queries the game row, keeps
 * that column or a fixed default, releases the database and caches the result. A setter updates
 * the row, releases, then overwrites the map entry. Some per-game methods take the game name as an
 * argument, while others always act on GameConfig's current name.
 */
package com.ixvivel.game.util;

import com.google.gson.Gson;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.floatview.GameConfig;

import java.util.ArrayList;

import app.minenex.DbManager;
import debug.Log2;
import prefs.PrefsHelper;

/**
 * Two stores sit behind this class. App-wide settings live in SharedPreferences. Per-game settings
 * live in the game table of DbManager, each column fronted by a DbManager cache that getters
 * fill on first read and setters overwrite after writing the row.
 */
public final class GameSettings {
  /**
   * Created lazily by getInstance and null until that first call; being public, it can also be
   * read or replaced directly.
   */
  public static GameSettings instance;

  public Context context;
  /**
   * Backing store for every instance getter and setter. getInstance does not set it, so on a fresh
   * instance the first preference call throws NullPointerException until a caller assigns this
   * field.
   */
  public SharedPreferences preferences;
  /**
   * Raw list whose elements are cast to OnSharedPreferenceChangeListener during dispatch, so any
   * other kind of object added here fails with ClassCastException when a change is forwarded.
   */
  public final ArrayList listeners = new ArrayList<>();
  // Forwards every preference change to the registered listeners.
  public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
      new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences pref, String key) {
          // Walks the live list with an ArrayList iterator, so a listener that adds or removes
          // entries inside its callback triggers ConcurrentModificationException. Listeners are
          // called in insertion order, each with the same preferences and key.
          for (SharedPreferences.OnSharedPreferenceChangeListener listener
              : (ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>) listeners) {
            listener.onSharedPreferenceChanged(pref, key);
          }
        }
      };

  /**
   * Picks a device config name, preferring the stored default but steering away from configs that
   * need activation while activate mode is off. Example with configs [A needs activation, B works
   * without] and activate mode off: no stored name gives B, stored "A" gives B, and a stored "X"
   * that getConfig cannot find is returned unchanged.
   */
  public final String getDeviceName() {
    InputClient client = InputClient.getInstance();
    Device device = Device.getInstance();
    Device.DeviceConfig[] configs = device.configs;
    // This is the fallback when activate mode is on or when no config works without activation;
    // reading index 0 requires a non-empty configs array.
    Device.DeviceConfig config = configs[0];
    if (!client.isActivateMode()) {
      for (Device.DeviceConfig c : configs) {
        if (c.isWithoutActivateSupported()) {
          config = c;
          break;
        }
      }
    }
    // A stored name beats the computed fallback here, though the check below may still replace it.
    String name = preferences.getString("device_name_default", config.getName());
    if (!client.isActivateMode()) {
      Device.DeviceConfig c2 = device.getConfig(name);
      // Only a name that resolves to a config needing activation is swapped. If no config supports
      // running without activation, the loop ends and the stored name is returned anyway.
      if (c2 != null && !c2.isWithoutActivateSupported()) {
        int i = 0;
        int len = configs.length;
        while (i < len) {
          Device.DeviceConfig c = configs[i++];
          if (c.isWithoutActivateSupported()) {
            return c.getName();
          }
        }
      }
    }
    return name;
  }

  public final String getQuickKeyName(int role) {
    String quickKeyName = preferences.getString("quick_key_name", "NONE");
    Device device = Device.getInstance();
    Device.DeviceConfig config = device.getConfig(device.getConfigName(role));
    // Because && binds tighter than ||, the stored key name is kept when the role's config is
    // unknown, or when the key is not simulated and the config supports JOYSTICK. Otherwise the
    // result collapses to "NONE". Example: config found with the key simulated gives "NONE";
    // config null gives the stored name.
    if (config == null || !config.isSimulated(quickKeyName) && config.isKeySupported("JOYSTICK")) {
      return quickKeyName;
    }
    return "NONE";
  }

  public static GameSettings getInstance() {
    if (instance == null) {
      instance = new GameSettings();
    }
    return instance;
  }

  public final boolean isPowerSavingMode() {
    return preferences.getBoolean("power_saving_mode", false);
  }

  public final boolean isSimpleMappingKey() {
    return preferences.getBoolean("simple_mapping_key", true);
  }

  public final boolean isForceSwapXy() {
    return preferences.getBoolean("force_swap_xy", false);
  }

  public final boolean isCoolerStatusOn() {
    return preferences.getBoolean("cooler_status", true);
  }

  public final boolean isShowSimulator() {
    // The default follows the input client's live state: the simulator is shown only when
    // blockUntrustedTouches is 0. Once the key has been written, the stored value wins regardless.
    return preferences.getBoolean("show_simulator", InputClient.getInstance().blockUntrustedTouches == 0);
  }

  public final float getSimulatorAlpha() {
    return preferences.getFloat("simulator_alpha", 100.0f);
  }

  public final int getSimulatorSize() {
    return preferences.getInt("simulator_size", 72);
  }

  public final int getCoolerFanSpeed() {
    // Folds the stored speed into two steps: 0 gives 0, 1 gives 1, 2 gives 0 and 3 gives 1. Java's
    // remainder keeps the dividend's sign, so a stored -1 comes back as -1.
    return preferences.getInt("cooler_fan_speed", 0) % 2;
  }

  public final int getCoolerUserColor() {
    // Color.rgb packs an opaque ARGB int, so the default colour always has full alpha.
    return preferences.getInt("cooler_user_color", Color.rgb(0x40, 0x80, 0xfe));
  }

  public final int getCoolerLightMode() {
    int mode = preferences.getInt("cooler_light_mode", 2);
    // Mode 4 is honoured only in activate mode; otherwise it drops to 2, the same as the default.
    // Example: a stored 4 with activate mode off gives 2, while a stored 3 gives 3 either way.
    if (InputClient.getInstance().isActivateMode() || mode != 4) {
      return mode;
    } else {
      return 2;
    }
  }

  public final boolean isAllowUpgrade() {
    return preferences.getBoolean("allow_upgrade", true);
  }

  public final boolean isAllowBond() {
    return preferences.getBoolean("allow_bond", false);
  }

  public final boolean isMouseKeepScreenOn() {
    return preferences.getBoolean("mouse_keep_screen_on", false);
  }

  public final int getChannel() {
    int channel = preferences.getInt("channel", 1);
    if (channel == 1) {
      return channel;
    }
    AccountManager accountManager = AccountManager.getInstance();
    // A non-default channel survives only when it matches the logged-in account's channel. When
    // logged out the comparison is against 1, which cannot match because channel is already known
    // not to be 1. Example: stored 3 with account channel 3 gives 3; account channel 5, or logged
    // out, gives 1.
    if (channel == (accountManager.isLoggedIn() ? accountManager.channel : 1)) {
      return channel;
    }
    return 1;
  }

  public final void setSimulatorSize(int size) {
    // Writes through a helper to the key that getSimulatorSize reads, where the default is 72.
    Log2.putInt(preferences, "simulator_size", size);
  }

  public final void addStartupUserGuide(int flag) {
    // Read-modify-write of a bit mask: the flag's bits are ORed into the stored value, so
    // repeating a flag changes nothing. Example: stored 5 (0b101) plus flag 2 gives 7 (0b111).
    // apply() updates the in-memory preferences at once and writes to disk later.
    preferences.edit().putInt("startup_user_guide", preferences.getInt("startup_user_guide", 0) | flag).apply();
  }

  public final void setDeviceNameDefault(String name) {
    // Same key that getDeviceName reads. A name that getConfig cannot resolve passes through
    // getDeviceName unchanged.
    preferences.edit().putString("device_name_default", name).apply();
  }

  public final boolean isUserGuideNotShown(int flag) {
    // True only when every bit of flag is still clear. With a multi-bit flag such as 6 and a
    // stored 2, the result is false because one bit overlaps.
    return (preferences.getInt("startup_user_guide", 0) & flag) == 0;
  }

  public final void setShouldRemoveBond(String deviceId, boolean flag) {
    // The key is built per device: device id "d1" gives "d1_should_remove_bond".
    preferences.edit().putBoolean(deviceId + "_should_remove_bond", flag).apply();
  }

  public final void setDeviceConnectionDefault(int value) {
    Log2.putInt(preferences, "device_connection_default", value);
  }

  public final void setWithoutActivateMode(boolean available) {
    PrefsHelper.putBoolean(preferences, "without_activate_mode", available);
  }

  /**
   * A per-game list is kept as JSON text under a key suffixed with the game name; an absent or
   * empty string falls back to a nine-entry default. Nothing is cached, so every call parses the
   * stored text again.
   */
  public final int[] getMouseUserSensitivity(String gameName) {
    Class<int[]> type = int[].class;
    String value = preferences.getString("mouse_user_sensitivity_" + gameName, "");
    if (TextUtils.isEmpty(value)) {
      return AppHelpers.fromJson(type, "[100,50,50,50,50,50,50,50,50]");
    } else {
      return AppHelpers.fromJson(type, value);
    }
  }

  /**
   * Same key scheme and fallback rule as getMouseUserSensitivity, here with an all-zero nine-entry
   * default.
   */
  public final int[] getMouseUserKeyType(String gameName) {
    Class<int[]> type = int[].class;
    String value = preferences.getString("mouse_user_key_type_" + gameName, "");
    if (TextUtils.isEmpty(value)) {
      return AppHelpers.fromJson(type, "[0,0,0,0,0,0,0,0,0]");
    } else {
      return AppHelpers.fromJson(type, value);
    }
  }

  /**
   * Same scheme again, with a nine-entry default whose last three entries are zero.
   */
  public final int[] getMouseUserKey(String gameName) {
    Class<int[]> type = int[].class;
    String value = preferences.getString("mouse_user_key_" + gameName, "");
    if (TextUtils.isEmpty(value)) {
      return AppHelpers.fromJson(type, "[32,67,90,49,50,51,0,0,0]");
    } else {
      return AppHelpers.fromJson(type, value);
    }
  }

  public static boolean isFlagSet(int flag, String gameName) {
    // Reads the per-game bit mask through DbManager; any overlap between the mask and flag counts
    // as set.
    boolean isSet = (DbManager.getInstance().getMiniInfo(gameName) & flag) != 0;
    // Only a flag equal to exactly 1 is gated by cpuTempSupported; a combined flag such as 3 that
    // includes bit 1 skips the gate. Example with temperature unsupported and info 1: flag 1 gives
    // false, flag 3 gives true.
    return (flag != 1 || InputClient.getInstance().cpuTempSupported) && isSet;
  }

  public static void setFlag(int flag, String gameName, boolean value) {
    DbManager gameDatabase = DbManager.getInstance();
    int info = gameDatabase.getMiniInfo(gameName);
    if (value) {
      // Sets or clears only the bits in flag and keeps the rest. Example: info 6 (0b110) with flag
      // 2 cleared gives 4 (0b100), and with flag 1 set gives 7. The read and the write are
      // separate DbManager calls.
      info = flag | info;
    } else {
      info = ~flag & info;
    }
    gameDatabase.setMiniInfo(info, gameName);
  }

  /**
   * Starts as enabled and consults the stored column only when the weapon detector has phone info,
   * a weapon config with more than one sight, and at least one bag info. If any of these is
   * missing, the stored value is ignored and true is returned.
   */
  public static boolean isSimpleAccessoryModeEnabled(String gameName) {
    WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
    boolean enabled = true;
    boolean canSimpleAccessory = weaponDetectorClient.hasPhoneInfo() && weaponDetectorClient.weaponConfig != null && weaponDetectorClient.weaponConfig.sights.length > 1;
    if (!canSimpleAccessory) {
      return enabled;
    }

    WeaponDetectorClient weaponDetectorClient1 = WeaponDetectorClient.getInstance();
    boolean canSetBagRegion = weaponDetectorClient1.hasPhoneInfo() && weaponDetectorClient1.bagInfos != null && weaponDetectorClient1.bagInfos.length > 0;
    if (canSetBagRegion) {
      DbManager gameDatabase = DbManager.getInstance();
      Integer cached = (Integer) gameDatabase.simpleAccessoryModeCache.get(gameName);
      int value;
      if (cached != null) {
        value = cached;
      } else {
        Cursor cursor = gameDatabase.openReadDatabase()
            .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
        // A game with no row yields 0 here, so an unknown game reports false once both detector
        // conditions hold.
        value = 0;
        if (cursor != null) {
          // When several rows match, the last one wins; when none match, the default above stays.
          // getColumnIndex returns -1 for a column the table lacks, which makes getInt throw, so
          // the column must exist.
          while (cursor.moveToNext()) {
            value = cursor.getInt(cursor.getColumnIndex("simpleAccessoryMode"));
          }
          cursor.close();
        }
        // The cursor is closed before release(), which pairs with openReadDatabase above.
        gameDatabase.release();
        // The default is cached too, so a game without a row is not queried again until a setter
        // overwrites the entry.
        gameDatabase.simpleAccessoryModeCache.put(gameName, value);
      }
      if (value == 0) {
        enabled = false;
      }
    }
    return enabled;
  }

  public static boolean isShowWeaponShape(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.showWeaponShape.get(gameName);
    int showWeaponShape;
    if (cached != null) {
      showWeaponShape = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      // -1 marks a game without a row. It is cached as -1, so the hardware fallback below runs on
      // every call until the map entry is replaced.
      showWeaponShape = -1;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          showWeaponShape = cursor.getInt(cursor.getColumnIndex("showWeaponShape"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.showWeaponShape.put(gameName, showWeaponShape);
    }
    boolean show = false;
    // A negative stored value means the phone decides: the shape shows only when a bitmap loads
    // for the current phone info id. That result is not cached, so the load repeats on each call.
    // Example: stored -1 with a bitmap found gives true, stored 0 gives false, and stored 2 gives
    // true.
    if (showWeaponShape < 0) {
      WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
      showWeaponShape = weaponDetectorClient.loadPhoneBitmap(weaponDetectorClient.getPhoneInfoId()) == null ? 0 : 1;
    }

    if (showWeaponShape != 0) {
      show = true;
    }
    return show;
  }

  public static void setSimulatorQuickPause(String gameName, boolean open) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("simulatorQuickPause", Integer.valueOf(open ? 1 : 0));
    // update() never inserts, so for a game without a row it changes nothing, yet the map below
    // still receives the value. The same holds for every setter in this class.
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.simulatorQuickPauses.put(gameName, open ? 1 : 0);
  }

  public static boolean isSightAvailable(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    // The value comes from DbManager, which the setter above keeps in step through
    // simulatorQuickPauses.
    int simulatorQuickPause = gameDatabase.getSimulatorQuickPause(gameName);
    boolean available = true;
    // A negative value counts as available; among the rest, only 1 does. Example: -1 or 1 gives
    // true, while 0 or 2 gives false. The second call reads the value again instead of reusing the
    // first.
    if (simulatorQuickPause < 0) {
      return true;
    }
    if (gameDatabase.getSimulatorQuickPause(gameName) != 1) {
      available = false;
    }
    return available;
  }

  /**
   * Per-game quick-pause y position, 0 for a game with no row.
   */
  public static int getSimulatorQuickPauseY(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.simulatorQuickPauseYCache.get(gameName);
    int y;
    if (cached != null) {
      y = cached;
    } else {
      SQLiteDatabase db = gameDatabase.openReadDatabase();
      String[] args = new String[1];
      y = 0;
      args[0] = gameName;
      Cursor cursor = db.query("game", null, "gameName = ?", args, null, null, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          y = cursor.getInt(cursor.getColumnIndex("simulatorQuickPauseY"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.simulatorQuickPauseYCache.put(gameName, y);
    }
    return y;
  }

  /**
   * Counterpart of getSimulatorQuickPauseY with its own cache map; both default to 0.
   */
  public static int getSimulatorQuickPauseX(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.simulatorQuickPauseXCache.get(gameName);
    int x;
    if (cached != null) {
      x = cached;
    } else {
      SQLiteDatabase db = gameDatabase.openReadDatabase();
      String[] args = new String[1];
      x = 0;
      args[0] = gameName;
      Cursor cursor = db.query("game", null, "gameName = ?", args, null, null, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          x = cursor.getInt(cursor.getColumnIndex("simulatorQuickPauseX"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.simulatorQuickPauseXCache.put(gameName, x);
    }
    return x;
  }

  /**
   * Takes no game argument and uses GameConfig's current name, so the answer follows whichever
   * game is current. That name must be set before the call, since it serves as both the cache key
   * and the query argument.
   */
  public static boolean isBagMode() {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    Integer cached = (Integer) gameDatabase.bagModeCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("bagMode"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.bagModeCache.put(gameName, value);
    }
    return value != 0;
  }

  /**
   * Follows the same current-game rule as isBagMode and pairs with setFigureMode, which writes the
   * same column and map.
   */
  public static boolean isFigureMode() {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    Integer cached = (Integer) gameDatabase.figureModeCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("figureMode"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.figureModeCache.put(gameName, value);
    }
    return value != 0;
  }

  /**
   * Targets whatever game is current at the time of the call, so calling it after a game switch
   * changes the new game's row.
   */
  public static void setFigureMode(boolean figure) {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("figureMode", Integer.valueOf(figure ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.figureModeCache.put(gameName, figure ? 1 : 0);
  }

  public static boolean isShowCrosshairs(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    // The map used is profileCache rather than one named for this column, so any other writer to
    // profileCache under the same game name changes what this returns.
    Integer cached = (Integer) gameDatabase.profileCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("showCrosshairs"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.profileCache.put(gameName, value);
    }
    return value != 0;
  }

  /**
   * Defaults to 0 for a game with no row; it keeps its own map, separate from getCrosshairsY.
   */
  public static int getCrosshairsX(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.crosshairsX.get(gameName);
    int x;
    if (cached != null) {
      x = cached;
    } else {
      SQLiteDatabase db = gameDatabase.openReadDatabase();
      String[] args = new String[1];
      x = 0;
      args[0] = gameName;
      Cursor cursor = db.query("game", null, "gameName = ?", args, null, null, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          x = cursor.getInt(cursor.getColumnIndex("crosshairsX"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.crosshairsX.put(gameName, x);
    }
    return x;
  }

  public static int getCrosshairsY(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.crosshairsY.get(gameName);
    int y;
    if (cached != null) {
      y = cached;
    } else {
      SQLiteDatabase db = gameDatabase.openReadDatabase();
      String[] args = new String[1];
      y = 0;
      args[0] = gameName;
      Cursor cursor = db.query("game", null, "gameName = ?", args, null, null, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          y = cursor.getInt(cursor.getColumnIndex("crosshairsY"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.crosshairsY.put(gameName, y);
    }
    return y;
  }

  /**
   * Any non-zero stored value means markers are shown; no row means hidden.
   */
  public static boolean isShowMarkers(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.showMarkers.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("showMarkers"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.showMarkers.put(gameName, value);
    }
    return value != 0;
  }

  public static boolean isBagRegionMode2(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.bagRegionMode2Cache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("bagRegionMode2"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.bagRegionMode2Cache.put(gameName, value);
    }
    // Unlike most flags here, only exactly 1 counts as on, so a stored 2 returns false. The setter
    // below writes only 0 or 1, so the difference shows only for values written by other code.
    return value == 1;
  }

  public static void setBagRegionMode2(String gameName, boolean mode) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("bagRegionMode2", Integer.valueOf(mode ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    // Writes the same column and map that isBagRegionMode2 reads.
    gameDatabase.bagRegionMode2Cache.put(gameName, mode ? 1 : 0);
  }

  /**
   * The show parameter is stored as 1 or 0 in separateIntensity, the column read by
   * isSeparateIntensity.
   */
  public static void setSeparateIntensity(String gameName, boolean show) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("separateIntensity", Integer.valueOf(show ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.separateIntensityCache.put(gameName, show ? 1 : 0);
  }

  public static boolean isSeparateIntensity(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.separateIntensityCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("separateIntensity"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.separateIntensityCache.put(gameName, value);
    }
    // Same exactly-1 rule as isBagRegionMode2: a stored 2 reads as false.
    return value == 1;
  }

  /**
   * Current-game flag, paired with setSightSwitcherMode; any non-zero value means on.
   */
  public static boolean isSightSwitcherMode() {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    Integer cached = (Integer) gameDatabase.sightSwitcherModeCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("sightSwitcherMode"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.sightSwitcherModeCache.put(gameName, value);
    }
    return value != 0;
  }

  public static void setSightSwitcherMode(boolean option) {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("sightSwitcherMode", Integer.valueOf(option ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.sightSwitcherModeCache.put(gameName, option ? 1 : 0);
  }

  /**
   * Writes the column and map that isProbeSightMode reads, for the current game.
   */
  public static void setProbeSightMode(boolean option) {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("probeSightMode", Integer.valueOf(option ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.probeSightModeCache.put(gameName, option ? 1 : 0);
  }

  public static boolean isProbeSightMode() {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    Integer cached = (Integer) gameDatabase.probeSightModeCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("probeSightMode"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.probeSightModeCache.put(gameName, value);
    }
    return value != 0;
  }

  /**
   * Current-game flag, paired with setSightMode below.
   */
  public static boolean isSightMode() {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    Integer cached = (Integer) gameDatabase.sightModeCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("sightMode"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.sightModeCache.put(gameName, value);
    }
    return value != 0;
  }

  public static void setSightMode(boolean option) {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("sightMode", Integer.valueOf(option ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.sightModeCache.put(gameName, option ? 1 : 0);
  }

  public static boolean isMultiFingerMode() {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    Integer cached = (Integer) gameDatabase.multiFingerModeCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("multiFingerMode"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.multiFingerModeCache.put(gameName, value);
    }
    boolean enabled = false;
    // The stored flag is forced off while a mouse is connected, so after setMultiFingerMode(true)
    // this can still return false. Example: stored 1 with no mouse gives true; stored 1 with a
    // mouse gives false.
    if (value != 0 && !AppUtils.isMouseConnected()) {
      enabled = true;
    }
    return enabled;
  }

  /**
   * Stores the raw choice; the mouse check applies only when reading.
   */
  public static void setMultiFingerMode(boolean option) {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("multiFingerMode", Integer.valueOf(option ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.multiFingerModeCache.put(gameName, option ? 1 : 0);
  }

  public static boolean isReloadMode() {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    Integer cached = (Integer) gameDatabase.reloadModeCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("reloadMode"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.reloadModeCache.put(gameName, value);
    }
    return value != 0;
  }

  public static void setReloadMode(boolean option) {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("reloadMode", Integer.valueOf(option ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.reloadModeCache.put(gameName, option ? 1 : 0);
  }

  public static boolean isDriverMode() {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    Integer cached = (Integer) gameDatabase.driverModeCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("driverMode"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.driverModeCache.put(gameName, value);
    }
    boolean enabled = false;
    // Same shape as isMultiFingerMode, but the mouse check reads Device's mouseConnected field
    // instead of AppUtils.isMouseConnected, so the two modes can disagree if those sources differ.
    if (value != 0 && !Device.getInstance().mouseConnected) {
      enabled = true;
    }
    return enabled;
  }

  public static void setDriverMode(boolean option) {
    DbManager gameDatabase = DbManager.getInstance();
    String gameName = GameConfig.getInstance().currentName;
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("driverMode", Integer.valueOf(option ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.driverModeCache.put(gameName, option ? 1 : 0);
  }

  public static boolean isMouseClickAnimation(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.mouseClickAniCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      // The default is 1, so a game without a row shows the click animation; any non-zero value
      // counts as on.
      value = 1;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("mouseClickAni"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.mouseClickAniCache.put(gameName, value);
    }
    return value != 0;
  }

  public static void setMouseClickAnimation(String gameName, boolean option) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("mouseClickAni", Integer.valueOf(option ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.mouseClickAniCache.put(gameName, option ? 1 : 0);
  }

  public static int getMouseUpNoMoveTime(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.mouseUpNoMoveTimeCache.get(gameName);
    int time;
    if (cached != null) {
      time = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      // 500 applies only when no row matches; a row whose column is NULL gives 0 from getInt
      // instead.
      time = 500;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          time = cursor.getInt(cursor.getColumnIndex("mouseUpNoMoveTime"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.mouseUpNoMoveTimeCache.put(gameName, time);
    }
    return time;
  }

  /**
   * Takes the time first and the game name second, the reverse of most setters here.
   */
  public static void setMouseUpNoMoveTime(int time, String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("mouseUpNoMoveTime", Integer.valueOf(time));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.mouseUpNoMoveTimeCache.put(gameName, time);
  }

  public static boolean isMouseUpWhenNoMove(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.mouseUpWhenNoMoveCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      // The default is 1, combined with the exactly-1 rule below: no row gives true, and a stored
      // 2 gives false.
      value = 1;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("mouseUpWhenNoMove"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.mouseUpWhenNoMoveCache.put(gameName, value);
    }
    return value == 1;
  }

  public static void setMouseUpWhenNoMove(String gameName, boolean option) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("mouseUpWhenNoMove", Integer.valueOf(option ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.mouseUpWhenNoMoveCache.put(gameName, option ? 1 : 0);
  }

  /**
   * Any non-zero value turns the sight on by long press; no row leaves it off.
   */
  public static boolean isSightOnByLongPress(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.sightOnByLongPress.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("sightOnByLongPress"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.sightOnByLongPress.put(gameName, value);
    }
    return value != 0;
  }

  /**
   * Per-game level with a default of 0, paired with setGlobalSensitivity below.
   */
  public static int getGlobalSensitivity(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.globalSensitivityCache.get(gameName);
    int level;
    if (cached != null) {
      level = cached;
    } else {
      SQLiteDatabase db = gameDatabase.openReadDatabase();
      String[] args = new String[1];
      level = 0;
      args[0] = gameName;
      Cursor cursor = db.query("game", null, "gameName = ?", args, null, null, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          level = cursor.getInt(cursor.getColumnIndex("globalSensitivity"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.globalSensitivityCache.put(gameName, level);
    }
    return level;
  }

  /**
   * Like setMouseUpNoMoveTime, this takes the value before the game name.
   */
  public static void setGlobalSensitivity(int level, String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("globalSensitivity", Integer.valueOf(level));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.globalSensitivityCache.put(gameName, level);
  }

  public static int[] getUserSensitivity(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    String levels = (String) gameDatabase.userSensitivityCache.get(gameName);
    // The map holds the raw JSON text, not the parsed array, so every call parses again. A missing
    // row caches an empty string, and an empty or null string yields the default levels.
    if (levels == null) {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      levels = "";
      if (cursor != null) {
        while (cursor.moveToNext()) {
          levels = cursor.getString(cursor.getColumnIndex("userSensitivity"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.userSensitivityCache.put(gameName, levels);
    }
    if (TextUtils.isEmpty(levels)) {
      return getDefaultSensitivityLevels();
    } else {
      return AppHelpers.fromJson(int[].class, levels);
    }
  }

  public static void setUserSensitivity(String gameName, int[] levels) {
    DbManager gameDatabase = DbManager.getInstance();
    // Gson writes an int array as a JSON array such as "[100,50,30]". The same text goes to the
    // row and the map, so the getter parses identical data whether or not it hits the cache.
    String json = new Gson().toJson(levels);
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("userSensitivity", json);
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.userSensitivityCache.put(gameName, json);
  }

  /**
   * Uses the same text-caching pattern as getUserSensitivity, falling back to six zeros when
   * nothing is stored.
   */
  public static int[] getAutoResolutionLevels(String gameName) {
    Class<int[]> type = int[].class;
    DbManager gameDatabase = DbManager.getInstance();
    String interval = (String) gameDatabase.autoResolutionLevels.get(gameName);
    if (interval == null) {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      interval = "";
      if (cursor != null) {
        while (cursor.moveToNext()) {
          interval = cursor.getString(cursor.getColumnIndex("autoResolutionLevels"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.autoResolutionLevels.put(gameName, interval);
    }
    if (TextUtils.isEmpty(interval)) {
      return AppHelpers.fromJson(type, "[0,0,0,0,0,0]");
    } else {
      return AppHelpers.fromJson(type, interval);
    }
  }

  public static boolean isStopAssistOnSightOff(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.stopAssistOnSightOffCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("stopAssistOnSightOff"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.stopAssistOnSightOffCache.put(gameName, value);
    }
    // Only exactly 1 counts as on; a game with no row reads as off.
    return value == 1;
  }

  public static void setStopAssistOnSightOff(String gameName, boolean enable) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("stopAssistOnSightOff", Integer.valueOf(enable ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.stopAssistOnSightOffCache.put(gameName, enable ? 1 : 0);
  }

  public static boolean isAutoResetAccessoryStatus(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.autoResetAccessoryStatusCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("autoResetAccessoryStatus"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.autoResetAccessoryStatusCache.put(gameName, value);
    }
    // Exactly-1 rule as well, with 0 when the game has no row.
    return value == 1;
  }

  public static void setAutoResetAccessoryStatus(String gameName, boolean autoReset) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("autoResetAccessoryStatus", Integer.valueOf(autoReset ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.autoResetAccessoryStatusCache.put(gameName, autoReset ? 1 : 0);
  }

  /**
   * Feeds the map that isSimpleAccessoryModeEnabled reads. That getter consults the map only when
   * the weapon detector conditions hold, so storing false can still leave the mode reported as
   * enabled.
   */
  public static void setSimpleAccessoryMode(String gameName, boolean option) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("simpleAccessoryMode", Integer.valueOf(option ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.simpleAccessoryModeCache.put(gameName, option ? 1 : 0);
  }

  /**
   * Any non-zero value allows auto click; no row gives 0 and so false.
   */
  public static boolean isAutoWeaponCanAutoClick(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.autoWeaponCanAutoClick.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("autoWeaponCanAutoClick"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.autoWeaponCanAutoClick.put(gameName, value);
    }
    return value != 0;
  }

  public static boolean isSmartDetect(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.smartDetectCache.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("smartDetect"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.smartDetectCache.put(gameName, value);
    }
    return value != 0;
  }

  /**
   * Writes the column and map that isSmartDetect reads, as 1 or 0.
   */
  public static void setSmartDetect(String gameName, boolean smartDetect) {
    DbManager gameDatabase = DbManager.getInstance();
    SQLiteDatabase db = gameDatabase.openWriteDatabase();
    ContentValues values = new ContentValues();
    values.put("smartDetect", Integer.valueOf(smartDetect ? 1 : 0));
    db.update("game", values, "gameName = ?", new String[]{gameName});
    gameDatabase.release();
    gameDatabase.smartDetectCache.put(gameName, smartDetect ? 1 : 0);
  }

  /**
   * Its own per-game flag and map, separate from the levels read by getAutoResolutionLevels.
   */
  public static boolean isAutoResolution(String gameName) {
    DbManager gameDatabase = DbManager.getInstance();
    Integer cached = (Integer) gameDatabase.autoResolution.get(gameName);
    int value;
    if (cached != null) {
      value = cached;
    } else {
      Cursor cursor = gameDatabase.openReadDatabase()
          .query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
      value = 0;
      if (cursor != null) {
        while (cursor.moveToNext()) {
          value = cursor.getInt(cursor.getColumnIndex("autoResolution"));
        }
        cursor.close();
      }
      gameDatabase.release();
      gameDatabase.autoResolution.put(gameName, value);
    }
    return value != 0;
  }

  public static int[] getDefaultSensitivityLevels() {
    // Parses a fixed JSON literal on every call, giving seven descending levels from 100 down to
    // 10. getUserSensitivity returns this when a game has none stored.
    return AppHelpers.fromJson(int[].class, "[100,50,30,22,14,12,10]");
  }

}
