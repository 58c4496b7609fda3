/*
 * Creates and upgrades the SQLite file gameconfig.db, which holds eight tables: game, config,
 * keyinfo, macroinfo, shadowinfo, gameappinfo, device_info and device_config. A fresh install gets
 * all of them from onCreate. An older file goes through onUpgrade, which rebuilds each table: it
 * renames the table aside, creates the current schema, copies the shared columns and drops the old
 * copy. The static helpers do the lookups this needs. Each schema is written out in onCreate and
 * twice in onUpgrade, so a column change must be made in all three places for fresh and upgraded
 * installs to match.
 */
package app.minenex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate or onUpgrade the first time a readable or writable database is
 * requested, comparing the version stored in the file with VERSION. The static methods take an
 * already open database, so other code can call them outside these callbacks.
 */
public final class GameConfigDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Passed to the superclass as the schema version. When the file on the device stores a lower
	 * number, onUpgrade runs once with oldVersion set to that number, for example (db, 114, 115).
	 * Any schema edit here needs this value raised, or existing installs keep their old tables.
	 * onUpgrade rebuilds every table whatever the gap, so one bump covers any number of column
	 * changes.
	 */
	public static final int VERSION = 115;
	
	public GameConfigDbHelper(Context context) {
		// The null cursor factory makes queries return the platform's default cursor. Creating the
		// helper does not open or create the file; that happens on the first database request.
		super(context, "gameconfig.db", null, VERSION);
	}
	
	/**
	 * Runs only when the file has no stored version, that is, on a fresh install or after the file
	 * was deleted. The column defaults declared here are what rows get when an insert leaves those
	 * columns out. They are also what existing rows get for new columns during an upgrade, because
	 * the copy in onUpgrade never writes columns that the old table lacked.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建游戏基本信息表
		db.execSQL("create table if not exists game"
					+" (_id integer primary key autoincrement,"
					+"gameName varchar,"
					+" logoPosX integer default -1,"
					+"weaponDetectorFactor integer default 0,"
					+"sightFigureDetectorFactor integer default 0,"
					+"sightSwitcherDetectorFactor integer default 0,"
					+"weaponDetectorSize integer default -1,"
					+"cutoutAdjusted integer default 0,"
					+"phoneInfoId integer default -1,"
					+"driverMode integer default 0,"
					+"sightMode integer default 1,"
					+"sightSwitcherMode integer default 0,"
					+"reloadMode integer default 0,"
					+"figureMode integer default 1,"
					+"multiFingerMode integer default 0,"
					+"probeSightMode integer default 0,"
					+"bagMode integer default 1,"
					+"simpleAccessoryMode integer default 0,"
					+"weaponConfig varchar,"
					+"gameTime integer default 0,"
					+"miniInfoPos integer default 5242960," //0x500050
					+"sightChooserPos integer default -1,"
					+"fixedWeaponId integer default -1,"
					+"showCrosshairs integer default 0,"
					+"crosshairsX integer default 0,"
					+"crosshairsY integer default 0,"
					+"simulatorQuickPause integer default -1,"
					+"simulatorQuickPauseX integer default -1,"
					+"simulatorQuickPauseY integer default -1,"
					+"showWeaponShape integer default -1,"
					+"smartDetect integer default 0,"
					+"sightOnByLongPress integer default 0,"
					+"autoWeaponCanAutoClick integer default 0,"
					+"showMarkers integer default 0,"
					+"autoResolution integer default 0,"
					+"autoResolutionLevels varchar default '',"
					+"mouseClickAni integer default 1,"
					+"miniInfo integer default 7966,"
					+"globalSensitivity integer default 0,"
					+"userSensitivity varchar default '',"
					+"separateIntensity integer default 0,"
					+"handMoveFactor integer default -1,"
					+"markerAdjustFactor integer default -1,"
					+"autoResetAccessoryStatus integer default 0,"//自动解除配件状态
					+"stopAssistOnSightOff integer default 0,"
					+"mouseUpWhenNoMove integer default 1,"
					+"mouseUpNoMoveTime integer default 500,"
					+"bagRegionMode2 integer default 0,"
					+"showLocation varchar"
					+")");
		//创建按键配置表
		db.execSQL("create table if not exists config" +
				"" +
				" (" +
				"_id integer primary key autoincrement," +
				"deviceName varchar default 'Example Mouse', " +
				"gameName varchar, " +
				"configName varchar, " +
				"locked integer default 0, " +
				"boundAddress varchar default '', " +
				"icon varchar default '', " +
				"mouseResolution integer default 0," +
				"shortcut integer default 0," +
				"activated varchar" +
				")");
		//创建按键信息表
		db.execSQL("create table if not exists keyinfo" +
				" (" +
				"_id integer primary key autoincrement," +
				"configId integer, " +
				"keyName varchar, " +
				"posX integer,posY integer," +
				"style integer," +
				"description varchar," +
				"locked integer default 0,"+
				"touch_style integer,"+
				"touch_continue_count integer,"+
				"touch_firearms integer default 0," +
				"touch_ignore_single_key integer default 0," +
				"moba_reverse integer default 0," +
				"moba_alone integer default 0," +
				"moba_radius integer default 63," +
				"ev_sensitivity integer default 3,"+
				"ev_launch_mode integer default 0,"+
				"lv_alpha integer default 5,"+
				"lv_launch_mode integer default 0,"+
				"lv_mouse_factor integer default 3,"+
				"fps_style integer,"+
				"fps_shoot_mode integer,"+
				"fps_shoot_count integer,"+
				"fps_shoot_count_left integer default 0,"+
				"fps_shoot_count_right integer default 0,"+
				"gyroscope_fps_style integer default 0,"+
				"gyroscope_fps_shoot_mode integer default 1,"+
				"gyroscope_fps_shoot_count integer default 25,"+
				"gyroscope_fps_startkey varchar, "+
				"slide_style integer,"+
				"slide_range integer,"+
				"slide_time integer,"+
				"slide_delay integer default 0,"+
				"macro_stopkey varchar,"+
				"macro_style integer,"+
				"macro_togglekey varchar,"+
				"macro_savekey varchar default '',"+
				"joystick_radius integer,"+
				"joystick_delay_time integer,"+
				"joystick_radius_percent integer,"+
				"joystick_stopkey varchar, " +
				"joystick_switch_percent integer default 133, " +
				"joystick_switch_mode integer default 0, " +
				"joystick_navigate_mode integer default 0, " +
				"joystick_navigate_by_mouse_stopkey varchar, " +
				"joystick_navigate_by_mouse_lasting integer default 750, " +
				"joystick_keep_pressing_mode integer default 0, " +
				"stuck_up_down integer default 0,"+
				"stuck_cancel_throw integer default 0,"+
				"wheel_sensitivity integer default 10,"+
				"wheel_stopkey varchar, " +
				"mouse_rect_flag integer default 0,"+
				"mouse_rect_left integer default 0,"+
				"mouse_rect_top integer default 0,"+
				"mouse_rect_right integer default 0,"+
				"mouse_rect_bottom integer default 0,"+
				"mouse_radius integer default 60,"+
				"mouse_lock_unlock integer default 0,"+
				"mouse_lock_unlock_delay integer default 100,"+
				"mouse_lock_unlock_call integer default 0,"+
				"mouse_lock_again integer default 0,"+
				"mouse_lock_again_delay integer default 200,"+
				"mouse_lock_again_touch_type integer default 3,"+
				"mouse_push_joystick_again integer default 0,"+
				"mouse_push_joystick_again_delay integer default 200,"+
				"mouse_speed_horizontal_sensitivity integer default 5," +
				"mouse_speed_vertical_sensitivity integer default 1," +
				"mouse_speed_stopkey varchar, " +
				"mouse_sensitivity integer default 10,"+
				"mouse_pointer_sensitivity integer default 15,"+
				"mouse_followed_left integer default 1,"+
				"mouse_followed_right integer default 1,"+
				"mouse_followed_stopkey varchar, " +
				"mouse_targeted_percent integer default 100," +
				"mouse_targeted_trigger integer default 0," +
				"mouse_targeted_fast integer default 0," +
				"mouse_targeted_movable integer default 0," +
				"mouse_right_drop integer default 0," +
				"mouse_lock_auto_release_delay integer default 0,"+
				"mouse_stopkey varchar,"+
				"sight_auto_on integer default 0,"+
				"detect_size integer default 0,"+
				"mouse_mapping_keys varchar default '[]',"+
				"mouse_intensity_toggle_key varchar default '',"+
				"mouse_intensity_toggle_light integer default 1,"+
				"mouse_intensity varchar default '[]',"+
				"mouse_intensity_key varchar default '[]',"+
				"mouse_intensity_light varchar default '[]',"+
				"mouse_intensity_adjustment varchar default '[]',"+
				"mouse_auto_click integer default 0,"+
				"mouse_auto_click_per_second integer default 5,"+
				"mouse_auto_click_light integer default 0,"+
				"mouse_auto_click_toggle_key varchar default '',"+
				"mouse_mapping_function integer default 0,"+
				"mouse_mapping_function_data integer default 0,"+
				"key_event_code integer default 0," +
				"sight_auto_slide integer default 0,"+
				"simulator_alpha integer default -1," +
				"simulator_posX integer default -1,"+
				"simulator_posY integer default -1,"+
				"simulator_size integer default 0" +
				")");
		
		//创建宏按键信息表
		db.execSQL("create table if not exists macroinfo" +
				" (" +
				"_id integer primary key autoincrement," +
				"configId integer, " +
				"keyName varchar, id varchar, " +
				"posX integer,posY integer," +
				"touch_target varchar default 'mapping'," +
				"style integer," +
				"interval_time integer,continue_time integer," +
				"description varchar,"+
				"not_repeatable integer default 0," +
				"touch_style integer default 0," +
				"moba_reverse integer default 0," +
				"moba_radius integer default 63," +
				"mouse_key_code integer default 0," +
				"mouse_key_event integer default 0," +
				"mouse_key_time integer default 0," +
				"slide_style integer," +
				"slide_range integer" +
				")");
		
		//创建侧键信息表
		db.execSQL("create table if not exists shadowinfo" +
				" (" +
				"_id integer primary key autoincrement," +
				"configId integer, " +
				"keyName varchar, id varchar, " +
				"posX integer,posY integer," +
				"style integer," +
				"fire_simulator_gpkey integer," +
				"relock_mouse_touch_type integer default 3," +
				"relock_mouse_delay integer default 200," +
				"repush_joystick_touch_type integer default 3," +
				"repush_joystick_delay integer default 200," +
				"description varchar" +
				")");
		
		//创建游戏信息表
		db.execSQL("create table if not exists gameappinfo" +
				" (" +
				"_id integer primary key autoincrement," +
				"appName varchar, " +
				"pkName varchar, " +
				"iconUrl varchar" +
				")");
		
		//创建设备信息表
		db.execSQL("create table if not exists device_info" +
				" (" +
				"_id integer primary key autoincrement," +
				"name varchar," +
				"address varchar," +
				"customizedName varchar default ''" +
				")");
		//设备配置
		db.execSQL("create table if not exists device_config" +
				" (" +
				"_id integer primary key autoincrement," +
				"deviceInfoId integer," +
				"gameName varchar," +
				"configId integer" +
				")");
	}
	
	/**
	 * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, every rename,
	 * copy and drop below is rolled back together. The tables are handled in a fixed order, and
	 * config must be rebuilt before keyinfo, macroinfo and shadowinfo, because remapConfigIds
	 * looks up config rows by name in the rebuilt config table. A table that is missing is simply
	 * created with its current schema, so older files that never had it still end with all eight
	 * tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//升级工作表
		if(tableExists(db, "game")) {
			// The rename must come first. The create below uses "if not exists" and would do
			// nothing while a table named game still existed. The old rows stay readable in
			// game_old until the drop further down.
			db.execSQL("alter table game rename to game_old");
			//创建游戏基本信息表
			db.execSQL("create table if not exists game"
						+" (_id integer primary key autoincrement,"
						+"gameName varchar,"
						+" logoPosX integer default -1,"
						+"weaponDetectorFactor integer default 0,"
						+"sightFigureDetectorFactor integer default 0,"
						+"sightSwitcherDetectorFactor integer default 0,"
						+"weaponDetectorSize integer default -1,"
						+"cutoutAdjusted integer default 0,"
						+"phoneInfoId integer default -1,"
						+"driverMode integer default 0,"
						+"sightMode integer default 1,"
						+"sightSwitcherMode integer default 0,"
						+"reloadMode integer default 0,"
						+"figureMode integer default 1,"
						+"multiFingerMode integer default 0,"
						+"probeSightMode integer default 0,"
						+"bagMode integer default 1,"
						+"simpleAccessoryMode integer default 0,"
						+"weaponConfig varchar,"
						+"gameTime integer default 0,"
						+"miniInfoPos integer default 5242960," //0x500050
						+"sightChooserPos integer default -1,"
						+"fixedWeaponId integer default -1,"
						+"showCrosshairs integer default 0,"
						+"crosshairsX integer default 0,"
						+"crosshairsY integer default 0,"
						+"simulatorQuickPause integer default -1,"
						+"simulatorQuickPauseX integer default -1,"
						+"simulatorQuickPauseY integer default -1,"
						+"showWeaponShape integer default -1,"
						+"smartDetect integer default 0,"
						+"sightOnByLongPress integer default 0,"
						+"autoWeaponCanAutoClick integer default 0,"
						+"showMarkers integer default 0,"
						+"autoResolution integer default 0,"
						+"autoResolutionLevels varchar default '',"
						+"mouseClickAni integer default 1,"
						+"miniInfo integer default 7966,"
						+"globalSensitivity integer default 0,"
						+"userSensitivity varchar default '',"
						+"separateIntensity integer default 0,"
						+"handMoveFactor integer default -1,"
						+"markerAdjustFactor integer default -1,"
						+"autoResetAccessoryStatus integer default 0,"//自动解除配件状态
						+"stopAssistOnSightOff integer default 0,"
						+"mouseUpWhenNoMove integer default 1,"
						+"mouseUpNoMoveTime integer default 500,"
						+"bagRegionMode2 integer default 0,"
						+"showLocation varchar"
						+")");
			//获取game_old表结构
			ArrayList<String> oldCols =	getColumnNames(db, "game_old");
			//获取game表结构
			ArrayList<String> newCols = getColumnNames(db, "game");
			//获得两个表共有字段
			ArrayList<String> cols = new ArrayList<String>();
			// Keeps the old table's column order and drops any name the new schema no longer
			// declares. For example, old columns (_id, gameName, oldFlag) and new columns (_id,
			// gameName, miniInfo) give (_id, gameName). The data in oldFlag is lost, and miniInfo
			// takes its declared default of 7966 in every copied row.
			for (int i = 0; i < oldCols.size(); i++) {
				if (newCols.contains(oldCols.get(i))) {
					cols.add(oldCols.get(i));
				}
			}
			//复制原旧表的数据到新表中
			String colStr = "";
			// Joins the shared names with a comma before every name after the first, so (_id,
			// gameName) becomes "_id,gameName". The same string serves both as the insert target
			// list and as the select list, which keeps the values lined up with their columns.
			for (int i = 0; i < cols.size(); i++) {
				if (!colStr.isEmpty()) {
					colStr += ",";
				}
				colStr += cols.get(i);
			}
			// Copies every row in one statement. Because _id is among the shared columns, each row
			// keeps its old _id, so ids stored elsewhere that point at game rows still match after
			// the rebuild.
			db.execSQL("insert into game (" + colStr + ") " +
					"select " + colStr + " from game_old");
			//删除原旧表
			db.execSQL("drop table game_old");
			
			//从65升到66时将show_mini_info设置迁移到miniInfo中
			if(oldVersion<=65 && newVersion>=66) {
				// These values come from the shared preferences held by GameSettings, not from the
				// database. This step runs for any upgrade that starts at 65 or lower and ends at
				// 66 or higher.
				GameSettings settings = GameSettings.getInstance();
				// The fallback 7966 equals the miniInfo column default, so a missing preference
				// gives the same value a new row would get.
				int miniInfo = settings.preferences.getInt("mini_info", 7966);
				// A missing preference counts as on.
				boolean newOn = settings.preferences.getBoolean("show_mini_info", true);
				// Only bit 0x200 changes; the other bits keep the values read from preferences.
				// With the fallback 7966 that bit is already set, so the value stays 7966 when the
				// preference is on and becomes 7454 when it is off.
				if(newOn) {
					miniInfo |= 0x200;
				}else {
					miniInfo &=~0x200;
				}
				// There is no where clause, so every game row gets the same value. This overwrites
				// the per-row miniInfo that the copy above just brought over from game_old.
				db.execSQL("update game set miniInfo="+miniInfo);
			}
			
		}else {
			//创建游戏基本信息表
			db.execSQL("create table if not exists game"
						+" (_id integer primary key autoincrement,"
						+"gameName varchar,"
						+" logoPosX integer default -1,"
						+"weaponDetectorFactor integer default 0,"
						+"sightFigureDetectorFactor integer default 0,"
						+"sightSwitcherDetectorFactor integer default 0,"
						+"weaponDetectorSize integer default -1,"
						+"cutoutAdjusted integer default 0,"
						+"phoneInfoId integer default -1,"
						+"driverMode integer default 0,"
						+"sightMode integer default 1,"
						+"sightSwitcherMode integer default 0,"
						+"reloadMode integer default 0,"
						+"figureMode integer default 1,"
						+"multiFingerMode integer default 0,"
						+"probeSightMode integer default 0,"
						+"bagMode integer default 1,"
						+"simpleAccessoryMode integer default 0,"
						+"weaponConfig varchar,"
						+"gameTime integer default 0,"
						+"miniInfoPos integer default 5242960," //0x500050
						+"sightChooserPos integer default -1,"
						+"fixedWeaponId integer default -1,"
						+"showCrosshairs integer default 0,"
						+"crosshairsX integer default 0,"
						+"crosshairsY integer default 0,"
						+"simulatorQuickPause integer default -1,"
						+"simulatorQuickPauseX integer default -1,"
						+"simulatorQuickPauseY integer default -1,"
						+"showWeaponShape integer default -1,"
						+"smartDetect integer default 0,"
						+"sightOnByLongPress integer default 0,"
						+"autoWeaponCanAutoClick integer default 0,"
						+"showMarkers integer default 0,"
						+"autoResolution integer default 0,"
						+"autoResolutionLevels varchar default '',"
						+"mouseClickAni integer default 1,"
						+"miniInfo integer default 7966,"
						+"globalSensitivity integer default 0,"
						+"userSensitivity varchar default '',"
						+"separateIntensity integer default 0,"
						+"handMoveFactor integer default -1,"
						+"markerAdjustFactor integer default -1,"
						+"autoResetAccessoryStatus integer default 0,"//自动解除配件状态
						+"stopAssistOnSightOff integer default 0,"
						+"mouseUpWhenNoMove integer default 1,"
						+"mouseUpNoMoveTime integer default 500,"
						+"bagRegionMode2 integer default 0,"
						+"showLocation varchar"
						+")");
		}
		
		// Same rebuild pattern as game, with no extra migration step. It has to finish before the
		// keyinfo, macroinfo and shadowinfo blocks, whose remap step queries the config table by
		// gameName and configName.
		if (tableExists(db, "config")) {
			db.execSQL("alter table config rename to config_old");
			//创建按键配置表
			db.execSQL("create table if not exists config" +
					"" +
					" (" +
					"_id integer primary key autoincrement," +
					"deviceName varchar default 'Example Mouse', " +
					"gameName varchar, " +
					"configName varchar, " +
					"locked integer default 0, " +
					"boundAddress varchar default '', " +
					"icon varchar default '', " +
					"mouseResolution integer default 0," +
					"shortcut integer default 0," +
					"activated varchar" +
					")");
			//获取config_old表结构
			ArrayList<String> oldCols =	getColumnNames(db, "config_old");
			//获取config表结构
			ArrayList<String> newCols = getColumnNames(db, "config");
			//获得两个表共有字段
			ArrayList<String> cols = new ArrayList<String>();
			// A column that only the new config schema declares is left out of the copy, so copied
			// rows take its declared default, for example shortcut 0 or an empty icon.
			for (int i = 0; i < oldCols.size(); i++) {
				if (newCols.contains(oldCols.get(i))) {
					cols.add(oldCols.get(i));
				}
			}
			//复制原旧表的数据到新表中
			String colStr = "";
			// Produces the same comma-separated list shape as in the game block. Every name in it
			// is a column that both the old and new config tables declare.
			for (int i = 0; i < cols.size(); i++) {
				if (!colStr.isEmpty()) {
					colStr += ",";
				}
				colStr += cols.get(i);
			}
			// Copying _id keeps each configuration's id unchanged. The configId values stored in
			// keyinfo, macroinfo, shadowinfo and device_config therefore still refer to the same
			// configuration after this rebuild.
			db.execSQL("insert into config (" + colStr + ") " +
					"select " + colStr + " from config_old");
			//删除原旧表
			db.execSQL("drop table config_old");
		}else {
			//创建按键配置表
			db.execSQL("create table if not exists config" +
					"" +
					" (" +
					"_id integer primary key autoincrement," +
					"deviceName varchar default 'Example Mouse', " +
					"gameName varchar, " +
					"configName varchar, " +
					"locked integer default 0, " +
					"boundAddress varchar default '', " +
					"icon varchar default '', " +
					"mouseResolution integer default 0," +
					"shortcut integer default 0," +
					"activated varchar" +
					")");
		}
		
		// Rebuilt after config so that the optional remap below sees the final config table. The
		// shared-column copy runs first, and only then is configId rewritten where the version
		// range calls for it.
		if (tableExists(db, "keyinfo")) {
			db.execSQL("alter table keyinfo rename to keyinfo_old");
			//创建按键信息表
			db.execSQL("create table if not exists keyinfo" +
					" (" +
					"_id integer primary key autoincrement," +
					"configId integer, " +
					"keyName varchar, " +
					"posX integer,posY integer," +
					"style integer," +
					"description varchar," +
					"locked integer default 0,"+
					"touch_style integer,"+
					"touch_continue_count integer,"+
					"touch_firearms integer default 0," +
					"touch_ignore_single_key integer default 0," +
					"moba_reverse integer default 0," +
					"moba_alone integer default 0," +
					"moba_radius integer default 63," +
					"ev_sensitivity integer default 3,"+
					"ev_launch_mode integer default 0,"+
					"lv_alpha integer default 5,"+
					"lv_launch_mode integer default 0,"+
					"lv_mouse_factor integer default 3,"+
					"fps_style integer,"+
					"fps_shoot_mode integer,"+
					"fps_shoot_count integer,"+
					"fps_shoot_count_left integer default 0,"+
					"fps_shoot_count_right integer default 0,"+
					"gyroscope_fps_style integer default 0,"+
					"gyroscope_fps_shoot_mode integer default 1,"+
					"gyroscope_fps_shoot_count integer default 25,"+
					"gyroscope_fps_startkey varchar, "+
					"slide_style integer,"+
					"slide_range integer,"+
					"slide_time integer,"+
					"slide_delay integer default 0,"+
					"macro_stopkey varchar,"+
					"macro_style integer,"+
					"macro_togglekey varchar,"+
					"macro_savekey varchar default '',"+
					"joystick_radius integer,"+
					"joystick_delay_time integer,"+
					"joystick_radius_percent integer,"+
					"joystick_stopkey varchar, " +
					"joystick_switch_percent integer default 133, " +
					"joystick_switch_mode integer default 0, " +
					"joystick_navigate_mode integer default 0, " +
					"joystick_navigate_by_mouse_stopkey varchar, " +
					"joystick_navigate_by_mouse_lasting integer default 750, " +
					"joystick_keep_pressing_mode integer default 0, " +
					"stuck_up_down integer default 0,"+
					"stuck_cancel_throw integer default 0,"+
					"wheel_sensitivity integer default 10,"+
					"wheel_stopkey varchar, " +
					"mouse_rect_flag integer default 0,"+
					"mouse_rect_left integer default 0,"+
					"mouse_rect_top integer default 0,"+
					"mouse_rect_right integer default 0,"+
					"mouse_rect_bottom integer default 0,"+
					"mouse_radius integer default 60,"+
					"mouse_lock_unlock integer default 0,"+
					"mouse_lock_unlock_delay integer default 100,"+
					"mouse_lock_unlock_call integer default 0,"+
					"mouse_lock_again integer default 0,"+
					"mouse_lock_again_delay integer default 200,"+
					"mouse_lock_again_touch_type integer default 3,"+
					"mouse_push_joystick_again integer default 0,"+
					"mouse_push_joystick_again_delay integer default 200,"+
					"mouse_speed_horizontal_sensitivity integer default 5," +
					"mouse_speed_vertical_sensitivity integer default 1," +
					"mouse_speed_stopkey varchar, " +
					"mouse_sensitivity integer default 10,"+
					"mouse_pointer_sensitivity integer default 15,"+
					"mouse_followed_left integer default 1,"+
					"mouse_followed_right integer default 1,"+
					"mouse_followed_stopkey varchar, " +
					"mouse_targeted_percent integer default 100," +
					"mouse_targeted_trigger integer default 0," +
					"mouse_targeted_fast integer default 0," +
					"mouse_targeted_movable integer default 0," +
					"mouse_right_drop integer default 0," +
					"mouse_lock_auto_release_delay integer default 0,"+
					"mouse_stopkey varchar,"+
					"sight_auto_on integer default 0,"+
					"detect_size integer default 0,"+
					"mouse_mapping_keys varchar default '[]',"+
					"mouse_intensity_toggle_key varchar default '',"+
					"mouse_intensity_toggle_light integer default 1,"+
					"mouse_intensity varchar default '[]',"+
					"mouse_intensity_key varchar default '[]',"+
					"mouse_intensity_light varchar default '[]',"+
					"mouse_intensity_adjustment varchar default '[]',"+
					"mouse_auto_click integer default 0,"+
					"mouse_auto_click_per_second integer default 5,"+
					"mouse_auto_click_light integer default 0,"+
					"mouse_auto_click_toggle_key varchar default '',"+
					"mouse_mapping_function integer default 0,"+
					"mouse_mapping_function_data integer default 0,"+
					"key_event_code integer default 0," +
					"sight_auto_slide integer default 0,"+
					"simulator_alpha integer default -1," +
					"simulator_posX integer default -1,"+
					"simulator_posY integer default -1,"+
					"simulator_size integer default 0" +
					")");
			//获取keyinfo_old表结构
			ArrayList<String> oldCols =	getColumnNames(db, "keyinfo_old");
			//获取keyinfo表结构
			ArrayList<String> newCols = getColumnNames(db, "keyinfo");
			//获得两个表共有字段
			ArrayList<String> cols = new ArrayList<String>();
			// Only names that appear in both tables survive. A column the old file never had, such
			// as one added in a later schema, takes its declared default, for example moba_radius
			// 63 or mouse_radius 60.
			for (int i = 0; i < oldCols.size(); i++) {
				if (newCols.contains(oldCols.get(i))) {
					cols.add(oldCols.get(i));
				}
			}
			//复制原旧表的数据到新表中
			String colStr = "";
			// Builds the list of shared columns that the insert below uses as both its target list
			// and its select list.
			for (int i = 0; i < cols.size(); i++) {
				if (!colStr.isEmpty()) {
					colStr += ",";
				}
				colStr += cols.get(i);
			}
			// The keyinfo rows must exist in the new table before the remap below can run, because
			// it updates them by _id. The copied _id values are what tie each new row back to its
			// row in keyinfo_old.
			db.execSQL("insert into keyinfo (" + colStr + ") " +
					"select " + colStr + " from keyinfo_old");
			//这里实现18版对config的修改的迁移（如果原有版本小于18，而新创建版本大于等于18）
			if(oldVersion<=17 && newVersion>=18) {
				// Runs only when an upgrade starts at 17 or lower and ends at 18 or higher, so a
				// jump from 12 straight to 115 still gets it. It must run before keyinfo_old is
				// dropped, because it reads gameName and configName from that table.
				remapConfigIds(db, "keyinfo_old", "keyinfo");
			}
			//删除原旧表
			db.execSQL("drop table keyinfo_old");
		}else {
			//创建按键信息表
			db.execSQL("create table if not exists keyinfo" +
					" (" +
					"_id integer primary key autoincrement," +
					"configId integer, " +
					"keyName varchar, " +
					"posX integer,posY integer," +
					"style integer," +
					"description varchar," +
					"locked integer default 0,"+
					"touch_style integer,"+
					"touch_continue_count integer,"+
					"touch_firearms integer default 0," +
					"touch_ignore_single_key integer default 0," +
					"moba_reverse integer default 0," +
					"moba_alone integer default 0," +
					"moba_radius integer default 63," +
					"ev_sensitivity integer default 3,"+
					"ev_launch_mode integer default 0,"+
					"lv_alpha integer default 5,"+
					"lv_launch_mode integer default 0,"+
					"lv_mouse_factor integer default 3,"+
					"fps_style integer,"+
					"fps_shoot_mode integer,"+
					"fps_shoot_count integer,"+
					"fps_shoot_count_left integer default 0,"+
					"fps_shoot_count_right integer default 0,"+
					"gyroscope_fps_style integer default 0,"+
					"gyroscope_fps_shoot_mode integer default 1,"+
					"gyroscope_fps_shoot_count integer default 25,"+
					"gyroscope_fps_startkey varchar, "+
					"slide_style integer,"+
					"slide_range integer,"+
					"slide_time integer,"+
					"slide_delay integer default 0,"+
					"macro_stopkey varchar,"+
					"macro_style integer,"+
					"macro_togglekey varchar,"+
					"macro_savekey varchar default '',"+
					"joystick_radius integer,"+
					"joystick_delay_time integer,"+
					"joystick_radius_percent integer,"+
					"joystick_stopkey varchar, " +
					"joystick_switch_percent integer default 133, " +
					"joystick_switch_mode integer default 0, " +
					"joystick_navigate_mode integer default 0, " +
					"joystick_navigate_by_mouse_stopkey varchar, " +
					"joystick_navigate_by_mouse_lasting integer default 750, " +
					"joystick_keep_pressing_mode integer default 0, " +
					"stuck_up_down integer default 0,"+
					"stuck_cancel_throw integer default 0,"+
					"wheel_sensitivity integer default 10,"+
					"wheel_stopkey varchar, " +
					"mouse_rect_flag integer default 0,"+
					"mouse_rect_left integer default 0,"+
					"mouse_rect_top integer default 0,"+
					"mouse_rect_right integer default 0,"+
					"mouse_rect_bottom integer default 0,"+
					"mouse_radius integer default 60,"+
					"mouse_lock_unlock integer default 0,"+
					"mouse_lock_unlock_delay integer default 100,"+
					"mouse_lock_unlock_call integer default 0,"+
					"mouse_lock_again integer default 0,"+
					"mouse_lock_again_delay integer default 200,"+
					"mouse_lock_again_touch_type integer default 3,"+
					"mouse_push_joystick_again integer default 0,"+
					"mouse_push_joystick_again_delay integer default 200,"+
					"mouse_speed_horizontal_sensitivity integer default 5," +
					"mouse_speed_vertical_sensitivity integer default 1," +
					"mouse_speed_stopkey varchar, " +
					"mouse_sensitivity integer default 10,"+
					"mouse_pointer_sensitivity integer default 15,"+
					"mouse_followed_left integer default 1,"+
					"mouse_followed_right integer default 1,"+
					"mouse_followed_stopkey varchar, " +
					"mouse_targeted_percent integer default 100," +
					"mouse_targeted_trigger integer default 0," +
					"mouse_targeted_fast integer default 0," +
					"mouse_targeted_movable integer default 0," +
					"mouse_right_drop integer default 0," +
					"mouse_lock_auto_release_delay integer default 0,"+
					"mouse_stopkey varchar,"+
					"sight_auto_on integer default 0,"+
					"detect_size integer default 0,"+
					"mouse_mapping_keys varchar default '[]',"+
					"mouse_intensity_toggle_key varchar default '',"+
					"mouse_intensity_toggle_light integer default 1,"+
					"mouse_intensity varchar default '[]',"+
					"mouse_intensity_key varchar default '[]',"+
					"mouse_intensity_light varchar default '[]',"+
					"mouse_intensity_adjustment varchar default '[]',"+
					"mouse_auto_click integer default 0,"+
					"mouse_auto_click_per_second integer default 5,"+
					"mouse_auto_click_light integer default 0,"+
					"mouse_auto_click_toggle_key varchar default '',"+
					"mouse_mapping_function integer default 0,"+
					"mouse_mapping_function_data integer default 0,"+
					"key_event_code integer default 0," +
					"sight_auto_slide integer default 0,"+
					"simulator_alpha integer default -1," +
					"simulator_posX integer default -1,"+
					"simulator_posY integer default -1,"+
					"simulator_size integer default 0" +
					")");
		}
		
		// Same rebuild as keyinfo, with the same order constraint: the copy first, then the
		// optional remap, and the drop last.
		if (tableExists(db, "macroinfo")) {
			db.execSQL("alter table macroinfo rename to macroinfo_old");
			//创建宏按键信息表
			db.execSQL("create table if not exists macroinfo" +
					" (" +
					"_id integer primary key autoincrement," +
					"configId integer, " +
					"keyName varchar, id varchar, " +
					"posX integer,posY integer," +
					"touch_target varchar default 'mapping'," +
					"style integer," +
					"interval_time integer,continue_time integer," +
					"description varchar,"+
					"not_repeatable integer default 0," +
					"touch_style integer default 0," +
					"moba_reverse integer default 0," +
					"moba_radius integer default 63," +
					"mouse_key_code integer default 0," +
					"mouse_key_event integer default 0," +
					"mouse_key_time integer default 0," +
					"slide_style integer," +
					"slide_range integer" +
					")");
			//获取macroinfo_old表结构
			ArrayList<String> oldCols =	getColumnNames(db, "macroinfo_old");
			//获取macroinfo表结构
			ArrayList<String> newCols = getColumnNames(db, "macroinfo");
			//获得两个表共有字段
			ArrayList<String> cols = new ArrayList<String>();
			// A macroinfo column that appears only in the new schema gets its default in copied
			// rows, for example touch_target 'mapping' or not_repeatable 0.
			for (int i = 0; i < oldCols.size(); i++) {
				if (newCols.contains(oldCols.get(i))) {
					cols.add(oldCols.get(i));
				}
			}
			//复制原旧表的数据到新表中
			String colStr = "";
			// Produces the shared column list for the macroinfo copy in old-table order.
			for (int i = 0; i < cols.size(); i++) {
				if (!colStr.isEmpty()) {
					colStr += ",";
				}
				colStr += cols.get(i);
			}
			// Keeping _id means each new macroinfo row has the same id as its source row.
			// remapConfigIds depends on this when it updates by _id.
			db.execSQL("insert into macroinfo (" + colStr + ") " +
					"select " + colStr + " from macroinfo_old");
			//这里实现18版对config的修改的迁移（如果原有版本小于18，而新创建版本大于等于18）
			if(oldVersion<=17 && newVersion>=18) {
				// Applies the same version-18 configId rewrite as for keyinfo, reading names from
				// macroinfo_old and writing to macroinfo. Rows whose game and configuration names
				// match no config row keep the configId they were copied with.
				remapConfigIds(db, "macroinfo_old", "macroinfo");
			}
			//删除原旧表
			db.execSQL("drop table macroinfo_old");
		}else {
			//创建宏按键信息表
			db.execSQL("create table if not exists macroinfo" +
					" (" +
					"_id integer primary key autoincrement," +
					"configId integer, " +
					"keyName varchar, id varchar, " +
					"posX integer,posY integer," +
					"touch_target varchar default 'mapping'," +
					"style integer," +
					"interval_time integer,continue_time integer," +
					"description varchar,"+
					"not_repeatable integer default 0," +
					"touch_style integer default 0," +
					"moba_reverse integer default 0," +
					"moba_radius integer default 63," +
					"mouse_key_code integer default 0," +
					"mouse_key_event integer default 0," +
					"mouse_key_time integer default 0," +
					"slide_style integer," +
					"slide_range integer" +
					")");
		}
		
		// Same rebuild pattern again, this time with the version-18 remap. The relock and repush
		// columns take their defaults (3 and 200) in rows copied from a table that lacked them.
		if (tableExists(db, "shadowinfo")) {
			db.execSQL("alter table shadowinfo rename to shadowinfo_old");
			//创建侧键信息表
			db.execSQL("create table if not exists shadowinfo" +
					" (" +
					"_id integer primary key autoincrement," +
					"configId integer, " +
					"keyName varchar, id varchar, " +
					"posX integer,posY integer," +
					"style integer," +
					"fire_simulator_gpkey integer," +
					"relock_mouse_touch_type integer default 3," +
					"relock_mouse_delay integer default 200," +
					"repush_joystick_touch_type integer default 3," +
					"repush_joystick_delay integer default 200," +
					"description varchar" +
					")");
			//获取shadowinfo_old表结构
			ArrayList<String> oldCols =	getColumnNames(db, "shadowinfo_old");
			//获取shadowinfo表结构
			ArrayList<String> newCols = getColumnNames(db, "shadowinfo");
			//获得两个表共有字段
			ArrayList<String> cols = new ArrayList<String>();
			// Keeps only the shadowinfo columns that both versions declare, in old-table order.
			for (int i = 0; i < oldCols.size(); i++) {
				if (newCols.contains(oldCols.get(i))) {
					cols.add(oldCols.get(i));
				}
			}
			//复制原旧表的数据到新表中
			String colStr = "";
			// Builds the comma list for the shadowinfo insert and select.
			for (int i = 0; i < cols.size(); i++) {
				if (!colStr.isEmpty()) {
					colStr += ",";
				}
				colStr += cols.get(i);
			}
			// Row ids carry over unchanged, so the remap below can match shadowinfo_old rows to
			// shadowinfo rows by _id.
			db.execSQL("insert into shadowinfo (" + colStr + ") " +
					"select " + colStr + " from shadowinfo_old");
			//这里实现18版对config的修改的迁移（如果原有版本小于18，而新创建版本大于等于18）
			if(oldVersion<=17 && newVersion>=18) {
				// This runs after the shadowinfo copy and before the drop, for the same reasons as
				// in the keyinfo block.
				remapConfigIds(db, "shadowinfo_old", "shadowinfo");
			}
			//删除原旧表
			db.execSQL("drop table shadowinfo_old");
		}else {
			//创建侧键信息表
			db.execSQL("create table if not exists shadowinfo" +
					" (" +
					"_id integer primary key autoincrement," +
					"configId integer, " +
					"keyName varchar, id varchar, " +
					"posX integer,posY integer," +
					"style integer," +
					"fire_simulator_gpkey integer," +
					"relock_mouse_touch_type integer default 3," +
					"relock_mouse_delay integer default 200," +
					"repush_joystick_touch_type integer default 3," +
					"repush_joystick_delay integer default 200," +
					"description varchar" +
					")");
		}
		
		// Plain rebuild with no extra step. Rows keep their _id, and columns added to this schema
		// start out as null because none declares a default.
		if (tableExists(db, "gameappinfo")) {
			db.execSQL("alter table gameappinfo rename to gameappinfo_old");
			//创建游戏信息表
			db.execSQL("create table if not exists gameappinfo" +
					" (" +
					"_id integer primary key autoincrement," +
					"appName varchar, " +
					"pkName varchar, " +
					"iconUrl varchar" +
					")");
			//获取gameappinfo_old表结构
			ArrayList<String> oldCols =	getColumnNames(db, "gameappinfo_old");
			//获取gameappinfo表结构
			ArrayList<String> newCols = getColumnNames(db, "gameappinfo");
			//获得两个表共有字段
			ArrayList<String> cols = new ArrayList<String>();
			// Shared columns are kept in the order they appear in gameappinfo_old.
			for (int i = 0; i < oldCols.size(); i++) {
				if (newCols.contains(oldCols.get(i))) {
					cols.add(oldCols.get(i));
				}
			}
			//复制原旧表的数据到新表中
			String colStr = "";
			// Builds the comma-separated column list for the gameappinfo copy.
			for (int i = 0; i < cols.size(); i++) {
				if (!colStr.isEmpty()) {
					colStr += ",";
				}
				colStr += cols.get(i);
			}
			// Copies all game app rows in one statement, keeping their ids.
			db.execSQL("insert into gameappinfo (" + colStr + ") " +
					"select " + colStr + " from gameappinfo_old");
			//删除原旧表
			db.execSQL("drop table gameappinfo_old");
		}else {
			//创建游戏信息表
			db.execSQL("create table if not exists gameappinfo" +
					" (" +
					"_id integer primary key autoincrement," +
					"appName varchar, " +
					"pkName varchar, " +
					"iconUrl varchar" +
					")");
		}
		
		// Plain rebuild. customizedName is the only column with a declared default, so rows from a
		// table without it get an empty string rather than null.
		if (tableExists(db, "device_info")) {
			db.execSQL("alter table device_info rename to device_info_old");
			//创建设备信息表
			db.execSQL("create table if not exists device_info" +
					" (" +
					"_id integer primary key autoincrement," +
					"name varchar," +
					"address varchar," +
					"customizedName varchar default ''" +
					")");
			//获取device_info_old表结构
			ArrayList<String> oldCols =	getColumnNames(db, "device_info_old");
			//获取device_info表结构
			ArrayList<String> newCols = getColumnNames(db, "device_info");
			//获得两个表共有字段
			ArrayList<String> cols = new ArrayList<String>();
			// Keeps the device_info columns that both versions declare.
			for (int i = 0; i < oldCols.size(); i++) {
				if (newCols.contains(oldCols.get(i))) {
					cols.add(oldCols.get(i));
				}
			}
			//复制原旧表的数据到新表中
			String colStr = "";
			// Builds the comma-separated column list for the device_info copy.
			for (int i = 0; i < cols.size(); i++) {
				if (!colStr.isEmpty()) {
					colStr += ",";
				}
				colStr += cols.get(i);
			}
			// Keeping _id preserves the link from device_config.deviceInfoId to these rows.
			db.execSQL("insert into device_info (" + colStr + ") " +
					"select " + colStr + " from device_info_old");
			//删除原旧表
			db.execSQL("drop table device_info_old");
		}else {
			//创建设备信息表
			db.execSQL("create table if not exists device_info" +
					" (" +
					"_id integer primary key autoincrement," +
					"name varchar," +
					"address varchar," +
					"customizedName varchar default ''" +
					")");
		}
		
		// Last block. By this point config and device_info have already been rebuilt with their
		// ids preserved, so deviceInfoId and configId here still point at the same rows.
		if (tableExists(db, "device_config")) {
			db.execSQL("alter table device_config rename to device_config_old");
			//设备配置
			db.execSQL("create table if not exists device_config" +
					" (" +
					"_id integer primary key autoincrement," +
					"deviceInfoId integer," +
					"gameName varchar," +
					"configId integer" +
					")");
			//获取device_config_old表结构
			ArrayList<String> oldCols =	getColumnNames(db, "device_config_old");
			//获取device_config表结构
			ArrayList<String> newCols = getColumnNames(db, "device_config");
			//获得两个表共有字段
			ArrayList<String> cols = new ArrayList<String>();
			// Keeps the device_config columns that both versions declare.
			for (int i = 0; i < oldCols.size(); i++) {
				if (newCols.contains(oldCols.get(i))) {
					cols.add(oldCols.get(i));
				}
			}
			//复制原旧表的数据到新表中
			String colStr = "";
			// Builds the comma-separated column list for the device_config copy.
			for (int i = 0; i < cols.size(); i++) {
				if (!colStr.isEmpty()) {
					colStr += ",";
				}
				colStr += cols.get(i);
			}
			// Copies the device rows with their ids kept; no configId remap is applied to this
			// table.
			db.execSQL("insert into device_config (" + colStr + ") " +
					"select " + colStr + " from device_config_old");
			//删除原旧表
			db.execSQL("drop table device_config_old");
		}else {
			//设备配置
			db.execSQL("create table if not exists device_config" +
					" (" +
					"_id integer primary key autoincrement," +
					"deviceInfoId integer," +
					"gameName varchar," +
					"configId integer" +
					")");
		}
	}
	
	//把旧表与新表共有字段的数据复制到新表中
	public static void copyCommonColumns(SQLiteDatabase db, String oldTable, String newTable) {
		// Carries out the same shared-column copy as the blocks in onUpgrade in one call. Both
		// tables must already exist: a missing table reads as having no columns. Only rows are
		// inserted; the caller still has to drop oldTable. The table names are placed into the SQL
		// text as written, so they must be plain table identifiers.
		ArrayList<String> oldCols = getColumnNames(db, oldTable);
		ArrayList<String> newCols = getColumnNames(db, newTable);
		//获得两个表共有字段
		ArrayList<String> cols = new ArrayList<String>();
		// The filter keeps old-table order, so with old (a, b, c) and new (c, a) the copied list
		// is (a, c).
		for (int i = 0; i < oldCols.size(); i++) {
			if (newCols.contains(oldCols.get(i))) {
				cols.add(oldCols.get(i));
			}
		}
		// The comma goes before every name except the first, so no leading or trailing comma
		// appears.
		String colStr = "";
		for (int i = 0; i < cols.size(); i++) {
			if (!colStr.isEmpty()) {
				colStr += ",";
			}
			colStr += cols.get(i);
		}
		// Uses an insert with a select over the same column list, so each value lands in the
		// column of the same name.
		db.execSQL("insert into " + newTable + " (" + colStr + ") " +
				"select " + colStr + " from " + oldTable);
	}
	
	public static boolean tableExists(SQLiteDatabase db, String table) {
		// Table names in sqlite_master are case-sensitive text here, and views or indexes with the
		// same name are excluded by the type filter.
		String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
		// The name is bound through the placeholder rather than spliced into the SQL.
		Cursor cursor = db.rawQuery(sql, new String[]{table});
		int count = 0;
		// An aggregate count always yields one row, so this branch reads 0 for a missing table and
		// 1 for an existing one.
		if(cursor.moveToNext()){
			count=cursor.getInt(0);
			cursor.close();
		}
		// Returns true only when at least one table row matched the given name.
		return count > 0 ? true : false;
	}
	
	public static ArrayList<String> getColumnNames(SQLiteDatabase db, String table) {
		ArrayList<String> colNames = new ArrayList<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info("+table+")", null);
		if (cursor != null) {
			while(cursor.moveToNext()){
				// Each table_info row describes one column, and its name column holds that
				// column's name.
				colNames.add(cursor.getString(cursor.getColumnIndex("name")));
			}
			cursor.close();
		}
		return colNames;
	}
	
	/**
	 * For each row of oldTable, finds the config row with the same gameName and configName and
	 * writes that config's _id into the configId of the newTable row that has the same _id.
	 * oldTable must have _id, gameName and configName columns, or the first query throws. Rows
	 * with no matching configuration are left with whatever configId they already had.
	 */
	public static void remapConfigIds(SQLiteDatabase db, String oldTable, String newTable) {
		//按gameName和configName把旧表记录关联到config表的_id
		Cursor cursor = db.query(oldTable, new String[]{"_id", "gameName", "configName"}, 
				null, null, null, null, null, null);
		if (cursor != null) {
			while(cursor.moveToNext()){
				// This id is the shared key between the old and new tables, and it holds only
				// because the copy kept _id values.
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String gameName = cursor.getString(cursor.getColumnIndex("gameName"));
				String configName = cursor.getString(cursor.getColumnIndex("configName"));
				//查出对应的config_id
				Cursor cursor2 = db.query("config", new String[]{"_id"}, 
						"gameName = ? AND configName = ?", new String[] {gameName, configName}, 
						null, null, null, null);
				if(cursor2!=null) {
					// Only the first returned row is used. When two configurations share the same
					// game and configuration name, which one wins depends on SQLite's row order,
					// because there is no order by clause.
					if (cursor2.moveToNext()) {
						int configId = cursor2.getInt(cursor2.getColumnIndex("_id"));
						ContentValues values = new ContentValues();
						values.put("configId", configId);
						// Updates only the one newTable row whose _id matches the old row. For
						// example, old row 7 naming a configuration whose config _id is 3 sets
						// configId to 3 in new row 7.
						db.update(newTable, values, "_id = ?", new String[] { String.valueOf(id) });
					}
					// Each inner cursor is closed inside the loop, so one cursor is not left open
					// per old row.
					cursor2.close();
				}
			}
			cursor.close();
		}
	}
	
}
