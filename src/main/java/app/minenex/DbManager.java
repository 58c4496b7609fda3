/*
 * Keeps the app's game, config, device and key-mapping settings in SQLite through
 * GameConfigDbHelper, with per-game and per-config HashMap caches in front of most reads. Every
 * method gets the one shared database handle from openReadDatabase or openWriteDatabase and ends
 * with release; these calls keep a count, so the handle closes only when the last user is done.
 * Most getters check their cache, then read the game or config row and cache the result, defaults
 * included, while setters update the row and then the cache. Key mappings are spread over keyinfo,
 * macroinfo and shadowinfo rows. insertConfigKey writes them and loadKeyInfosByConfig reads them
 * back into MouseConfig objects, while resolveConfig and getConfigId choose which config a device
 * uses for a game.
 */
package app.minenex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import codec.QrCodeDecoder;
import com.ixvivel.game.device.WeaponDetectorClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import com.google.gson.Gson;

/**
 * One shared instance, reached through getInstance; each public method opens and releases the
 * shared handle itself, so callers never see open or close.
 */
public final class DbManager {

	/**
	 * The handle shared by all methods. It is valid only between an open call and its matching
	 * release, because the last release closes it and the next first open replaces it.
	 */
	public SQLiteDatabase database;
	/**
	 * Read by getInstance, which never creates it, so it must be assigned before the first
	 * getInstance call.
	 */
	public static DbManager instance;
	/**
	 * Counts open calls not yet matched by release. The step from 0 to 1 opens the database and
	 * the step from 1 to 0 closes it.
	 */
	public final AtomicInteger openCount = new AtomicInteger();
	public final GameConfigDbHelper dbHelper;
	/**
	 * Built in the constructor, so it posts to the looper of the thread that created this manager;
	 * deleteConfigKeys uses it to run ScreenRefreshTask there.
	 */
	public final Handler handler;
	/**
	 * Maps a game name to whether a game row exists. A false answer is cached too, and insertGame
	 * sets the entry to true.
	 */
	public final HashMap gameRegistered;
	/**
	 * Holds the last showLocation read or written for whichever game came last; showLocationCache
	 * keeps the per-game values.
	 */
	public String showLocation;
	/**
	 * logoPosX and logoPosGame form a one-entry cache: getLogoPosX reuses the value only for the
	 * same game and overwrites both fields on a miss.
	 */
	public Integer logoPosX;
	public String logoPosGame;
	/**
	 * Maps a game name to the weaponDetectorFactor column; getWeaponDetectorFactor and
	 * setWeaponDetectorFactor both fill it.
	 */
	public final HashMap weaponDetectorFactors;
	public final HashMap sightFigureDetectorFactors;
	public final HashMap sightSwitcherDetectorFactors;
	public final HashMap weaponDetectorSizes;
	public final HashMap mouseResolutions;
	public final HashMap phoneInfoIds;
	public final HashMap weaponConfigs;
	public final HashMap configKeyCache;
	public final HashMap keyInfoCache;
	public final HashMap shadowCache;
	public final HashMap crosshairsCache;
	public final HashMap sightCache;
	public final HashMap macroCache;
	public final HashMap gameCache;
	public final HashMap deviceCache;
	public final HashMap profileCache;
	public final HashMap crosshairsX;
	public final HashMap crosshairsY;
	public final HashMap settingsCache;
	public final HashMap gyroCache;
	public final HashMap slideCache;
	public final HashMap resolutionCache;
	public final HashMap slideTimeCache;
	public final HashMap simulatorQuickPauses;
	public final HashMap joystickCache;
	public final HashMap mouseCache;
	public final HashMap showWeaponShape;
	public final HashMap macroSaveKeyCache;
	public final HashMap sightOnByLongPress;
	public final HashMap autoWeaponCanAutoClick;
	public final HashMap showMarkers;
	public final HashMap autoResolution;
	public final HashMap autoResolutionLevels;
	public final HashMap handMoveFactors;
	public final HashMap markerAdjustFactors;
	/**
	 * Maps a game name to its fixed weapon id, with -1 cached for a game that has no row.
	 */
	public final HashMap fixedWeaponIds;
	public final HashMap touchCache;
	public final HashMap touchNavigateCache;
	public final HashMap touchNavigateKeyCache;
	public HashMap miniInfos;
	public final HashMap joystickStopCache;
	public final HashMap gameTimes;
	public final HashMap joystickRadiusCache;
	public final HashMap mouseDelayCache;
	/**
	 * Maps a config id to its locked flag. getConfigLocked, loadConfigsForGame and insertConfig
	 * fill it, and deleteConfig removes the config's entry.
	 */
	public final HashMap configLocked;
	/**
	 * Keys are "gameName_deviceName_address" strings and values are config ids, with -1 kept after
	 * a failed lookup; see getConfigId.
	 */
	public final HashMap deviceConfigCache;
	/**
	 * Maps a config id to the MouseConfig list that loadKeyInfosByConfig built. insertConfigKey
	 * and deleteConfigKeys drop the entry, so the next load reads the tables again.
	 */
	public final HashMap keyInfoListCache;
	// Caches of the game-table columns that GameSettings, SimulatorPausedView, SightChooserView and AnchorEntry read and write.
	public final HashMap driverModeCache = new HashMap();
	public final HashMap sightModeCache = new HashMap();
	public final HashMap sightSwitcherModeCache = new HashMap();
	public final HashMap reloadModeCache = new HashMap();
	public final HashMap figureModeCache = new HashMap();
	public final HashMap multiFingerModeCache = new HashMap();
	public final HashMap probeSightModeCache = new HashMap();
	public final HashMap bagModeCache = new HashMap();
	public final HashMap simpleAccessoryModeCache = new HashMap();
	public final HashMap smartDetectCache = new HashMap();
	public final HashMap mouseClickAniCache = new HashMap();
	public final HashMap globalSensitivityCache = new HashMap();
	public final HashMap userSensitivityCache = new HashMap();
	public final HashMap separateIntensityCache = new HashMap();
	public final HashMap autoResetAccessoryStatusCache = new HashMap();
	public final HashMap stopAssistOnSightOffCache = new HashMap();
	public final HashMap mouseUpWhenNoMoveCache = new HashMap();
	public final HashMap mouseUpNoMoveTimeCache = new HashMap();
	public final HashMap bagRegionMode2Cache = new HashMap();
	public final HashMap simulatorQuickPauseXCache = new HashMap();
	public final HashMap simulatorQuickPauseYCache = new HashMap();
	/**
	 * Holds Point objects that are never handed out; getSightChooserPos returns copies of them.
	 */
	public final HashMap sightChooserPosMap = new HashMap();
	/**
	 * Same copy-on-return rule as sightChooserPosMap, applied by getMiniInfoPos.
	 */
	public final HashMap miniInfoPosCache = new HashMap();
	/**
	 * Maps a game name to its showLocation string, written by getShowLocation and setShowLocation.
	 */
	public final HashMap showLocationCache = new HashMap();

	/**
	 * Opens nothing: the helper opens the database file only when openReadDatabase or
	 * openWriteDatabase first asks for it.
	 */
	public DbManager(Context paramContext) {
        // Handler() takes the calling thread's Looper and throws if that thread has none, so the
        // manager must be built on a thread with a looper.
        handler = new Handler();
        gameRegistered = new HashMap();
        showLocation = null;
        logoPosX = null;
        weaponDetectorFactors = new HashMap();
        sightFigureDetectorFactors = new HashMap();
        sightSwitcherDetectorFactors = new HashMap();
        weaponDetectorSizes = new HashMap();
        mouseResolutions = new HashMap();
        phoneInfoIds = new HashMap();
        weaponConfigs = new HashMap();
        configKeyCache = new HashMap();
        keyInfoCache = new HashMap();
        shadowCache = new HashMap();
        crosshairsCache = new HashMap();
        sightCache = new HashMap();
        macroCache = new HashMap();
        gameCache = new HashMap();
        deviceCache = new HashMap();
        profileCache = new HashMap();
        crosshairsX = new HashMap();
        crosshairsY = new HashMap();
        settingsCache = new HashMap();
        gyroCache = new HashMap();
        slideCache = new HashMap();
        resolutionCache = new HashMap();
        slideTimeCache = new HashMap();
        simulatorQuickPauses = new HashMap();
        joystickCache = new HashMap();
        mouseCache = new HashMap();
        showWeaponShape = new HashMap();
        macroSaveKeyCache = new HashMap();
        sightOnByLongPress = new HashMap();
        autoWeaponCanAutoClick = new HashMap();
        showMarkers = new HashMap();
        autoResolution = new HashMap();
        autoResolutionLevels = new HashMap();
        handMoveFactors = new HashMap();
        markerAdjustFactors = new HashMap();
        fixedWeaponIds = new HashMap();
        touchCache = new HashMap();
        touchNavigateCache = new HashMap();
        touchNavigateKeyCache = new HashMap();
        miniInfos = new HashMap();
        joystickStopCache = new HashMap();
        gameTimes = new HashMap();
        joystickRadiusCache = new HashMap();
        mouseDelayCache = new HashMap();
        configLocked = new HashMap();
        deviceConfigCache = new HashMap();
        keyInfoListCache = new HashMap();
        dbHelper = new GameConfigDbHelper(paramContext);
    }
	
	/**
	 * Synchronized and static, so concurrent callers see the same field. It throws
	 * IllegalStateException instead of building an instance, since it has no Context to pass to
	 * the constructor.
	 */
	public static synchronized DbManager getInstance() {
        if(instance == null) {
            throw new IllegalStateException("DbManager is not init in application");
        } else {
            return instance;
        }
    }

	/**
	 * Returns the cached flag, or else reads config.locked for the id. A missing row puts nothing
	 * in the cache and yields 0, so an id that was never inserted returns 0 and repeats the query
	 * on every call.
	 */
	public final int getConfigLocked(int configId) {
		Integer locked = (Integer) configLocked.get(configId);
		if (locked != null) {
			return locked;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.rawQuery("SELECT locked FROM config WHERE _id = ?", new String[]{String.valueOf(configId)});
		if (cursor != null) {
			// Each row overwrites the cached value, so if several rows match, the last one wins.
			while (cursor.moveToNext()) {
				int lockedValue = cursor.getInt(cursor.getColumnIndex("locked"));
				configLocked.put(configId, lockedValue);
			}
			cursor.close();
		}
		// Released before the cache is read again; the answer no longer needs the database.
		release();
		locked = (Integer) configLocked.get(configId);
		return locked != null ? locked : 0;
	}

	/**
	 * Removes every key, macro step and shadow event row of the config, each delete in its own
	 * open/release pair, then drops the cached key list. The overlay refresh runs on the calling
	 * thread, while ScreenRefreshTask is queued to the handler's looper and runs later.
	 */
	public final void deleteConfigKeys(int configId) {
		SQLiteDatabase db = openWriteDatabase();
		db.delete("keyinfo", "configId = ?", new String[]{String.valueOf(configId)});
		release();
		db = openWriteDatabase();
		db.delete("macroinfo", "configId = ?", new String[]{String.valueOf(configId)});
		release();
		db = openWriteDatabase();
		db.delete("shadowinfo", "configId = ?", new String[]{String.valueOf(configId)});
		release();
		keyInfoListCache.remove(configId);
		OverlayManager.getInstance().refreshConfig();
		handler.post(new ScreenRefreshTask());
	}

	/**
	 * Deletes the config row only when both the game name and the id match, but deleteConfigKeys
	 * below clears the id's child rows either way. Cached entries pointing at this id are removed
	 * afterwards.
	 */
	public final void deleteConfig(int configId, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		db.delete("config", "gameName = ? AND _id = ?", new String[]{gameName, String.valueOf(configId)});
		release();
		deleteConfigKeys(configId);
		configLocked.remove(configId);
		// removeAll on the values() view deletes the matching pairs from deviceConfigCache itself,
		// whatever their keys. Entries cached as -1 stay.
		deviceConfigCache.values().removeAll(Collections.singleton(configId));
	}

	/**
	 * True when any config row has exactly this game, device and config name. The cursor is
	 * stepped once, only to test for a first row.
	 */
	public final boolean hasConfig(String gameName, String deviceName, String configName) {
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("config", null, "gameName = ? AND deviceName = ? AND configName = ?", new String[]{gameName, deviceName, configName}, null, null, null, null);
		boolean exists = cursor.moveToNext();
		cursor.close();
		release();
		return exists;
	}

	/**
	 * Chooses the config for a device and game in three steps and returns its id and name, or
	 * null. First comes a device_config binding for the address. Next comes an activated config
	 * for the device name, which is cleared and bound. Last comes the first config of this game
	 * and device name that no device_config row uses. A binding whose config row is gone leaves
	 * the name null and returns null without trying the later steps.
	 */
	public final Pair<Integer, String> resolveConfig(String deviceName, String btAddress, String gameName) {
		SQLiteDatabase db = openReadDatabase();
		// Holds the config id found by whichever step succeeds; -1 means nothing was found yet.
		int deviceInfoId = -1;
		String resolvedConfigName = null;
		// The subquery turns the address into device_info ids. Any binding for this game from one
		// of them counts, and only the first row is read.
		Cursor cursor = db.rawQuery("SELECT configId FROM device_config WHERE deviceInfoId IN (SELECT _id FROM device_info WHERE address = ?) AND gameName = ?",
				new String[]{btAddress, gameName});
		if (cursor != null) {
			if (cursor.moveToNext()) {
				deviceInfoId = cursor.getInt(cursor.getColumnIndex("configId"));
			}
			cursor.close();
		}
		// No binding exists for this address, so the code tries a config of this device name that
		// is flagged activated.
		if (deviceInfoId < 0) {
			cursor = db.rawQuery("SELECT _id, configName FROM config WHERE deviceName = ? AND gameName = ? AND activated = ?",
					new String[]{deviceName, gameName, "1"});
			if (cursor != null) {
				if (cursor.moveToNext()) {
					deviceInfoId = cursor.getInt(cursor.getColumnIndex("_id"));
					resolvedConfigName = cursor.getString(cursor.getColumnIndex("configName"));
				}
				cursor.close();
			}
			if (deviceInfoId >= 0 && resolvedConfigName != null) {
				// Clears the activated flag. After bindDevice below, later calls find this config
				// through the first step instead.
				db.execSQL("UPDATE config SET activated = ? WHERE _id = ?", new Object[]{"0", String.valueOf(deviceInfoId)});
			}
			// Released before bindDevice, which opens and releases on its own.
			release();
			if (deviceInfoId >= 0 && resolvedConfigName != null) {
				// Writes the device_info and device_config rows and the deviceConfigCache entry,
				// then returns without trying the fallback.
				bindDevice(deviceInfoId, deviceName, btAddress, gameName);
				return new Pair(deviceInfoId, resolvedConfigName);
			}
		} else {
			// A binding was found, so its config's name is read through the same open handle.
			cursor = db.rawQuery("SELECT configName FROM config WHERE _id = ?", new String[]{String.valueOf(deviceInfoId)});
			if (cursor != null) {
				if (cursor.moveToNext()) {
					resolvedConfigName = cursor.getString(cursor.getColumnIndex("configName"));
				}
				cursor.close();
			}
			release();
		}
		if (deviceInfoId < 0) {
			// Fall back to the first config of this game that no device is bound to yet
			ArrayList<Pair<Integer, String>> configList = loadConfigsForGame(deviceName, gameName);
			if (configList.size() > 0) {
				db = openReadDatabase();
				for (Pair<Integer, String> entry : configList) {
					boolean bound = false;
					// A config counts as taken if any device_config row points at it, for any game
					// or device, since the query filters on configId only.
					cursor = db.rawQuery("SELECT _id FROM device_config WHERE configId = ?", new String[]{String.valueOf(entry.first)});
					if (cursor != null) {
						bound = cursor.moveToNext();
						cursor.close();
					}
					if (!bound) {
						deviceInfoId = entry.first;
						break;
					}
				}
				if (deviceInfoId >= 0) {
					cursor = db.rawQuery("SELECT configName FROM config WHERE _id = ?", new String[]{String.valueOf(deviceInfoId)});
					if (cursor != null) {
						if (cursor.moveToNext()) {
							resolvedConfigName = cursor.getString(cursor.getColumnIndex("configName"));
						}
						cursor.close();
					}
				}
				// Balances the open above. That open happens only when the list is not empty,
				// which is also the only case that reaches here.
				release();
			}
		}
		// The fallback step does not bind the device, so later calls pick the same unbound config
		// again until bindDevice is called for it.
		if (deviceInfoId >= 0 && resolvedConfigName != null) {
			return new Pair(deviceInfoId, resolvedConfigName);
		}
		return null;
	}

	/**
	 * Lists the id and name of every config for the device name and game, in cursor order, and
	 * caches each config's locked flag on the way. An empty list, never null, means there are
	 * none.
	 */
	public final ArrayList<Pair<Integer, String>> loadConfigsForGame(String deviceName, String gameName) {
		SQLiteDatabase db = openReadDatabase();
		ArrayList<Pair<Integer, String>> configList = new ArrayList();
		Cursor cursor = db.rawQuery("SELECT _id, configName, locked FROM config WHERE deviceName = ? AND gameName = ?", new String[]{deviceName, gameName});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int configId = cursor.getInt(cursor.getColumnIndex("_id"));
				String configName = cursor.getString(cursor.getColumnIndex("configName"));
				int locked = cursor.getInt(cursor.getColumnIndex("locked"));
				configLocked.put(configId, locked);
				configList.add(new Pair(configId, configName));
			}
			cursor.close();
		}
		release();
		return configList;
	}

	/**
	 * Returns the customized name stored for the address, "" when no device_info row exists, or
	 * null when the stored column is NULL.
	 */
	public final String getCustomizedName(String btAddress) {
		SQLiteDatabase db = openWriteDatabase();
		String customizedName = "";
		Cursor cursor = db.rawQuery("SELECT customizedName FROM device_info WHERE address = ?", new String[]{btAddress});
		if (cursor != null) {
			if (cursor.moveToNext()) {
				customizedName = cursor.getString(cursor.getColumnIndex("customizedName"));
			}
			cursor.close();
		}
		release();
		return customizedName;
	}

	/**
	 * insertConfig stores an address only for locked configs (locked == 1), so unlocked configs
	 * and unknown ids both give "".
	 */
	public final String getBoundAddress(int configId) {
		SQLiteDatabase db = openReadDatabase();
		String boundAddress = "";
		Cursor cursor = db.rawQuery("SELECT boundAddress FROM config WHERE _id = ?", new String[]{String.valueOf(configId)});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				boundAddress = cursor.getString(cursor.getColumnIndex("boundAddress"));
			}
			cursor.close();
		}
		release();
		return boundAddress;
	}

	/**
	 * Answers from gameRegistered after the first lookup. Once false is cached, a game row added
	 * without insertGame is not seen.
	 */
	public final boolean isGameRegistered(String gameName) {
		Boolean cached = (Boolean) gameRegistered.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		boolean exists = cursor.moveToNext();
		cursor.close();
		release();
		gameRegistered.put(gameName, exists);
		return exists;
	}

	/**
	 * A missing row gives "0", the same value insertGame stores. A NULL column caches null, which
	 * the next call treats as a miss, so that case queries every time. The result is also copied
	 * into the showLocation field.
	 */
	public final String getShowLocation(String gameName) {
		String cachedLocation = (String) showLocationCache.get(gameName);
		if (cachedLocation != null) {
			return cachedLocation;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		String value = "0";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getString(cursor.getColumnIndex("showLocation"));
			}
			cursor.close();
		}
		release();
		showLocation = value;
		showLocationCache.put(gameName, value);
		return value;
	}

	/**
	 * Only the most recent game is remembered: asking for game A, then B, then A again runs the
	 * query three times. A missing row gives -1.
	 */
	public final int getLogoPosX(String gameName) {
		if (logoPosX != null && TextUtils.equals(gameName, logoPosGame)) {
			return logoPosX;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		int value = -1;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("logoPosX"));
			}
			cursor.close();
		}
		release();
		logoPosX = value;
		logoPosGame = gameName;
		return value;
	}

	/** Where the mini-info sits for the game: x from the left, y from the bottom. */
	public final Point getMiniInfoPos(String gameName) {
		Point cached = (Point) miniInfoPosCache.get(gameName);
		if (cached != null) {
			return new Point(cached);
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		// Default used when the game has no row. It is packed like the column, low 16 bits x and
		// high 16 bits y, so 0x500050 unpacks to (80, 80).
		int value = 0x500050;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("miniInfoPos"));
			}
			cursor.close();
		}
		release();
		// Unpacks the int as x = value & 0xffff and y = value >>> 16, so 0x00C80064 gives x 100, y
		// 200. The unsigned shift keeps y non-negative even when bit 31 is set.
		Point position = new Point(value & 0xffff, value >>> 16);
		// The cache keeps its own Point and hits return copies, so changing the returned Point
		// leaves the cached one as it was.
		miniInfoPosCache.put(gameName, new Point(position));
		return position;
	}

	/**
	 * Same cache-then-row pattern as the other game getters. A missing row gives 0 and that 0 is
	 * cached, so a row inserted later is not read until setWeaponDetectorFactor overwrites the
	 * entry.
	 */
	public final int getWeaponDetectorFactor(String gameName) {
		Integer cached = (Integer) weaponDetectorFactors.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		int value = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("weaponDetectorFactor"));
			}
			cursor.close();
		}
		release();
		weaponDetectorFactors.put(gameName, value);
		return value;
	}

	public final int getSightFigureDetectorFactor(String gameName) {
		Integer cached = (Integer) sightFigureDetectorFactors.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		int value = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("sightFigureDetectorFactor"));
			}
			cursor.close();
		}
		release();
		sightFigureDetectorFactors.put(gameName, value);
		return value;
	}

	public final int getSightSwitcherDetectorFactor(String gameName) {
		Integer cached = (Integer) sightSwitcherDetectorFactors.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		int value = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("sightSwitcherDetectorFactor"));
			}
			cursor.close();
		}
		release();
		sightSwitcherDetectorFactors.put(gameName, value);
		return value;
	}

	/**
	 * Falls back twice: a missing row (-1) takes defaultSize, and anything still 0 or below
	 * becomes 100. A stored 0 gives 100 even when defaultSize is 60; no row with defaultSize 60
	 * gives 60; no row with defaultSize 0 gives 100. The result is cached, so defaultSize only
	 * matters on the first call for each game.
	 */
	public final int getWeaponDetectorSize(int defaultSize, String gameName) {
		Integer cached = (Integer) weaponDetectorSizes.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		int value = -1;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("weaponDetectorSize"));
			}
			cursor.close();
		}
		release();
		if (value < 0) {
			value = defaultSize;
		}
		if (value <= 0) {
			value = 100;
		}
		weaponDetectorSizes.put(gameName, value);
		return value;
	}

	/**
	 * Not cached: every call reads config.mouseResolution, and an unknown id gives 0.
	 */
	public final int getMouseResolution(int configId) {
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.rawQuery("SELECT mouseResolution FROM config WHERE _id = ?", new String[]{String.valueOf(configId)});
		int resolution = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				resolution = cursor.getInt(cursor.getColumnIndex("mouseResolution"));
			}
			cursor.close();
		}
		release();
		return resolution;
	}

	/**
	 * There is no cache to update, because getMouseResolution reads the row on each call.
	 */
	public final void setMouseResolution(int configId, int resolution) {
		SQLiteDatabase db = openReadDatabase();
		db.execSQL("UPDATE config SET mouseResolution = ? WHERE _id = ?", new Object[]{Integer.valueOf(resolution), String.valueOf(configId)});
		release();
	}

	/**
	 * Uncached, like the mouse resolution; 0 when the config does not exist.
	 */
	public final int getShortcut(int configId) {
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.rawQuery("SELECT shortcut FROM config WHERE _id = ?", new String[]{String.valueOf(configId)});
		int shortcut = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				shortcut = cursor.getInt(cursor.getColumnIndex("shortcut"));
			}
			cursor.close();
		}
		release();
		return shortcut;
	}

	public final void setShortcut(int configId, int shortcut) {
		SQLiteDatabase db = openReadDatabase();
		db.execSQL("UPDATE config SET shortcut = ? WHERE _id = ?", new Object[]{Integer.valueOf(shortcut), String.valueOf(configId)});
		release();
	}

	/**
	 * Gives -1 when the game has no row, and that value is cached like a stored one.
	 */
	public final int getFixedWeaponId(String gameName) {
		Integer cached = (Integer) fixedWeaponIds.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		int value = -1;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("fixedWeaponId"));
			}
			cursor.close();
		}
		release();
		fixedWeaponIds.put(gameName, value);
		return value;
	}

	/**
	 * Returns the icon text stored by insertConfig, or "" for an unknown id; nothing is cached.
	 */
	public final String getConfigIcon(int configId) {
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.rawQuery("SELECT icon FROM config WHERE _id = ?", new String[]{String.valueOf(configId)});
		String icon = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				icon = cursor.getString(cursor.getColumnIndex("icon"));
			}
			cursor.close();
		}
		release();
		return icon;
	}

	/**
	 * Only a missing row yields -1 and becomes 25; a stored 0 stays 0. The cached value is reused
	 * on later calls.
	 */
	public final int getHandMoveFactor(String gameName) {
		Integer cached = (Integer) handMoveFactors.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		int value = -1;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("handMoveFactor"));
			}
			cursor.close();
		}
		release();
		if (value < 0) {
			value = 25;
		}
		handMoveFactors.put(gameName, value);
		return value;
	}

	/**
	 * Any negative result, including a missing row, becomes 100, while a stored 40 stays 40.
	 */
	public final int getMarkerAdjustFactor(String gameName) {
		Integer cached = (Integer) markerAdjustFactors.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		int value = -1;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("markerAdjustFactor"));
			}
			cursor.close();
		}
		release();
		if (value < 0) {
			value = 100;
		}
		markerAdjustFactors.put(gameName, value);
		return value;
	}

	/**
	 * A missing row gives 0, and that 0 is cached.
	 */
	public final int getSimulatorQuickPause(String gameName) {
		Integer cached = (Integer) simulatorQuickPauses.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		int value = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("simulatorQuickPause"));
			}
			cursor.close();
		}
		release();
		simulatorQuickPauses.put(gameName, value);
		return value;
	}

	/**
	 * 7966 is used when the game has no row and is cached like a stored value until setMiniInfo
	 * replaces it.
	 */
	public final int getMiniInfo(String gameName) {
		Integer cached = (Integer) miniInfos.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		int value = 7966;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("miniInfo"));
			}
			cursor.close();
		}
		release();
		miniInfos.put(gameName, value);
		return value;
	}

	/**
	 * Read as a long, with 0 for a missing row. addGameTime builds on this cached value.
	 */
	public final long getGameTime(String gameName) {
		Long cached = (Long) gameTimes.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		long value = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getLong(cursor.getColumnIndex("gameTime"));
			}
			cursor.close();
		}
		release();
		gameTimes.put(gameName, value);
		return value;
	}

	/**
	 * As in the other game setters, update changes nothing when no row has this name. The cache
	 * still takes the new value, so getMiniInfo returns it from then on.
	 */
	public final void setMiniInfo(int miniInfo, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("miniInfo", Integer.valueOf(miniInfo));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		miniInfos.put(gameName, Integer.valueOf(miniInfo));
	}

	/**
	 * Updates the row, the per-game cache and the showLocation field together, so readers of any
	 * of the three see the new value.
	 */
	public final void setShowLocation(String gameName, String locationInfo) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("showLocation", locationInfo);
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		showLocation = locationInfo;
		showLocationCache.put(gameName, locationInfo);
	}

	/**
	 * The value is cached in profileCache under the game name.
	 */
	public final void setShowCrosshairs(int showCrosshairs, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("showCrosshairs", Integer.valueOf(showCrosshairs));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		profileCache.put(gameName, showCrosshairs);
	}

	/**
	 * Row and crosshairsX cache are set to the same value; setCrosshairsY below does the same for
	 * crosshairsY.
	 */
	public final void setCrosshairsX(int crosshairsXValue, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("crosshairsX", Integer.valueOf(crosshairsXValue));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		crosshairsX.put(gameName, crosshairsXValue);
	}

	public final void setCrosshairsY(int crosshairsYValue, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("crosshairsY", Integer.valueOf(crosshairsYValue));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		crosshairsY.put(gameName, crosshairsYValue);
	}

	/**
	 * Reads the current total through getGameTime, which may come from the cache, then stores the
	 * sum in both the row and the cache. A total of 3000 plus 500 is written as 3500.
	 */
	public final void addGameTime(String gameName, long addTime) {
		long currentTime = getGameTime(gameName);
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("gameTime", Long.valueOf(currentTime + addTime));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		gameTimes.put(gameName, currentTime + addTime);
	}

	public final void setAutoResolution(int autoResolutionValue, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("autoResolution", Integer.valueOf(autoResolutionValue));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		autoResolution.put(gameName, autoResolutionValue);
	}

	/**
	 * Kept as a string in both the row and autoResolutionLevels.
	 */
	public final void setAutoResolutionLevels(String gameName, String autoResolutionLevelsValue) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("autoResolutionLevels", autoResolutionLevelsValue);
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		autoResolutionLevels.put(gameName, autoResolutionLevelsValue);
	}

	public final void setWeaponDetectorFactor(int factor, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("weaponDetectorFactor", Integer.valueOf(factor));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		weaponDetectorFactors.put(gameName, factor);
	}

	public final void setSightFigureDetectorFactor(int factor, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("sightFigureDetectorFactor", Integer.valueOf(factor));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		sightFigureDetectorFactors.put(gameName, factor);
	}

	public final void setSightSwitcherDetectorFactor(int factor, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("sightSwitcherDetectorFactor", Integer.valueOf(factor));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		sightSwitcherDetectorFactors.put(gameName, factor);
	}

	/**
	 * The value is cached as given, without getWeaponDetectorSize's step that turns 0 or less into
	 * 100, so a later get returns it unchanged.
	 */
	public final void setWeaponDetectorSize(int factor, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("weaponDetectorSize", Integer.valueOf(factor));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		weaponDetectorSizes.put(gameName, factor);
	}

	public final void setHandMoveFactor(int handMoveFactor, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("handMoveFactor", Integer.valueOf(handMoveFactor));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		handMoveFactors.put(gameName, handMoveFactor);
	}

	public final void setMarkerAdjustFactor(int markerAdjustFactor, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("markerAdjustFactor", Integer.valueOf(markerAdjustFactor));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		markerAdjustFactors.put(gameName, markerAdjustFactor);
	}

	public final void setPhoneInfoId(int phoneInfoId, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("phoneInfoId", Integer.valueOf(phoneInfoId));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		phoneInfoIds.put(gameName, phoneInfoId);
	}

	/**
	 * A null game name is queried as "" but cached under the null key, which HashMap allows. The
	 * result is -1 when no row matches.
	 */
	public final int getPhoneInfoId(String gameName) {
		Integer cached = (Integer) phoneInfoIds.get(gameName);
		if (cached != null) {
			return cached;
		}
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName == null ? "" : gameName}, null, null, null, null);
		int value = -1;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				value = cursor.getInt(cursor.getColumnIndex("phoneInfoId"));
			}
			cursor.close();
		}
		release();
		phoneInfoIds.put(gameName, value);
		return value;
	}

	public final void setFixedWeaponId(int weaponId, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("fixedWeaponId", Integer.valueOf(weaponId));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		fixedWeaponIds.put(gameName, weaponId);
	}

	/**
	 * Inserts or updates by address. hasDeviceInfo opens and releases its own handle first; one of
	 * the two statements then runs on a new open, which the release at the end balances.
	 */
	public final void saveDeviceInfo(String btAddress, String deviceName, String customizedName) {
		if (hasDeviceInfo(btAddress)) {
			SQLiteDatabase db = openWriteDatabase();
			db.execSQL("UPDATE device_info SET name = ?, customizedName = ? WHERE address = ?", new Object[]{deviceName, customizedName, btAddress});
		} else {
			SQLiteDatabase db = openWriteDatabase();
			db.execSQL("INSERT INTO device_info (name, address, customizedName) VALUES (?, ?, ?)", new Object[]{deviceName, btAddress, customizedName});
		}
		release();
	}

	/**
	 * True when any device_info row has this address.
	 */
	public final boolean hasDeviceInfo(String btAddress) {
		SQLiteDatabase db = openWriteDatabase();
		Cursor cursor = db.rawQuery("SELECT _id FROM device_info WHERE address = ?", new String[]{btAddress});
		boolean exists = false;
		if (cursor != null) {
			exists = cursor.moveToNext();
			cursor.close();
		}
		release();
		return exists;
	}

	/**
	 * Finds the device_info id for the address, inserting a row with the name and address when
	 * there is none. It then points that device's device_config row for the game at configId,
	 * inserting the row if needed. The deviceConfigCache entry is set even if no device_info id
	 * could be found.
	 */
	public final void bindDevice(int configId, String deviceName, String btAddress, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		int deviceInfoId = -1;
		Cursor cursor = db.rawQuery("SELECT _id FROM device_info WHERE address = ?", new String[]{btAddress});
		if (cursor != null) {
			if (cursor.moveToNext()) {
				deviceInfoId = cursor.getInt(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}
		if (deviceInfoId < 0) {
			// execSQL returns no row id, so the new id is read back by address.
			db.execSQL("INSERT INTO device_info (name, address) VALUES (?, ?)", new Object[]{deviceName, btAddress});
			cursor = db.rawQuery("SELECT _id FROM device_info WHERE address = ?", new String[]{btAddress});
			if (cursor != null) {
				if (cursor.moveToNext()) {
					deviceInfoId = cursor.getInt(cursor.getColumnIndex("_id"));
				}
				cursor.close();
			}
		}
		if (deviceInfoId >= 0) {
			boolean exists = false;
			cursor = db.rawQuery("SELECT configId FROM device_config WHERE deviceInfoId = ? AND gameName = ?",
					new String[]{String.valueOf(deviceInfoId), gameName});
			if (cursor != null) {
				exists = cursor.moveToNext();
				cursor.close();
			}
			// Keeps one binding per device and game: an existing row is redirected, otherwise a
			// new one is added.
			if (exists) {
				db.execSQL("UPDATE device_config SET configId = ? WHERE deviceInfoId = ? AND gameName = ?",
						new Object[]{String.valueOf(configId), String.valueOf(deviceInfoId), gameName});
			} else {
				db.execSQL("INSERT INTO device_config (deviceInfoId, gameName, configId) VALUES (?, ?, ?)",
						new Object[]{String.valueOf(deviceInfoId), gameName, String.valueOf(configId)});
			}
		}
		release();
		deviceConfigCache.put(gameName + "_" + deviceName + "_" + btAddress, configId);
	}

	public final void setShowMarkers(int showMarkersValue, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("showMarkers", Integer.valueOf(showMarkersValue));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		showMarkers.put(gameName, showMarkersValue);
	}

	public final void setSightOnByLongPress(int sightOnByLongPressValue, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("sightOnByLongPress", Integer.valueOf(sightOnByLongPressValue));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		sightOnByLongPress.put(gameName, sightOnByLongPressValue);
	}

	public final void setAutoWeaponCanAutoClick(int autoWeaponCanAutoClickValue, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("autoWeaponCanAutoClick", Integer.valueOf(autoWeaponCanAutoClickValue));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		autoWeaponCanAutoClick.put(gameName, autoWeaponCanAutoClickValue);
	}

	public final void setShowWeaponShape(int showWeaponShapeValue, String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("showWeaponShape", Integer.valueOf(showWeaponShapeValue));
		db.update("game", values, "gameName = ?", new String[]{gameName});
		release();
		showWeaponShape.put(gameName, showWeaponShapeValue);
	}

	/**
	 * Adds a config row and returns the row id from SQLiteDatabase.insert, which is -1 on failure.
	 * boundAddress is kept only when locked is 1, so locked 0 with an address stores "". New
	 * configs start with activated "0", so resolveConfig's second step skips them until that flag
	 * is set.
	 */
	public final long insertConfig(String deviceName, String gameName, String configName, int locked, String boundAddress, String iconHex) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("deviceName", deviceName);
		values.put("gameName", gameName);
		values.put("configName", configName);
		values.put("locked", Integer.valueOf(locked));
		String boundAddressValue = "";
		if (locked == 1) {
			boundAddressValue = boundAddress;
		}
		values.put("boundAddress", boundAddressValue);
		values.put("icon", iconHex);
		values.put("activated", "0");
		long id = db.insert("config", null, values);
		// The lock flag is cached under the returned id, which is -1 after a failed insert.
		configLocked.put((int) id, locked);
		release();
		return id;
	}

	/**
	 * The cache key is gameName + "_" + deviceName + "_" + address, so "g", "d", "a" give "g_d_a".
	 * A miss runs resolveConfig, which may write bindings, and caches the id or -1. A cached -1 is
	 * returned without resolving again until bindDevice overwrites the entry.
	 */
	public final int getConfigId(String deviceName, String btAddress, String gameName) {
		Integer cached = (Integer) deviceConfigCache.get(gameName + "_" + deviceName + "_" + btAddress);
		if (cached != null) {
			return cached;
		}
		Pair<Integer, String> resolved = resolveConfig(deviceName, btAddress, gameName);
		if (resolved != null) {
			deviceConfigCache.put(gameName + "_" + deviceName + "_" + btAddress, resolved.first);
			return resolved.first;
		}
		deviceConfigCache.put(gameName + "_" + deviceName + "_" + btAddress, -1);
		return -1;
	}

	/**
	 * Reads the game's weaponConfig and passes non-empty text to the decrypt method of
	 * QrCodeDecoder's key instance. Empty or null text is returned as read, and "" when there is
	 * no row; nothing is cached.
	 */
	public final String getWeaponConfig(String gameName) {
		SQLiteDatabase db = openReadDatabase();
		Cursor cursor = db.query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		String weaponConfig = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				weaponConfig = cursor.getString(cursor.getColumnIndex("weaponConfig"));
			}
			cursor.close();
		}
		release();
		if (!TextUtils.isEmpty(weaponConfig)) {
			weaponConfig = QrCodeDecoder.getKeyInstance().decrypt(weaponConfig);
		}
		return weaponConfig;
	}

	/**
	 * Adds the game row with showLocation "0". The starting gameTime comes from AccountManager's
	 * gameTimes when the user is logged in and an entry exists for this game, and is 0 otherwise.
	 * Only gameRegistered is updated; other caches that already hold defaults for this game keep
	 * them.
	 */
	public final void insertGame(String gameName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("gameName", gameName);
		values.put("showLocation", "0");
		com.ixvivel.game.util.AccountManager accountManager = com.ixvivel.game.util.AccountManager.getInstance();
		long gameTime = 0;
		if (accountManager.isLoggedIn()) {
			com.ixvivel.game.util.AccountManager.GameTime gameTimeValue = accountManager.gameTimes.get(gameName);
			if (gameTimeValue != null) {
				gameTime = gameTimeValue.time;
			}
		}
		values.put("gameTime", Long.valueOf(gameTime));
		db.insert("game", null, values);
		release();
		gameRegistered.put(gameName, true);
	}

	/**
	 * Builds a config's key mappings from keyinfo rows, attaches each one's macro steps from
	 * macroinfo and shadow events from shadowinfo, and caches the result per config. The cached
	 * list and every list handed out are separate MouseConfig objects filled through copyFrom.
	 */
	public final ArrayList<com.ixvivel.game.device.MouseConfig> loadKeyInfosByConfig(int configId) {
		ArrayList<com.ixvivel.game.device.MouseConfig> cached = (ArrayList) keyInfoListCache.get(configId);
		if (cached != null) {
			ArrayList<com.ixvivel.game.device.MouseConfig> copy = new ArrayList();
			// A hit builds a new list by calling copyFrom for each cached item, with no database
			// access.
			for (com.ixvivel.game.device.MouseConfig item : cached) {
				com.ixvivel.game.device.MouseConfig copyItem = new com.ixvivel.game.device.MouseConfig();
				copyItem.copyFrom(item);
				copy.add(copyItem);
			}
			return copy;
		}
		// Opened here and released only at the end, after the macro and shadow loops, whose own
		// opens nest inside this one.
		SQLiteDatabase db = openReadDatabase();
		ArrayList<com.ixvivel.game.device.MouseConfig> result = new ArrayList();
		Cursor cursor = db.query("keyinfo", null, "configId = ?", new String[]{String.valueOf(configId)}, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				com.ixvivel.game.device.MouseConfig item = new com.ixvivel.game.device.MouseConfig();
				String keyName = cursor.getString(cursor.getColumnIndex("keyName"));
				int posX = cursor.getInt(cursor.getColumnIndex("posX"));
				int posY = cursor.getInt(cursor.getColumnIndex("posY"));
				int style = cursor.getInt(cursor.getColumnIndex("style"));
				String description = cursor.getString(cursor.getColumnIndex("description"));
				int locked = cursor.getInt(cursor.getColumnIndex("locked"));
				// The column-to-field pairs below are the same ones that loadKeyInfos reads and
				// insertConfigKey writes; locked goes to speed and touch_style to accel, for
				// instance. Changing a pair in one place requires the same change in the other
				// two.
				item.mode = keyName;
				item.origin = new Point(posX, posY);
				item.state = style;
				item.label = description;
				item.speed = locked;
				int touchStyle = cursor.getInt(cursor.getColumnIndex("touch_style"));
				int touchContinueCount = cursor.getInt(cursor.getColumnIndex("touch_continue_count"));
				int touchFirearms = cursor.getInt(cursor.getColumnIndex("touch_firearms"));
				int touchIgnoreSingleKey = cursor.getInt(cursor.getColumnIndex("touch_ignore_single_key"));
				item.accel = touchStyle;
				item.deadzone = touchContinueCount;
				item.invert = touchFirearms;
				item.smoothing = touchIgnoreSingleKey;
				int mobaReverse = cursor.getInt(cursor.getColumnIndex("moba_reverse"));
				int mobaAlone = cursor.getInt(cursor.getColumnIndex("moba_alone"));
				int mobaRadius = cursor.getInt(cursor.getColumnIndex("moba_radius"));
				item.sensitivity = mobaReverse;
				item.buttonMap = mobaAlone;
				item.dpi = mobaRadius;
				item.delay = cursor.getInt(cursor.getColumnIndex("ev_sensitivity"));
				item.repeat = cursor.getInt(cursor.getColumnIndex("ev_launch_mode"));
				item.repeatLimit = cursor.getInt(cursor.getColumnIndex("lv_alpha"));
				item.count = cursor.getInt(cursor.getColumnIndex("lv_launch_mode"));
				item.interval = cursor.getInt(cursor.getColumnIndex("lv_mouse_factor"));
				int fpsStyle = cursor.getInt(cursor.getColumnIndex("fps_style"));
				int fpsShootMode = cursor.getInt(cursor.getColumnIndex("fps_shoot_mode"));
				int fpsShootCount = cursor.getInt(cursor.getColumnIndex("fps_shoot_count"));
				int fpsShootCountLeft = cursor.getInt(cursor.getColumnIndex("fps_shoot_count_left"));
				int fpsShootCountRight = cursor.getInt(cursor.getColumnIndex("fps_shoot_count_right"));
				item.offset = fpsStyle;
				item.flags = fpsShootMode;
				item.mask = fpsShootCount;
				item.cycle = fpsShootCountLeft;
				item.timeout = fpsShootCountRight;
				int gyroscopeFpsStyle = cursor.getInt(cursor.getColumnIndex("gyroscope_fps_style"));
				int gyroscopeFpsShootMode = cursor.getInt(cursor.getColumnIndex("gyroscope_fps_shoot_mode"));
				int gyroscopeFpsShootCount = cursor.getInt(cursor.getColumnIndex("gyroscope_fps_shoot_count"));
				String gyroscopeFpsStartkey = cursor.getString(cursor.getColumnIndex("gyroscope_fps_startkey"));
				item.threshold = gyroscopeFpsStyle;
				item.level = gyroscopeFpsShootMode;
				item.hold = gyroscopeFpsShootCount;
				item.scriptName = gyroscopeFpsStartkey;
				int slideStyle = cursor.getInt(cursor.getColumnIndex("slide_style"));
				int slideRange = cursor.getInt(cursor.getColumnIndex("slide_range"));
				int slideTime = cursor.getInt(cursor.getColumnIndex("slide_time"));
				int slideDelay = cursor.getInt(cursor.getColumnIndex("slide_delay"));
				item.curve = slideStyle;
				item.fade = slideRange;
				item.radius = slideTime;
				item.lockFlag = slideDelay;
				int macroStyle = cursor.getInt(cursor.getColumnIndex("macro_style"));
				String macroStopkey = cursor.getString(cursor.getColumnIndex("macro_stopkey"));
				String macroTogglekey = cursor.getString(cursor.getColumnIndex("macro_togglekey"));
				String macroSavekey = cursor.getString(cursor.getColumnIndex("macro_savekey"));
				item.anchor = macroStyle;
				item.macroName = macroStopkey;
				item.macroTitle = macroTogglekey;
				item.bindName = macroSavekey;
				int joystickRadius = cursor.getInt(cursor.getColumnIndex("joystick_radius"));
				int joystickDelayTime = cursor.getInt(cursor.getColumnIndex("joystick_delay_time"));
				int joystickRadiusPercent = cursor.getInt(cursor.getColumnIndex("joystick_radius_percent"));
				String joystickStopkey = cursor.getString(cursor.getColumnIndex("joystick_stopkey"));
				int joystickSwitchPercent = cursor.getInt(cursor.getColumnIndex("joystick_switch_percent"));
				int joystickSwitchMode = cursor.getInt(cursor.getColumnIndex("joystick_switch_mode"));
				int joystickNavigateMode = cursor.getInt(cursor.getColumnIndex("joystick_navigate_mode"));
				String joystickNavigateByMouseStopkey = cursor.getString(cursor.getColumnIndex("joystick_navigate_by_mouse_stopkey"));
				int joystickNavigateByMouseLasting = cursor.getInt(cursor.getColumnIndex("joystick_navigate_by_mouse_lasting"));
				int joystickKeepPressingMode = cursor.getInt(cursor.getColumnIndex("joystick_keep_pressing_mode"));
				item.gain = joystickRadius;
				item.pace = joystickDelayTime;
				item.wait = joystickRadiusPercent;
				item.profileName = joystickStopkey;
				item.width = joystickSwitchPercent;
				item.step = joystickSwitchMode;
				item.active = joystickNavigateMode;
				item.caption = joystickNavigateByMouseStopkey;
				item.maxTicks = joystickNavigateByMouseLasting;
				item.minTicks = joystickKeepPressingMode;
				int mouseRectFlag = cursor.getInt(cursor.getColumnIndex("mouse_rect_flag"));
				int mouseRectLeft = cursor.getInt(cursor.getColumnIndex("mouse_rect_left"));
				int mouseRectTop = cursor.getInt(cursor.getColumnIndex("mouse_rect_top"));
				int mouseRectRight = cursor.getInt(cursor.getColumnIndex("mouse_rect_right"));
				int mouseRectBottom = cursor.getInt(cursor.getColumnIndex("mouse_rect_bottom"));
				int mouseRadius = cursor.getInt(cursor.getColumnIndex("mouse_radius"));
				int mouseLockUnlock = cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock"));
				int mouseLockUnlockDelay = cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock_delay"));
				int mouseLockUnlockCall = cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock_call"));
				int mouseLockAgain = cursor.getInt(cursor.getColumnIndex("mouse_lock_again"));
				int mouseLockAgainDelay = cursor.getInt(cursor.getColumnIndex("mouse_lock_again_delay"));
				int mouseLockAgainTouchType = cursor.getInt(cursor.getColumnIndex("mouse_lock_again_touch_type"));
				int mousePushJoystickAgain = cursor.getInt(cursor.getColumnIndex("mouse_push_joystick_again"));
				int mousePushJoystickAgainDelay = cursor.getInt(cursor.getColumnIndex("mouse_push_joystick_again_delay"));
				int mouseSensitivity = cursor.getInt(cursor.getColumnIndex("mouse_sensitivity"));
				int mousePointerSensitivity = cursor.getInt(cursor.getColumnIndex("mouse_pointer_sensitivity"));
				String mouseStopkey = cursor.getString(cursor.getColumnIndex("mouse_stopkey"));
				int mouseSpeedHorizontalSensitivity = cursor.getInt(cursor.getColumnIndex("mouse_speed_horizontal_sensitivity"));
				int mouseSpeedVerticalSensitivity = cursor.getInt(cursor.getColumnIndex("mouse_speed_vertical_sensitivity"));
				String mouseSpeedStopkey = cursor.getString(cursor.getColumnIndex("mouse_speed_stopkey"));
				int mouseFollowedLeft = cursor.getInt(cursor.getColumnIndex("mouse_followed_left"));
				int mouseFollowedRight = cursor.getInt(cursor.getColumnIndex("mouse_followed_right"));
				String mouseFollowedStopkey = cursor.getString(cursor.getColumnIndex("mouse_followed_stopkey"));
				int mouseTargetedPercent = cursor.getInt(cursor.getColumnIndex("mouse_targeted_percent"));
				int mouseTargetedTrigger = cursor.getInt(cursor.getColumnIndex("mouse_targeted_trigger"));
				int mouseTargetedFast = cursor.getInt(cursor.getColumnIndex("mouse_targeted_fast"));
				int mouseTargetedMovable = cursor.getInt(cursor.getColumnIndex("mouse_targeted_movable"));
				int mouseRightDrop = cursor.getInt(cursor.getColumnIndex("mouse_right_drop"));
				int mouseLockAutoReleaseDelay = cursor.getInt(cursor.getColumnIndex("mouse_lock_auto_release_delay"));
				item.touchMode = mouseRectFlag;
				// The four mouse_rect_* columns become one Rect, in left, top, right, bottom
				// order.
				item.touchBounds = new Rect(mouseRectLeft, mouseRectTop, mouseRectRight, mouseRectBottom);
				item.axisRate = mouseRadius;
				item.lastTick = mouseLockUnlock;
				item.tickRate = mouseLockUnlockDelay;
				item.tickBias = mouseLockUnlockCall;
				item.holdTicks = mouseLockAgain;
				item.holdLimit = mouseLockAgainDelay;
				item.holdCount = mouseLockAgainTouchType;
				item.holdMode = mousePushJoystickAgain;
				item.holdDelay = mousePushJoystickAgainDelay;
				item.pressCount = mouseSensitivity;
				item.pressKeys = mousePointerSensitivity;
				item.pressCodes = mouseStopkey;
				item.pressNames = mouseSpeedHorizontalSensitivity;
				item.pressMode = mouseSpeedVerticalSensitivity;
				item.axisName = mouseSpeedStopkey;
				item.axisInvert = mouseFollowedLeft;
				item.axisScale = mouseFollowedRight;
				item.wheelName = mouseFollowedStopkey;
				item.wheelRate = mouseTargetedPercent;
				item.wheelStep = mouseTargetedTrigger;
				item.wheelMode = mouseTargetedFast;
				item.wheelCount = mouseTargetedMovable;
				item.touchCount = mouseRightDrop;
				item.axisIndex = mouseLockAutoReleaseDelay;
				int wheelSensitivity = cursor.getInt(cursor.getColumnIndex("wheel_sensitivity"));
				String wheelStopkey = cursor.getString(cursor.getColumnIndex("wheel_stopkey"));
				item.touchSlots = wheelSensitivity;
				item.touchName = wheelStopkey;
				int stuckUpDown = cursor.getInt(cursor.getColumnIndex("stuck_up_down"));
				int stuckCancelThrow = cursor.getInt(cursor.getColumnIndex("stuck_cancel_throw"));
				item.startX = stuckUpDown;
				item.startY = stuckCancelThrow;
				item.lastX = cursor.getInt(cursor.getColumnIndex("simulator_alpha"));
				item.lastY = cursor.getInt(cursor.getColumnIndex("simulator_size"));
				int simulatorPosX = cursor.getInt(cursor.getColumnIndex("simulator_posX"));
				int simulatorPosY = cursor.getInt(cursor.getColumnIndex("simulator_posY"));
				item.cursor = new Point(simulatorPosX, simulatorPosY);
				item.dragLimit = cursor.getInt(cursor.getColumnIndex("sight_auto_on"));
				item.dragMode = cursor.getInt(cursor.getColumnIndex("detect_size"));
				item.dragLabel = cursor.getString(cursor.getColumnIndex("mouse_mapping_keys"));
				item.dragName = cursor.getString(cursor.getColumnIndex("mouse_intensity_toggle_key"));
				item.dragCount = cursor.getInt(cursor.getColumnIndex("mouse_intensity_toggle_light"));
				// These four columns hold the Gson JSON text that insertConfigKey writes from
				// slotTicks, slotNames, slotCodes and slotLabels; each setter gets the raw text.
				item.setSlotTicks(cursor.getString(cursor.getColumnIndex("mouse_intensity")));
				item.setSlotNames(cursor.getString(cursor.getColumnIndex("mouse_intensity_key")));
				item.setSlotCodes(cursor.getString(cursor.getColumnIndex("mouse_intensity_light")));
				item.setSlotLabels(cursor.getString(cursor.getColumnIndex("mouse_intensity_adjustment")));
				item.slotFlag = cursor.getInt(cursor.getColumnIndex("mouse_mapping_function"));
				item.slotLimit = cursor.getInt(cursor.getColumnIndex("mouse_mapping_function_data"));
				item.slotMode = cursor.getInt(cursor.getColumnIndex("mouse_auto_click"));
				item.slotCount = cursor.getInt(cursor.getColumnIndex("mouse_auto_click_per_second"));
				item.slotIndex = cursor.getInt(cursor.getColumnIndex("mouse_auto_click_light"));
				item.slotText = cursor.getString(cursor.getColumnIndex("mouse_auto_click_toggle_key"));
				item.slotRate = cursor.getInt(cursor.getColumnIndex("key_event_code"));
				item.slotBias = cursor.getInt(cursor.getColumnIndex("sight_auto_slide"));
				result.add(item);
			}
			cursor.close();
		}
		int macroCount = result.size();
		if (macroCount > 0) {
			for (int i = 0; i < macroCount; ++i) {
				com.ixvivel.game.device.MouseConfig item = result.get(i);
				if (item != null) {
					// clearSteps runs first, so only the steps loaded here remain on the item.
					item.clearSteps();
					// Macro steps are stored under bindName when it is set and under the key name
					// otherwise. insertConfigKey uses the same rule, and the two must stay in
					// step.
					String bindName = TextUtils.isEmpty(item.bindName) ? item.mode : item.bindName;
					ArrayList<MacroPoint> steps = loadMacros(configId, bindName);
					if (steps.size() > 0) {
						for (int j = 0; j < steps.size(); ++j) {
							MacroPoint step = steps.get(j);
							if (step != null) {
								item.addStep(step);
							}
						}
					}
				}
			}
		}
		if (result.size() > 0) {
			for (int i = 0; i < result.size(); ++i) {
				com.ixvivel.game.device.MouseConfig item = result.get(i);
				if (item != null) {
					item.clearEvents();
					String keyName = item.mode;
					// Each mapping opens and releases its own handle for the shadow query, while
					// the outer open keeps the database from closing between them.
					SQLiteDatabase shadowDb = openReadDatabase();
					ArrayList<KeyMappingItem> shadowEvents = new ArrayList();
					// Shadow events are keyed by the mapping's key name, never by bindName.
					Cursor shadowCursor = shadowDb.query("shadowinfo", null, "configId = ? AND keyName = ?",
							new String[]{String.valueOf(configId), keyName}, null, null, null, null);
					if (shadowCursor != null) {
						while (shadowCursor.moveToNext()) {
							KeyMappingItem eventItem = new KeyMappingItem();
							// The id column becomes the event's keyName.
							String shadowKeyName = shadowCursor.getString(shadowCursor.getColumnIndex("id"));
							int eventPosX = shadowCursor.getInt(shadowCursor.getColumnIndex("posX"));
							int eventPosY = shadowCursor.getInt(shadowCursor.getColumnIndex("posY"));
							int eventStyle = shadowCursor.getInt(shadowCursor.getColumnIndex("style"));
							int fireSimulatorGpkey = shadowCursor.getInt(shadowCursor.getColumnIndex("fire_simulator_gpkey"));
							int relockMouseTouchType = shadowCursor.getInt(shadowCursor.getColumnIndex("relock_mouse_touch_type"));
							int relockMouseDelay = shadowCursor.getInt(shadowCursor.getColumnIndex("relock_mouse_delay"));
							int repushJoystickTouchType = shadowCursor.getInt(shadowCursor.getColumnIndex("repush_joystick_touch_type"));
							int repushJoystickDelay = shadowCursor.getInt(shadowCursor.getColumnIndex("repush_joystick_delay"));
							String shadowDescription = shadowCursor.getString(shadowCursor.getColumnIndex("description"));
							eventItem.keyName = shadowKeyName;
							eventItem.position = new Point(eventPosX, eventPosY);
							eventItem.mode = eventStyle;
							eventItem.flags = fireSimulatorGpkey;
							eventItem.columns = relockMouseTouchType;
							eventItem.maxX = relockMouseDelay;
							eventItem.spacing = repushJoystickTouchType;
							eventItem.maxY = repushJoystickDelay;
							eventItem.label = shadowDescription;
							shadowEvents.add(eventItem);
						}
						shadowCursor.close();
					}
					release();
					if (shadowEvents.size() > 0) {
						for (int k = 0; k < shadowEvents.size(); ++k) {
							KeyMappingItem eventItem = shadowEvents.get(k);
							if (eventItem != null) {
								item.addEvent(eventItem);
							}
						}
					}
				}
			}
		}
		// Balances the open at the start of the method; this release may be the one that closes
		// the database.
		release();
		ArrayList<com.ixvivel.game.device.MouseConfig> resultCopy = new ArrayList();
		for (com.ixvivel.game.device.MouseConfig item : result) {
			com.ixvivel.game.device.MouseConfig copyItem = new com.ixvivel.game.device.MouseConfig();
			copyItem.copyFrom(item);
			resultCopy.add(copyItem);
		}
		// The cache takes the copies and the caller gets the originals.
		keyInfoListCache.put(configId, resultCopy);
		return result;
	}

	/**
	 * Collects the mapping whose key name is mode from every config of the game, one MouseConfig
	 * per keyinfo row, with its macro steps but without shadow events. Nothing is cached.
	 * configIds runs in step with result, so each row's steps are loaded for its own config.
	 */
	public final ArrayList<com.ixvivel.game.device.MouseConfig> loadKeyInfos(String gameName, String mode) {
		SQLiteDatabase db = openReadDatabase();
		ArrayList<com.ixvivel.game.device.MouseConfig> result = new ArrayList();
		ArrayList<Integer> configIds = new ArrayList();
		Cursor cursor = db.query("keyinfo", null, "keyName = ? AND configId IN (SELECT _id FROM config WHERE gameName = ?)",
				new String[]{mode, gameName}, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				com.ixvivel.game.device.MouseConfig item = new com.ixvivel.game.device.MouseConfig();
				int posX = cursor.getInt(cursor.getColumnIndex("posX"));
				int posY = cursor.getInt(cursor.getColumnIndex("posY"));
				int style = cursor.getInt(cursor.getColumnIndex("style"));
				String description = cursor.getString(cursor.getColumnIndex("description"));
				int locked = cursor.getInt(cursor.getColumnIndex("locked"));
				// Every row matched keyName = mode, so the argument is used rather than reading
				// the column.
				item.mode = mode;
				item.origin = new Point(posX, posY);
				item.state = style;
				item.label = description;
				item.speed = locked;
				int touchStyle = cursor.getInt(cursor.getColumnIndex("touch_style"));
				int touchContinueCount = cursor.getInt(cursor.getColumnIndex("touch_continue_count"));
				int touchFirearms = cursor.getInt(cursor.getColumnIndex("touch_firearms"));
				int touchIgnoreSingleKey = cursor.getInt(cursor.getColumnIndex("touch_ignore_single_key"));
				item.accel = touchStyle;
				item.deadzone = touchContinueCount;
				item.invert = touchFirearms;
				item.smoothing = touchIgnoreSingleKey;
				int mobaReverse = cursor.getInt(cursor.getColumnIndex("moba_reverse"));
				int mobaAlone = cursor.getInt(cursor.getColumnIndex("moba_alone"));
				int mobaRadius = cursor.getInt(cursor.getColumnIndex("moba_radius"));
				item.sensitivity = mobaReverse;
				item.buttonMap = mobaAlone;
				item.dpi = mobaRadius;
				item.delay = cursor.getInt(cursor.getColumnIndex("ev_sensitivity"));
				item.repeat = cursor.getInt(cursor.getColumnIndex("ev_launch_mode"));
				item.repeatLimit = cursor.getInt(cursor.getColumnIndex("lv_alpha"));
				item.count = cursor.getInt(cursor.getColumnIndex("lv_launch_mode"));
				item.interval = cursor.getInt(cursor.getColumnIndex("lv_mouse_factor"));
				int fpsStyle = cursor.getInt(cursor.getColumnIndex("fps_style"));
				int fpsShootMode = cursor.getInt(cursor.getColumnIndex("fps_shoot_mode"));
				int fpsShootCount = cursor.getInt(cursor.getColumnIndex("fps_shoot_count"));
				int fpsShootCountLeft = cursor.getInt(cursor.getColumnIndex("fps_shoot_count_left"));
				int fpsShootCountRight = cursor.getInt(cursor.getColumnIndex("fps_shoot_count_right"));
				item.offset = fpsStyle;
				item.flags = fpsShootMode;
				item.mask = fpsShootCount;
				item.cycle = fpsShootCountLeft;
				item.timeout = fpsShootCountRight;
				int gyroscopeFpsStyle = cursor.getInt(cursor.getColumnIndex("gyroscope_fps_style"));
				int gyroscopeFpsShootMode = cursor.getInt(cursor.getColumnIndex("gyroscope_fps_shoot_mode"));
				int gyroscopeFpsShootCount = cursor.getInt(cursor.getColumnIndex("gyroscope_fps_shoot_count"));
				String gyroscopeFpsStartkey = cursor.getString(cursor.getColumnIndex("gyroscope_fps_startkey"));
				item.threshold = gyroscopeFpsStyle;
				item.level = gyroscopeFpsShootMode;
				item.hold = gyroscopeFpsShootCount;
				item.scriptName = gyroscopeFpsStartkey;
				int slideStyle = cursor.getInt(cursor.getColumnIndex("slide_style"));
				int slideRange = cursor.getInt(cursor.getColumnIndex("slide_range"));
				int slideTime = cursor.getInt(cursor.getColumnIndex("slide_time"));
				int slideDelay = cursor.getInt(cursor.getColumnIndex("slide_delay"));
				item.curve = slideStyle;
				item.fade = slideRange;
				item.radius = slideTime;
				item.lockFlag = slideDelay;
				int macroStyle = cursor.getInt(cursor.getColumnIndex("macro_style"));
				String macroStopkey = cursor.getString(cursor.getColumnIndex("macro_stopkey"));
				String macroTogglekey = cursor.getString(cursor.getColumnIndex("macro_togglekey"));
				String macroSavekey = cursor.getString(cursor.getColumnIndex("macro_savekey"));
				item.anchor = macroStyle;
				item.macroName = macroStopkey;
				item.macroTitle = macroTogglekey;
				item.bindName = macroSavekey;
				int joystickRadius = cursor.getInt(cursor.getColumnIndex("joystick_radius"));
				int joystickDelayTime = cursor.getInt(cursor.getColumnIndex("joystick_delay_time"));
				int joystickRadiusPercent = cursor.getInt(cursor.getColumnIndex("joystick_radius_percent"));
				String joystickStopkey = cursor.getString(cursor.getColumnIndex("joystick_stopkey"));
				int joystickSwitchPercent = cursor.getInt(cursor.getColumnIndex("joystick_switch_percent"));
				int joystickSwitchMode = cursor.getInt(cursor.getColumnIndex("joystick_switch_mode"));
				int joystickNavigateMode = cursor.getInt(cursor.getColumnIndex("joystick_navigate_mode"));
				String joystickNavigateByMouseStopkey = cursor.getString(cursor.getColumnIndex("joystick_navigate_by_mouse_stopkey"));
				int joystickNavigateByMouseLasting = cursor.getInt(cursor.getColumnIndex("joystick_navigate_by_mouse_lasting"));
				int joystickKeepPressingMode = cursor.getInt(cursor.getColumnIndex("joystick_keep_pressing_mode"));
				item.gain = joystickRadius;
				item.pace = joystickDelayTime;
				item.wait = joystickRadiusPercent;
				item.profileName = joystickStopkey;
				item.width = joystickSwitchPercent;
				item.step = joystickSwitchMode;
				item.active = joystickNavigateMode;
				item.caption = joystickNavigateByMouseStopkey;
				item.maxTicks = joystickNavigateByMouseLasting;
				item.minTicks = joystickKeepPressingMode;
				int mouseRectFlag = cursor.getInt(cursor.getColumnIndex("mouse_rect_flag"));
				int mouseRectLeft = cursor.getInt(cursor.getColumnIndex("mouse_rect_left"));
				int mouseRectTop = cursor.getInt(cursor.getColumnIndex("mouse_rect_top"));
				int mouseRectRight = cursor.getInt(cursor.getColumnIndex("mouse_rect_right"));
				int mouseRectBottom = cursor.getInt(cursor.getColumnIndex("mouse_rect_bottom"));
				int mouseRadius = cursor.getInt(cursor.getColumnIndex("mouse_radius"));
				int mouseLockUnlock = cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock"));
				int mouseLockUnlockDelay = cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock_delay"));
				int mouseLockUnlockCall = cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock_call"));
				int mouseLockAgain = cursor.getInt(cursor.getColumnIndex("mouse_lock_again"));
				int mouseLockAgainDelay = cursor.getInt(cursor.getColumnIndex("mouse_lock_again_delay"));
				int mouseLockAgainTouchType = cursor.getInt(cursor.getColumnIndex("mouse_lock_again_touch_type"));
				int mousePushJoystickAgain = cursor.getInt(cursor.getColumnIndex("mouse_push_joystick_again"));
				int mousePushJoystickAgainDelay = cursor.getInt(cursor.getColumnIndex("mouse_push_joystick_again_delay"));
				int mouseSensitivity = cursor.getInt(cursor.getColumnIndex("mouse_sensitivity"));
				int mousePointerSensitivity = cursor.getInt(cursor.getColumnIndex("mouse_pointer_sensitivity"));
				String mouseStopkey = cursor.getString(cursor.getColumnIndex("mouse_stopkey"));
				int mouseSpeedHorizontalSensitivity = cursor.getInt(cursor.getColumnIndex("mouse_speed_horizontal_sensitivity"));
				int mouseSpeedVerticalSensitivity = cursor.getInt(cursor.getColumnIndex("mouse_speed_vertical_sensitivity"));
				String mouseSpeedStopkey = cursor.getString(cursor.getColumnIndex("mouse_speed_stopkey"));
				int mouseFollowedLeft = cursor.getInt(cursor.getColumnIndex("mouse_followed_left"));
				int mouseFollowedRight = cursor.getInt(cursor.getColumnIndex("mouse_followed_right"));
				String mouseFollowedStopkey = cursor.getString(cursor.getColumnIndex("mouse_followed_stopkey"));
				int mouseTargetedPercent = cursor.getInt(cursor.getColumnIndex("mouse_targeted_percent"));
				int mouseTargetedTrigger = cursor.getInt(cursor.getColumnIndex("mouse_targeted_trigger"));
				int mouseTargetedFast = cursor.getInt(cursor.getColumnIndex("mouse_targeted_fast"));
				int mouseTargetedMovable = cursor.getInt(cursor.getColumnIndex("mouse_targeted_movable"));
				int mouseRightDrop = cursor.getInt(cursor.getColumnIndex("mouse_right_drop"));
				int mouseLockAutoReleaseDelay = cursor.getInt(cursor.getColumnIndex("mouse_lock_auto_release_delay"));
				item.touchMode = mouseRectFlag;
				item.touchBounds = new Rect(mouseRectLeft, mouseRectTop, mouseRectRight, mouseRectBottom);
				item.axisRate = mouseRadius;
				item.lastTick = mouseLockUnlock;
				item.tickRate = mouseLockUnlockDelay;
				item.tickBias = mouseLockUnlockCall;
				item.holdTicks = mouseLockAgain;
				item.holdLimit = mouseLockAgainDelay;
				item.holdCount = mouseLockAgainTouchType;
				item.holdMode = mousePushJoystickAgain;
				item.holdDelay = mousePushJoystickAgainDelay;
				item.pressCount = mouseSensitivity;
				item.pressKeys = mousePointerSensitivity;
				item.pressCodes = mouseStopkey;
				item.pressNames = mouseSpeedHorizontalSensitivity;
				item.pressMode = mouseSpeedVerticalSensitivity;
				item.axisName = mouseSpeedStopkey;
				item.axisInvert = mouseFollowedLeft;
				item.axisScale = mouseFollowedRight;
				item.wheelName = mouseFollowedStopkey;
				item.wheelRate = mouseTargetedPercent;
				item.wheelStep = mouseTargetedTrigger;
				item.wheelMode = mouseTargetedFast;
				item.wheelCount = mouseTargetedMovable;
				item.touchCount = mouseRightDrop;
				item.axisIndex = mouseLockAutoReleaseDelay;
				int wheelSensitivity = cursor.getInt(cursor.getColumnIndex("wheel_sensitivity"));
				String wheelStopkey = cursor.getString(cursor.getColumnIndex("wheel_stopkey"));
				item.touchSlots = wheelSensitivity;
				item.touchName = wheelStopkey;
				int stuckUpDown = cursor.getInt(cursor.getColumnIndex("stuck_up_down"));
				int stuckCancelThrow = cursor.getInt(cursor.getColumnIndex("stuck_cancel_throw"));
				item.startX = stuckUpDown;
				item.startY = stuckCancelThrow;
				item.lastX = cursor.getInt(cursor.getColumnIndex("simulator_alpha"));
				item.lastY = cursor.getInt(cursor.getColumnIndex("simulator_size"));
				int simulatorPosX = cursor.getInt(cursor.getColumnIndex("simulator_posX"));
				int simulatorPosY = cursor.getInt(cursor.getColumnIndex("simulator_posY"));
				item.cursor = new Point(simulatorPosX, simulatorPosY);
				item.dragLimit = cursor.getInt(cursor.getColumnIndex("sight_auto_on"));
				item.dragMode = cursor.getInt(cursor.getColumnIndex("detect_size"));
				item.dragLabel = cursor.getString(cursor.getColumnIndex("mouse_mapping_keys"));
				item.dragName = cursor.getString(cursor.getColumnIndex("mouse_intensity_toggle_key"));
				item.dragCount = cursor.getInt(cursor.getColumnIndex("mouse_intensity_toggle_light"));
				item.setSlotTicks(cursor.getString(cursor.getColumnIndex("mouse_intensity")));
				item.setSlotNames(cursor.getString(cursor.getColumnIndex("mouse_intensity_key")));
				item.setSlotCodes(cursor.getString(cursor.getColumnIndex("mouse_intensity_light")));
				item.setSlotLabels(cursor.getString(cursor.getColumnIndex("mouse_intensity_adjustment")));
				item.slotFlag = cursor.getInt(cursor.getColumnIndex("mouse_mapping_function"));
				item.slotLimit = cursor.getInt(cursor.getColumnIndex("mouse_mapping_function_data"));
				item.slotMode = cursor.getInt(cursor.getColumnIndex("mouse_auto_click"));
				item.slotCount = cursor.getInt(cursor.getColumnIndex("mouse_auto_click_per_second"));
				item.slotIndex = cursor.getInt(cursor.getColumnIndex("mouse_auto_click_light"));
				item.slotText = cursor.getString(cursor.getColumnIndex("mouse_auto_click_toggle_key"));
				item.slotRate = cursor.getInt(cursor.getColumnIndex("key_event_code"));
				item.slotBias = cursor.getInt(cursor.getColumnIndex("sight_auto_slide"));
				result.add(item);
				configIds.add(cursor.getInt(cursor.getColumnIndex("configId")));
			}
			cursor.close();
		}
		// Released before the macro loop, since loadMacros opens and releases on its own.
		release();
		int macroCount = result.size();
		if (macroCount > 0) {
			for (int i = 0; i < macroCount; ++i) {
				com.ixvivel.game.device.MouseConfig item = result.get(i);
				if (item != null) {
					item.clearSteps();
					String bindName = TextUtils.isEmpty(item.bindName) ? item.mode : item.bindName;
					// Index i lines up with the row that produced result.get(i), because both
					// lists grew in the same loop.
					ArrayList<MacroPoint> steps = loadMacros(configIds.get(i).intValue(), bindName);
					if (steps.size() > 0) {
						for (int j = 0; j < steps.size(); ++j) {
							MacroPoint step = steps.get(j);
							if (step != null) {
								item.addStep(step);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the macro steps stored for one config and key name, in cursor order, or an empty
	 * list. The key name is whatever the caller passes, bindName or the mapping's key.
	 */
	public final ArrayList<MacroPoint> loadMacros(int configId, String mode) {
		SQLiteDatabase db = openReadDatabase();
		ArrayList<MacroPoint> result = new ArrayList();
		Cursor cursor = db.query("macroinfo", null, "configId = ? AND keyName = ?", new String[]{String.valueOf(configId), mode}, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MacroPoint item = new MacroPoint();
				// The id column becomes label; insertConfigKey writes label back into the same
				// column.
				String label = cursor.getString(cursor.getColumnIndex("id"));
				int posX = cursor.getInt(cursor.getColumnIndex("posX"));
				int posY = cursor.getInt(cursor.getColumnIndex("posY"));
				String touchTarget = cursor.getString(cursor.getColumnIndex("touch_target"));
				int style = cursor.getInt(cursor.getColumnIndex("style"));
				int intervalTime = cursor.getInt(cursor.getColumnIndex("interval_time"));
				int continueTime = cursor.getInt(cursor.getColumnIndex("continue_time"));
				String description = cursor.getString(cursor.getColumnIndex("description"));
				int notRepeatable = cursor.getInt(cursor.getColumnIndex("not_repeatable"));
				item.label = label;
				item.position = new Point(posX, posY);
				item.group = touchTarget;
				item.type = style;
				item.width = intervalTime;
				item.height = continueTime;
				item.note = description;
				item.count = notRepeatable;
				item.pressTime = cursor.getInt(cursor.getColumnIndex("touch_style"));
				int mobaReverse = cursor.getInt(cursor.getColumnIndex("moba_reverse"));
				int mobaRadius = cursor.getInt(cursor.getColumnIndex("moba_radius"));
				item.delay = mobaReverse;
				item.offsetX = mobaRadius;
				int slideStyle = cursor.getInt(cursor.getColumnIndex("slide_style"));
				int slideRange = cursor.getInt(cursor.getColumnIndex("slide_range"));
				item.holdTime = slideStyle;
				item.offsetY = slideRange;
				int mouseKeyCode = cursor.getInt(cursor.getColumnIndex("mouse_key_code"));
				int mouseKeyEvent = cursor.getInt(cursor.getColumnIndex("mouse_key_event"));
				int mouseKeyTime = cursor.getInt(cursor.getColumnIndex("mouse_key_time"));
				item.repeat = mouseKeyCode;
				item.swipeX = mouseKeyEvent;
				item.swipeY = mouseKeyTime;
				result.add(item);
			}
			cursor.close();
		}
		release();
		return result;
	}

	/**
	 * Each call adds a row, and getPackageNames returns them all, repeats included.
	 */
	public final void insertGameAppInfo(String packageName, String appName) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("appName", appName);
		values.put("pkName", packageName);
		db.insert("gameappinfo", null, values);
		release();
	}

	/**
	 * Lists the pkName of every gameappinfo row in cursor order, or an empty list.
	 */
	public final ArrayList<String> getPackageNames() {
		SQLiteDatabase db = openReadDatabase();
		ArrayList<String> result = new ArrayList();
		Cursor cursor = db.query("gameappinfo", null, null, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				result.add(cursor.getString(cursor.getColumnIndex("pkName")));
			}
			cursor.close();
		}
		release();
		return result;
	}

	/**
	 * Saves one key mapping of a config. slot.index is used as the config id, slot.mapping as the
	 * mapping and slot.label as the game name. It inserts the keyinfo row, replaces the key's
	 * macroinfo and shadowinfo rows with the mapping's steps and events, and drops the config's
	 * cached key list.
	 */
	public final void insertConfigKey(final MacroSlot slot) {
		SQLiteDatabase db = openWriteDatabase();
		ContentValues values = new ContentValues();
		values.put("configId", Integer.valueOf(slot.index));
		// Field names differ from column names; the pairs here match loadKeyInfosByConfig and
		// loadKeyInfos exactly.
		values.put("keyName", slot.mapping.mode);
		values.put("posX", Integer.valueOf(slot.mapping.origin.x));
		values.put("posY", Integer.valueOf(slot.mapping.origin.y));
		values.put("style", Integer.valueOf(slot.mapping.state));
		values.put("description", slot.mapping.label);
		values.put("locked", Integer.valueOf(slot.mapping.speed));
		values.put("touch_style", Integer.valueOf(slot.mapping.accel));
		values.put("touch_continue_count", Integer.valueOf(slot.mapping.deadzone));
		values.put("touch_firearms", Integer.valueOf(slot.mapping.invert));
		values.put("touch_ignore_single_key", Integer.valueOf(slot.mapping.smoothing));
		values.put("moba_reverse", Integer.valueOf(slot.mapping.sensitivity));
		values.put("moba_alone", Integer.valueOf(slot.mapping.buttonMap));
		values.put("moba_radius", Integer.valueOf(slot.mapping.dpi));
		values.put("ev_sensitivity", Integer.valueOf(slot.mapping.delay));
		values.put("ev_launch_mode", Integer.valueOf(slot.mapping.repeat));
		values.put("lv_alpha", Integer.valueOf(slot.mapping.repeatLimit));
		values.put("lv_launch_mode", Integer.valueOf(slot.mapping.count));
		values.put("lv_mouse_factor", Integer.valueOf(slot.mapping.interval));
		values.put("fps_style", Integer.valueOf(slot.mapping.offset));
		values.put("fps_shoot_mode", Integer.valueOf(slot.mapping.flags));
		values.put("fps_shoot_count", Integer.valueOf(slot.mapping.mask));
		values.put("fps_shoot_count_left", Integer.valueOf(slot.mapping.cycle));
		values.put("fps_shoot_count_right", Integer.valueOf(slot.mapping.timeout));
		values.put("gyroscope_fps_style", Integer.valueOf(slot.mapping.threshold));
		values.put("gyroscope_fps_shoot_mode", Integer.valueOf(slot.mapping.level));
		values.put("gyroscope_fps_shoot_count", Integer.valueOf(slot.mapping.hold));
		values.put("gyroscope_fps_startkey", slot.mapping.scriptName);
		values.put("slide_style", Integer.valueOf(slot.mapping.curve));
		values.put("slide_range", Integer.valueOf(slot.mapping.fade));
		values.put("slide_time", Integer.valueOf(slot.mapping.radius));
		values.put("slide_delay", Integer.valueOf(slot.mapping.lockFlag));
		values.put("macro_style", Integer.valueOf(slot.mapping.anchor));
		values.put("macro_stopkey", slot.mapping.macroName);
		values.put("macro_togglekey", slot.mapping.macroTitle);
		values.put("macro_savekey", slot.mapping.bindName);
		values.put("joystick_radius", Integer.valueOf(slot.mapping.gain));
		values.put("joystick_delay_time", Integer.valueOf(slot.mapping.pace));
		values.put("joystick_radius_percent", Integer.valueOf(slot.mapping.wait));
		values.put("joystick_stopkey", slot.mapping.profileName);
		values.put("joystick_switch_percent", Integer.valueOf(slot.mapping.width));
		values.put("joystick_switch_mode", Integer.valueOf(slot.mapping.step));
		values.put("joystick_navigate_mode", Integer.valueOf(slot.mapping.active));
		values.put("joystick_navigate_by_mouse_stopkey", slot.mapping.caption);
		values.put("joystick_navigate_by_mouse_lasting", Integer.valueOf(slot.mapping.maxTicks));
		values.put("joystick_keep_pressing_mode", Integer.valueOf(slot.mapping.minTicks));
		values.put("mouse_rect_flag", Integer.valueOf(slot.mapping.touchMode));
		values.put("mouse_rect_left", Integer.valueOf(slot.mapping.touchBounds.left));
		values.put("mouse_rect_top", Integer.valueOf(slot.mapping.touchBounds.top));
		values.put("mouse_rect_right", Integer.valueOf(slot.mapping.touchBounds.right));
		values.put("mouse_rect_bottom", Integer.valueOf(slot.mapping.touchBounds.bottom));
		values.put("mouse_radius", Integer.valueOf(slot.mapping.axisRate));
		values.put("mouse_lock_unlock", Integer.valueOf(slot.mapping.lastTick));
		values.put("mouse_lock_unlock_delay", Integer.valueOf(slot.mapping.tickRate));
		values.put("mouse_lock_unlock_call", Integer.valueOf(slot.mapping.tickBias));
		values.put("mouse_lock_again", Integer.valueOf(slot.mapping.holdTicks));
		values.put("mouse_lock_again_delay", Integer.valueOf(slot.mapping.holdLimit));
		values.put("mouse_lock_again_touch_type", Integer.valueOf(slot.mapping.holdCount));
		values.put("mouse_push_joystick_again", Integer.valueOf(slot.mapping.holdMode));
		values.put("mouse_push_joystick_again_delay", Integer.valueOf(slot.mapping.holdDelay));
		values.put("mouse_sensitivity", Integer.valueOf(slot.mapping.pressCount));
		values.put("mouse_pointer_sensitivity", Integer.valueOf(slot.mapping.pressKeys));
		values.put("mouse_stopkey", slot.mapping.pressCodes);
		values.put("mouse_speed_horizontal_sensitivity", Integer.valueOf(slot.mapping.pressNames));
		values.put("mouse_speed_vertical_sensitivity", Integer.valueOf(slot.mapping.pressMode));
		values.put("mouse_speed_stopkey", slot.mapping.axisName);
		values.put("mouse_followed_left", Integer.valueOf(slot.mapping.axisInvert));
		values.put("mouse_followed_right", Integer.valueOf(slot.mapping.axisScale));
		values.put("mouse_followed_stopkey", slot.mapping.wheelName);
		values.put("mouse_targeted_percent", Integer.valueOf(slot.mapping.wheelRate));
		values.put("mouse_targeted_trigger", Integer.valueOf(slot.mapping.wheelStep));
		values.put("mouse_targeted_fast", Integer.valueOf(slot.mapping.wheelMode));
		values.put("mouse_targeted_movable", Integer.valueOf(slot.mapping.wheelCount));
		values.put("mouse_right_drop", Integer.valueOf(slot.mapping.touchCount));
		values.put("mouse_lock_auto_release_delay", Integer.valueOf(slot.mapping.axisIndex));
		values.put("wheel_sensitivity", Integer.valueOf(slot.mapping.touchSlots));
		values.put("wheel_stopkey", slot.mapping.touchName);
		values.put("stuck_up_down", Integer.valueOf(slot.mapping.startX));
		values.put("stuck_cancel_throw", Integer.valueOf(slot.mapping.startY));
		values.put("simulator_alpha", Integer.valueOf(slot.mapping.lastX));
		values.put("simulator_size", Integer.valueOf(slot.mapping.lastY));
		values.put("simulator_posX", Integer.valueOf(slot.mapping.cursor.x));
		values.put("simulator_posY", Integer.valueOf(slot.mapping.cursor.y));
		values.put("sight_auto_on", Integer.valueOf(slot.mapping.dragLimit));
		values.put("detect_size", Integer.valueOf(slot.mapping.dragMode));
		values.put("mouse_mapping_keys", slot.mapping.dragLabel);
		values.put("mouse_intensity_toggle_key", slot.mapping.dragName);
		values.put("mouse_intensity_toggle_light", Integer.valueOf(slot.mapping.dragCount));
		slot.mapping.ensureSlotTicks();
		// The four slot lists are stored as Gson JSON strings, each written just after its ensure
		// call.
		values.put("mouse_intensity", new Gson().toJson(slot.mapping.slotTicks));
		slot.mapping.ensureSlotNames();
		values.put("mouse_intensity_key", new Gson().toJson(slot.mapping.slotNames));
		slot.mapping.ensureSlotCodes();
		values.put("mouse_intensity_light", new Gson().toJson(slot.mapping.slotCodes));
		slot.mapping.ensureSlotLabels();
		values.put("mouse_intensity_adjustment", new Gson().toJson(slot.mapping.slotLabels));
		values.put("mouse_mapping_function", Integer.valueOf(slot.mapping.slotFlag));
		values.put("mouse_mapping_function_data", Integer.valueOf(slot.mapping.slotLimit));
		values.put("mouse_auto_click", Integer.valueOf(slot.mapping.slotMode));
		values.put("mouse_auto_click_per_second", Integer.valueOf(slot.mapping.slotCount));
		values.put("mouse_auto_click_light", Integer.valueOf(slot.mapping.slotIndex));
		values.put("mouse_auto_click_toggle_key", slot.mapping.slotText);
		values.put("key_event_code", Integer.valueOf(slot.mapping.slotRate));
		values.put("sight_auto_slide", Integer.valueOf(slot.mapping.slotBias));
		// insert adds a new keyinfo row; it does not replace a row already stored for this key.
		db.insert("keyinfo", null, values);
		// When the mapping reports isRepeating and the detector client has phone info, position
		// and detect_size are copied to the same key in every config of the game named by
		// slot.label, including the row just inserted.
		if (slot.mapping.isRepeating() && WeaponDetectorClient.getInstance().hasPhoneInfo()) {
			db.execSQL("UPDATE keyinfo SET posX = ?, posY = ?, detect_size = ? WHERE keyName = ? AND configId IN (SELECT _id FROM config WHERE gameName = ?)",
					new Object[]{slot.mapping.origin.x, slot.mapping.origin.y, slot.mapping.dragMode, slot.mapping.mode, slot.label});
		}
		// This is the bindName-or-key-name rule the loaders use to find the steps again.
		String macroKeyName = TextUtils.isEmpty(slot.mapping.bindName) ? slot.mapping.mode : slot.mapping.bindName;
		db = openWriteDatabase();
		// Old steps are deleted first, so a save replaces the list; with zero steps the key ends
		// up with none.
		db.delete("macroinfo", "configId = ? AND keyName = ?", new String[]{String.valueOf(slot.index), macroKeyName});
		release();
		int stepListSize = slot.mapping.getStepListSize();
		if (stepListSize > 0) {
			for (int index = 0; index < stepListSize; ++index) {
				// getStepListSize bounds the loop over macroSteps, and null entries are skipped,
				// so fewer rows than that count can be written. Each step has its own open/release
				// pair inside the outer open.
				final MacroPoint macroStep = slot.mapping.macroSteps.get(index);
				if (macroStep != null) {
					SQLiteDatabase macroDb = openWriteDatabase();
					ContentValues macroValues = new ContentValues();
					macroValues.put("configId", Integer.valueOf(slot.index));
					macroValues.put("keyName", macroKeyName);
					macroValues.put("id", macroStep.label);
					macroValues.put("posX", Integer.valueOf(macroStep.position.x));
					macroValues.put("posY", Integer.valueOf(macroStep.position.y));
					macroValues.put("touch_target", macroStep.group);
					macroValues.put("style", Integer.valueOf(macroStep.type));
					macroValues.put("interval_time", Integer.valueOf(macroStep.width));
					macroValues.put("continue_time", Integer.valueOf(macroStep.height));
					macroValues.put("description", macroStep.note);
					macroValues.put("not_repeatable", Integer.valueOf(macroStep.count));
					macroValues.put("touch_style", Integer.valueOf(macroStep.pressTime));
					macroValues.put("moba_reverse", Integer.valueOf(macroStep.delay));
					macroValues.put("moba_radius", Integer.valueOf(macroStep.offsetX));
					macroValues.put("slide_style", Integer.valueOf(macroStep.holdTime));
					macroValues.put("slide_range", Integer.valueOf(macroStep.offsetY));
					macroValues.put("mouse_key_code", Integer.valueOf(macroStep.repeat));
					macroValues.put("mouse_key_event", Integer.valueOf(macroStep.swipeX));
					macroValues.put("mouse_key_time", Integer.valueOf(macroStep.swipeY));
					macroDb.insert("macroinfo", null, macroValues);
					release();
				}
			}
		}
		final String eventKeyName = slot.mapping.mode;
		db = openWriteDatabase();
		// Shadow events are always keyed by the mapping's key name, and their old rows are cleared
		// in the same way before reinserting.
		db.delete("shadowinfo", "configId = ? AND keyName = ?", new String[]{String.valueOf(slot.index), eventKeyName});
		release();
		int eventCount = slot.mapping.getEventCount();
		if (eventCount > 0) {
			for (int index = 0; index < eventCount; ++index) {
				KeyMappingItem eventMappingItem = slot.mapping.macroEvents.get(index);
				if (eventMappingItem != null) {
					SQLiteDatabase shadowDb = openWriteDatabase();
					ContentValues shadowValues = new ContentValues();
					shadowValues.put("configId", Integer.valueOf(slot.index));
					shadowValues.put("keyName", eventKeyName);
					shadowValues.put("id", eventMappingItem.keyName);
					shadowValues.put("posX", Integer.valueOf(eventMappingItem.position.x));
					shadowValues.put("posY", Integer.valueOf(eventMappingItem.position.y));
					shadowValues.put("style", Integer.valueOf(eventMappingItem.mode));
					shadowValues.put("fire_simulator_gpkey", Integer.valueOf(eventMappingItem.flags));
					shadowValues.put("relock_mouse_touch_type", Integer.valueOf(eventMappingItem.columns));
					shadowValues.put("relock_mouse_delay", Integer.valueOf(eventMappingItem.maxX));
					shadowValues.put("repush_joystick_touch_type", Integer.valueOf(eventMappingItem.spacing));
					shadowValues.put("repush_joystick_delay", Integer.valueOf(eventMappingItem.maxY));
					shadowValues.put("description", eventMappingItem.label);
					shadowDb.insert("shadowinfo", null, shadowValues);
					release();
				}
			}
		}
		// Balances the open at the top of the method.
		release();
		// Dropping the cached list makes the next loadKeyInfosByConfig for this config read the
		// new rows.
		keyInfoListCache.remove(slot.index);
	}

	// The shared database is reference counted: opened by the first user, closed when the last one releases it.
	public final SQLiteDatabase openReadDatabase() {
		// Synchronized on this, like release, so a count change and the open or close it triggers
		// happen together.
		synchronized (this) {
			if (openCount.incrementAndGet() == 1) {
				// Only the first user opens the database; later callers get the same handle. An
				// openWriteDatabase call made while a read-opened handle is live therefore gets
				// the object from getReadableDatabase.
				database = dbHelper.getReadableDatabase();
			}
			return database;
		}
	}

	public final SQLiteDatabase openWriteDatabase() {
		synchronized (this) {
			// Shares the count with openReadDatabase, so a write opener that comes first supplies
			// the handle for later readers.
			if (openCount.incrementAndGet() == 1) {
				database = dbHelper.getWritableDatabase();
			}
			return database;
		}
	}

	public final void release() {
		synchronized (this) {
			// Each open needs exactly one release. One release too many takes the count to -1; the
			// next open then reaches 0 instead of 1 and does not reopen.
			if (openCount.decrementAndGet() == 0) {
				database.close();
			}
		}
	}

	/** The config with this id: its id and name, or null. */
	public final Pair<Integer, String> getConfig(int configId) {
		SQLiteDatabase db = openReadDatabase();
		Pair<Integer, String> config = null;
		Cursor cursor = db.rawQuery("SELECT configName FROM config WHERE _id = ?", new String[]{String.valueOf(configId)});
		// Returns null for an unknown id.
		if (cursor.moveToNext()) {
			// Column 0 is configName, because the query selects only that column.
			config = new Pair<>(configId, cursor.getString(0));
		}
		cursor.close();
		release();
		return config;
	}

	/** Where the sight chooser was dragged to for the game (x, y from the top left); 0, 0 when it never was. */
	public final Point getSightChooserPos(String gameName) {
		Point cached = (Point) sightChooserPosMap.get(gameName);
		if (cached != null) {
			return new Point(cached);
		}
		Cursor cursor = openReadDatabase().query("game", null, "gameName = ?", new String[]{gameName}, null, null, null, null);
		// Stays -1 when the game has no row.
		int value = -1;
		while (cursor.moveToNext()) {
			value = cursor.getInt(cursor.getColumnIndex("sightChooserPos"));
		}
		cursor.close();
		release();
		// -1 maps to (0, 0), and a stored -1 is treated the same way. Any other value unpacks like
		// getMiniInfoPos, so 0x012C0096 gives x 150, y 300.
		Point position = value == -1 ? new Point() : new Point(value & 0xffff, value >>> 16);
		// The cache keeps its own Point; this call and later hits hand out separate objects.
		sightChooserPosMap.put(gameName, new Point(position));
		return position;
	}
}
