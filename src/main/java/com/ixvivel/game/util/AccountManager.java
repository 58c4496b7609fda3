/*
 * Keeps the signed-in account's state in one shared instance and talks to the game server through
 * small AsyncTask subclasses, each of which hands a URL and a cookie header to HttpHelper.get on a
 * pool thread. Each task raises its busy flag on the manager when constructed and lowers it in
 * onPostExecute; deleteConfig, syncAccount and bindDevice refuse to start a second task while
 * their flag is up. LoadAccountTask fills the profile, assist budget, game times, bound devices,
 * configs and PC game list from one JSON reply, while the other tasks patch those lists in place
 * after a plain-text reply such as "ok", "failed" or "logout". A "logout" reply goes through
 * setSessionId(""), which wipes the state, persists the empty id and starts a new sync. The
 * context field must be assigned before any task finishes, because every result handler broadcasts
 * a status-changed intent or shows a toast through it.
 */
package com.ixvivel.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.AccountListener;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.about.BoundDevicesActivity;
import com.ixvivel.game.about.MySharedActivity;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;
import app.minenex.DbManager;
import app.minenex.OverlayManager;
import app.core.HttpHelper;
import app.core.ServerUrls;
import strings.StringConcat;
import text.TextBuilder;
import ui.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its fields are public and are read and written directly by the nested tasks and by callers; the
 * tasks change them in onPostExecute, which AsyncTask runs on the main thread.
 */
public final class AccountManager {
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    public static AccountManager instance = null;
    public Context context;

    /**
     * An empty value means logged out (see isLoggedIn); setSessionId stores every change in
     * preferences under "session_id".
     */
    public String sessionId = "";
    public boolean accountLoading = false;
    /**
     * Uptime in milliseconds when the last account load started; periodicCheck reloads once more
     * than MANAGER_SYNC_DELAY has passed, and an empty server reply resets it to 0 so the next
     * check reloads at once.
     */
    public long lastSyncMillis = 0;

    public String mobile = "";
    public String userName = "";
    /**
     * Stays -1 until a load succeeds and goes back to -1 on logout.
     */
    public int accountCode = -1;
    public int channel = 1;
    /**
     * Assist budget: onIdle compares usedAssist plus the time elapsed since connectionMonitor's
     * timestamp against this total; a negative total from the server is stored as Long.MAX_VALUE.
     */
    public long totalAssist = 0;
    public long usedAssist = Long.MAX_VALUE;
    /**
     * Keyed by package name; filled from "game_time" and updated by AssistTask.
     */
    public final HashMap<String, GameTime> gameTimes = new HashMap<>();

    public boolean assistLoading = false;
    /**
     * Order follows the server reply; BindDeviceTask replaces an entry at its old position so the
     * order stays stable.
     */
    public final ArrayList<BoundDevice> boundDevices = new ArrayList<>();
    public boolean binding = false;
    public boolean unbinding = false;

    /**
     * addConfig keeps entries of type "i" after all other types; sharedConfigs is kept grouped by
     * addSharedConfig.
     */
    public final ArrayList<ConfigEntry> configs = new ArrayList<>();
    public final ArrayList<ConfigEntry> sharedConfigs = new ArrayList<>();
    public boolean removing = false;

    public boolean registering = false;
    public boolean pinging = false;
    /**
     * -1 lets the first onIdle check send a ping as soon as the budget allows.
     */
    public long lastPingMillis = -1;
    public boolean refreshing = false;
    public boolean activating = false;

    /**
     * Told about login changes by setSessionId and drives the assist ping in onIdle; any exception
     * it throws is swallowed in both places.
     */
    public AccountListener connectionMonitor = null;

    /**
     * serverTimeSec is the server clock in seconds captured at uptime localStartSec;
     * getServerTimeSec adds the uptime elapsed since then, and before the first load both hold the
     * same uptime value.
     */
    public long serverTimeSec = SystemClock.uptimeMillis() / 1000;
    public long localStartSec = SystemClock.uptimeMillis() / 1000;
    public final ArrayList<PcGame> pcGames = new ArrayList<>();
    private static final int DEFAULT_BOUND_MAX_DURATION = 604800; // 7 days
    /**
     * Upper bound compared with BoundDevice.getRemainingSeconds in syncDevices; replaced by
     * "bound_max_duration" on each load.
     */
    public int boundMaxDuration = DEFAULT_BOUND_MAX_DURATION;

    /**
     * Loads the whole account from the server; with force set it also runs checkDeviceUpdate after
     * a non-empty reply.
     */
    public static final class LoadAccountTask extends AsyncTask<String, Void, String> {
        public final AccountManager manager;
        public final boolean force;

        public LoadAccountTask(AccountManager manager, boolean force) {
            this.manager = manager;
            this.force = force;

            // Set here rather than in onPreExecute so the flag is already up when syncAccount
            // returns, which blocks a second load started in the same frame.
            manager.accountLoading = true;
        }

        @Override
        public String doInBackground(String... strings) {
            // strings[0] is the full URL and strings[1] the cookie header, as passed by
            // syncAccount.
            return HttpHelper.get(strings[0], strings[1]);
        }

        @Override
        public void onPostExecute(String result) {
            AppUtils.logLong(result);
            // A "failed" reply ends the session; setSessionId then clears the cached account and,
            // being logged out, goes straight to checkDeviceUpdate.
            if ("failed".equalsIgnoreCase(result)) {
                manager.setSessionId("");
            } else if (TextUtils.isEmpty(result)) {
                // Resetting to 0 makes the next periodicCheck retry instead of waiting a full sync
                // interval.
                manager.lastSyncMillis = 0;
            } else {
                try {
                    JSONObject jo = new JSONObject(result);

                    manager.mobile = jo.optString("mobile");
                    manager.userName = jo.optString("name");
                    jo.optString("avatar");
                    manager.accountCode = jo.optInt("code");
                    manager.channel = jo.optInt("channel", 1);
                    manager.totalAssist = jo.optLong("total_assist", 0);
                    // A negative total is treated as an unlimited budget, e.g. -1 becomes
                    // Long.MAX_VALUE so the comparison in onIdle keeps allowing pings.
                    if (manager.totalAssist < 0) {
                        manager.totalAssist = Long.MAX_VALUE;
                    }
                    manager.usedAssist = jo.optLong("used_assist", Long.MAX_VALUE);
                    manager.boundMaxDuration = jo.optInt("bound_max_duration", DEFAULT_BOUND_MAX_DURATION);

                    // Each list section is replaced only when its key is present, so a reply
                    // without "game_time" keeps the previous map.
                    if (jo.has("game_time")) {
                        manager.gameTimes.clear();

                        DbManager gameDatabase = DbManager.getInstance();
                        JSONArray ja = jo.getJSONArray("game_time");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject json = ja.getJSONObject(i);

                            String gamePath = json.getString("package");
                            long time = json.getLong("time");
                            int ranking = json.optInt("ranking", -1);
                            // ranking defaults to -1 when the server omits it, matching the value
                            // AssistTask uses for new entries.
                            manager.gameTimes.put(gamePath, new GameTime(ranking, time));

                            // Merges server time into the local database only upward: server 5000
                            // and local 3000 add 2000 so local reaches 5000, while a larger local
                            // value is left alone; unregistered games are skipped.
                            if (gameDatabase.isGameRegistered(gamePath)) {
                                long oldTime = gameDatabase.getGameTime(gamePath);
                                if (oldTime < time) {
                                    gameDatabase.addGameTime(gamePath, time - oldTime);
                                }
                            }
                        }
                    }

                    if (jo.has("bound_device")) {
                        manager.boundDevices.clear();

                        JSONArray ja = jo.getJSONArray("bound_device");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject json = ja.getJSONObject(i);

                            // The "address" field feeds the BoundDevice address, which
                            // BindDeviceTask and UnbindDeviceTask match on.
                            String bdDeviceOsType = json.getString("address");
                            String bdDeviceName = json.getString("name");
                            String bdDeviceIcon = json.optString("icon", "");
                            // getLong throws when "bound_time" is missing, so such an entry stops
                            // the parse at this point and the catch below keeps whatever was
                            // already updated.
                            json.getLong("bound_time");
                            long bdBoundDuration = json.getLong("bound_duration");
                            // bound_duration becomes BoundDevice.boundTime, the base value that
                            // getRemainingSeconds counts up from.
                            manager.boundDevices.add(new BoundDevice(bdDeviceOsType, bdDeviceName, bdDeviceIcon, bdBoundDuration));
                        }
                    }

                    if (jo.has("config")) {
                        manager.configs.clear();

                        JSONArray ja = jo.getJSONArray("config");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject json = ja.getJSONObject(i);

                            String packageName = json.getString("package");
                            String appName = json.getString("app_name");
                            String deviceName = json.optString("deviceName", "");
                            String type = json.getString("type");
                            String name = json.getString("name");
                            String icon = json.optString("icon", "");
                            String author = json.optString("author", "");
                            String description = json.optString("description", "");
                            String key = json.getString("_key");
                            long time = json.getLong("_time");
                            int oneTime = json.optInt("one_time", 0);
                            int downloaded = json.optInt("downloaded", 0);
                            int locked = json.optInt("locked", 0);
                            String boundAddress = json.optString("boundAddress", "");
                            // The final false marks these entries as the account's own configs;
                            // UnregisterTask and RegisterTask use that flag to pick which list to
                            // edit.
                            manager.configs.add(new ConfigEntry(packageName, appName, deviceName, type, name, icon, author, description, key, time, oneTime, downloaded, locked, boundAddress, false));
                        }

                        // After the config list is reloaded, the overlay style and alpha are
                        // reapplied from preferences, defaulting to 0 and 100.
                        GameSettings gameSettings = GameSettings.getInstance();
                        OverlayManager.getInstance().setAlphaAndStyle(gameSettings.preferences.getInt("mouse_id", 0), gameSettings.preferences.getInt("mouse_alpha", 100));
                    }

                    if (jo.has("shared")) {
                        manager.sharedConfigs.clear();

                        JSONArray ja = jo.getJSONArray("shared");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject json = ja.getJSONObject(i);

                            String packageName = json.getString("package");
                            String appName = json.getString("app_name");
                            String deviceName = json.optString("deviceName", "");
                            String type = json.getString("type");
                            String name = json.getString("name");
                            String icon = json.optString("icon", "");
                            String author = json.optString("author", "");
                            String description = json.optString("description", "");
                            String key = json.getString("_key");
                            long time = json.getLong("_time");
                            int oneTime = json.optInt("one_time", 0);
                            int downloaded = json.optInt("downloaded", 0);
                            int locked = json.optInt("locked", 0);
                            String boundAddress = json.optString("boundAddress", "");
                            // true marks shared entries, so later removals and updates target
                            // sharedConfigs.
                            manager.sharedConfigs.add(new ConfigEntry(packageName, appName, deviceName, type, name, icon, author, description, key, time, oneTime, downloaded, locked, boundAddress, true));
                        }
                    }

                    // Unlike the other sections this list is cleared even when "pc_game" is
                    // absent, so a reply without it leaves no PC games and getPcGameExpiry returns
                    // 0 for every id.
                    manager.pcGames.clear();
                    if (jo.has("pc_game")) {
                        JSONArray ja = jo.getJSONArray("pc_game");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject json = ja.getJSONObject(i);

                            String id = json.getString("id");
                            long expiry = json.getLong("expiry");
                            manager.pcGames.add(new PcGame(id, expiry));
                        }
                    }

                    // Re-anchors the server clock: with now=1000 and uptime 50 s here, a call to
                    // getServerTimeSec 30 s later returns 1030.
                    manager.serverTimeSec = jo.optLong("now", SystemClock.uptimeMillis() / 1000);
                    manager.localStartSec = SystemClock.uptimeMillis() / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error so connected devices are rechecked against the
                // latest bound list.
                manager.syncDevices();

                if (force) {
                    manager.checkDeviceUpdate(manager.context);
                }
            }

            // Runs for every reply, including "failed" and empty, so the flag is always released
            // and listeners refresh.
            manager.accountLoading = false;
            manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
        }
    }

    /**
     * Reports played assist time for one package; on "ok" the local map records the time that was
     * sent.
     */
    public static final class AssistTask extends AsyncTask<String, Void, String> {
        public final AccountManager manager;
        public final String packageName;
        public final long time;

        public AssistTask(AccountManager manager, String packageName, long time) {
            this.manager = manager;
            this.packageName = packageName;
            this.time = time;

            manager.assistLoading = true;
        }

        @Override
        public String doInBackground(String... strings) {
            return HttpHelper.get(strings[0], strings[1]);
        }

        @Override
        public void onPostExecute(String result) {
            AppUtils.logLong(result);
            // Keeps the previously known ranking when the package is already in the map, otherwise
            // stores -1.
            if ("ok".equalsIgnoreCase(result)) {
                GameTime gameTime = manager.gameTimes.get(packageName);
                if (gameTime == null) {
                    manager.gameTimes.put(packageName, new GameTime(-1, time));
                } else {
                    manager.gameTimes.put(packageName, new GameTime(gameTime.ranking, time));
                }
            } else if ("logout".equalsIgnoreCase(result)) {
                manager.setSessionId("");
                manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
            }
            // Cleared for every reply, including unrecognised ones, which change nothing else.
            manager.assistLoading = false;
        }
    }

    /**
     * Binds a device to the account behind a modal progress dialog; on success the local list is
     * updated at once and a full reload follows.
     */
    public static final class BindDeviceTask extends AsyncTask<String, Void, String> {
        public final AccountManager manager;
        public final AlertDialog dialog;
        public final String address;
        public final String name;

        public BindDeviceTask(BoundDevicesActivity activity, AccountManager manager, String address, String name) {
            this.manager = manager;
            this.address = address;
            this.name = name;

            manager.binding = true;

            // The dialog is built in the constructor from the calling activity and shown in
            // onPreExecute, so the task must be started while that activity is alive.
            dialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();

            View dialogView = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
            dialog.setView(dialogView, 0, 0, 0, 0);
            // Touches outside the dialog don't close it, keeping the screen blocked until the
            // reply arrives.
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public void onPreExecute() {
            dialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            return HttpHelper.get(strings[0], strings[1]);
        }

        @Override
        public void onPostExecute(String result) {
            dialog.dismiss();

            AppUtils.logLong(result);
            // The server refusing because the device is already bound only shows a toast and
            // leaves the list unchanged.
            if ("already bound".equalsIgnoreCase(result)) {
                ToastUtil.makeToast(manager.context, manager.context.getString(R.string.bind_error_already_bound), false).show();
            } else if ("ok".equalsIgnoreCase(result)) {
                // Replace an existing entry in place, otherwise append
                int index;
                // If the address is found at index 2 it is removed and the new entry goes back at
                // index 2; if it is not found the loop ends with index equal to size and the add
                // appends.
                for (index = 0; index < manager.boundDevices.size(); index++) {
                    BoundDevice record = manager.boundDevices.get(index);
                    if (record.address.equals(address)) {
                        manager.boundDevices.remove(index);
                        break;
                    }
                }

                // A boundTime of 0 is a placeholder until the follow-up syncAccount brings the
                // server value.
                manager.boundDevices.add(index, new BoundDevice(address, name, "", 0));

                manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));

                // Reloads without force, so checkDeviceUpdate is not triggered by a bind.
                manager.syncAccount(false);
            } else if ("logout".equalsIgnoreCase(result)) {
                manager.setSessionId("");
                manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
            } else if ("failed".equalsIgnoreCase(result)) {
                ToastUtil.makeToast(manager.context, manager.context.getString(R.string.register_error), false).show();
            }

            manager.binding = false;
        }
    }

    /**
     * Removes a bound device from the account behind a progress dialog.
     */
    public static final class UnbindDeviceTask extends AsyncTask<String, Void, String> {
        public final AccountManager manager;
        public final AlertDialog dialog;
        public final String address;

        public UnbindDeviceTask(BoundDevicesActivity activity, AccountManager manager, String address) {
            this.manager = manager;
            this.address = address;

            manager.unbinding = true;

            dialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();

            View dialogView = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public void onPreExecute() {
            dialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            return HttpHelper.get(strings[0], strings[1]);
        }

        @Override
        public void onPostExecute(String result) {
            dialog.dismiss();

            AppUtils.logLong(result);
            // "not bound" is handled like "ok": either way the server no longer holds the device,
            // so the local entry is dropped.
            if ("not bound".equalsIgnoreCase(result) || "ok".equalsIgnoreCase(result)) {
                for (int i = 0; i < manager.boundDevices.size(); i++) {
                    if (manager.boundDevices.get(i).address.equals(address)) {
                        manager.boundDevices.remove(i);
                        manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
                        break;
                    }
                }

                // syncDevices first disconnects a connected device that has just lost its binding,
                // then the reload brings the server's list.
                manager.syncDevices();
                manager.syncAccount(false);
            } else if ("logout".equalsIgnoreCase(result)) {
                manager.setSessionId("");
                manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
            } else if ("failed".equalsIgnoreCase(result)) {
                ToastUtil.makeToast(manager.context, manager.context.getString(R.string.register_error), false).show();
            }

            manager.unbinding = false;
        }
    }

    /**
     * Deletes a config or shared config on the server and, on "ok", removes the matching local
     * entry.
     */
    public static final class UnregisterTask extends AsyncTask<String, Void, String> {
        public final AccountManager manager;
        public final AlertDialog dialog;
        public final ConfigEntry config;

        public UnregisterTask(BaseActivity activity, AccountManager manager, ConfigEntry config) {
            this.manager = manager;
            this.config = config;

            manager.removing = true;

            dialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();

            View dialogView = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public void onPreExecute() {
            dialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            return HttpHelper.get(strings[0], strings[1]);
        }

        @Override
        public void onPostExecute(String result) {
            dialog.dismiss();

            AppUtils.logLong(result);
            if ("ok".equalsIgnoreCase(result)) {
                // The shared branch returns early, so it clears the busy flag itself before
                // leaving.
                if (config.shared) {
                    for (int i = 0; i < manager.sharedConfigs.size(); i++) {
                        ConfigEntry oldConfig = manager.sharedConfigs.get(i);
                        // Entries are identified by type and key together; only the first match is
                        // removed and a broadcast is sent only when something was removed.
                        if (oldConfig.type.equals(config.type) && oldConfig.key.equals(config.key)) {
                            manager.sharedConfigs.remove(i);
                            manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
                            break;
                        }
                    }

                    manager.removing = false;
                    return;
                }

                for (int i = 0; i < manager.configs.size(); i++) {
                    ConfigEntry oldConfig = manager.configs.get(i);
                    if (oldConfig.type.equals(config.type) && oldConfig.key.equals(config.key)) {
                        manager.configs.remove(i);
                        manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
                        break;
                    }
                }
            } else if ("logout".equalsIgnoreCase(result)) {
                manager.setSessionId("");
                manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
            } else if ("failed".equalsIgnoreCase(result)) {
                ToastUtil.makeToast(manager.context, manager.context.getString(R.string.register_error), false).show();
            }

            manager.removing = false;
        }
    }

    /**
     * Re-registers a config on the server and, on "ok", resets the local entry's downloaded count
     * to 0.
     */
    public static final class RegisterTask extends AsyncTask<String, Void, String> {
        public final AccountManager manager;
        public final AlertDialog dialog;
        public final ConfigEntry config;

        public RegisterTask(MySharedActivity activity, AccountManager manager, ConfigEntry config) {
            this.manager = manager;
            this.config = config;

            manager.registering = true;

            dialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();

            View dialogView = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public void onPreExecute() {
            dialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            return HttpHelper.get(strings[0], strings[1]);
        }

        @Override
        public void onPostExecute(String result) {
            dialog.dismiss();

            AppUtils.logLong(result);
            if ("ok".equalsIgnoreCase(result)) {
                if (config.shared) {
                    for (int i = 0; i < manager.sharedConfigs.size(); i++) {
                        ConfigEntry oldConfig = manager.sharedConfigs.get(i);
                        if (oldConfig.type.equals(config.type) && oldConfig.key.equals(config.key)) {
                            // The entry is edited in place, so every holder of this ConfigEntry
                            // sees the new count.
                            oldConfig.downloaded = 0;
                            manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
                            break;
                        }
                    }

                    manager.registering = false;
                    return;
                }

                for (int i = 0; i < manager.configs.size(); i++) {
                    ConfigEntry oldConfig = manager.configs.get(i);
                    if (oldConfig.type.equals(config.type) && oldConfig.key.equals(config.key)) {
                        oldConfig.downloaded = 0;
                        manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
                        break;
                    }
                }
            } else if ("logout".equalsIgnoreCase(result)) {
                manager.setSessionId("");
                manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
            } else if ("failed".equalsIgnoreCase(result)) {
                ToastUtil.makeToast(manager.context, manager.context.getString(R.string.register_error), false).show();
            }

            manager.registering = false;
        }
    }

    /**
     * Fire-and-forget request whose reply only matters when it says "logout".
     */
    public static final class RequestTask extends AsyncTask<String, Void, String> {
        public final AccountManager manager;

        public RequestTask(AccountManager manager) {
            this.manager = manager;

            manager.refreshing = true;
        }

        @Override
        public String doInBackground(String... strings) {
            return HttpHelper.get(strings[0], strings[1]);
        }

        @Override
        public void onPostExecute(String result) {
            AppUtils.logLong(result);
            if ("logout".equalsIgnoreCase(result)) {
                manager.setSessionId("");
                manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
            }

            manager.refreshing = false;
        }
    }

    /**
     * Redeems a PC game activation code and reports the outcome with a toast at the top of the
     * screen.
     */
    public static final class ActivateCodeTask extends AsyncTask<String, Void, String> {
        public final Activity activity;
        public final AccountManager manager;
        public final AlertDialog dialog;

        public ActivateCodeTask(Activity activity, AccountManager manager) {
            this.activity = activity;
            this.manager = manager;

            manager.activating = true;

            dialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();

            View dialogView = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public void onPreExecute() {
            dialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            return HttpHelper.get(strings[0], strings[1]);
        }

        @Override
        public void onPostExecute(String result) {
            dialog.dismiss();

            AppUtils.logLong(result);
            if ("logout".equalsIgnoreCase(result)) {
                manager.setSessionId("");
                manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
            } else if ("invalid".equalsIgnoreCase(result)) {
                Toast toast = ToastUtil.makeToast(activity, activity.getString(R.string.pc_game_activate_failed_invalid_code), false);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            } else if ("activated".equalsIgnoreCase(result)) {
                Toast toast = ToastUtil.makeToast(activity, activity.getString(R.string.pc_game_activate_failed_activated_code), false);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            } else if ("ok".equalsIgnoreCase(result)) {
                Toast toast = ToastUtil.makeSuccessToast(activity, activity.getString(R.string.pc_game_activate_success), true);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                // The reload brings the new PC game and its expiry into pcGames.
                manager.syncAccount(false);
            } else {
                // Any other reply, including an empty one, falls through to the generic failure
                // toast.
                Toast toast = ToastUtil.makeToast(activity, activity.getString(R.string.pc_game_activate_failed), true);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }

            manager.activating = false;
        }
    }

    /**
     * Periodic assist-time report started from onIdle; only a "logout" reply changes state.
     */
    public static final class PingTask extends AsyncTask<String, Void, String> {
        public final AccountManager manager;

        public PingTask(AccountManager manager) {
            this.manager = manager;

            manager.pinging = true;
        }

        @Override
        public String doInBackground(String... strings) {
            return HttpHelper.get(strings[0], strings[1]);
        }

        @Override
        public void onPostExecute(String result) {
            AppUtils.logLong(result);
            if ("logout".equalsIgnoreCase(result)) {
                manager.setSessionId("");
                manager.context.sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
            }

            manager.pinging = false;
        }
    }

    /**
     * Ranking is -1 when the server gives none; time is the value sent to or received from the
     * server for one package.
     */
    public static final class GameTime {
        public int ranking;
        public long time;

        public GameTime(int ranking, long time) {
            this.time = time;
            this.ranking = ranking;
        }
    }

    /**
     * A device bound to the account, stamped with the uptime at which it was loaded so its
     * duration can advance locally.
     */
    public static final class BoundDevice {
        public final String address;
        public final String name;
        public final String icon;
        public final long boundTime;
        public final long loadedMillis;

        public BoundDevice(String address, String name, String icon, long boundTime) {
            this.address = address;
            this.name = name;
            this.icon = icon;
            this.boundTime = boundTime;
            this.loadedMillis = SystemClock.uptimeMillis();
        }

        /**
         * Returns boundTime plus the whole seconds since the entry was created, so the value rises
         * over time: boundTime 604000 read 900 s later gives 604900, which exceeds the default
         * bound maximum of 604800 and makes syncDevices disconnect that device.
         */
        public long getRemainingSeconds() {
            return boundTime + (SystemClock.uptimeMillis() - loadedMillis) / 1000;
        }
    }

    /**
     * One config from the "config" or "shared" section; shared records which list it belongs to.
     */
    public static final class ConfigEntry {
        public String packageName;
        public String appName;
        public String deviceName;
        public String type;
        public String name;
        public String icon;
        public String author;
        public String description;
        public String key;
        public long time;
        public int oneTime;
        public int downloaded;
        public int locked;
        public String boundAddress;
        public boolean shared;
        /**
         * Not set by the constructor, so it starts null.
         */
        public WeaponConfig weaponConfig;

        public ConfigEntry(String packageName, String appName, String deviceName, String type, String name, String icon, String author, String description, String key, long time, int oneTime, int downloaded, int locked, String boundAddress, boolean shared) {
            this.packageName = packageName;
            this.appName = appName;
            this.deviceName = deviceName;
            this.type = type;
            this.name = name;
            this.icon = icon;
            this.author = author;
            this.description = description;
            this.key = key;
            this.time = time;
            this.oneTime = oneTime;
            this.downloaded = downloaded;
            this.locked = locked;
            this.boundAddress = boundAddress;
            this.shared = shared;
        }
    }

    /**
     * A PC game owned by the account and its expiry as sent by the server.
     */
    public static final class PcGame {
        public String id;
        public long expiry;

        public PcGame(String id, long expiry) {
            this.id = id;
            this.expiry = expiry;
        }
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Does nothing when logged out or while another removal is running; the key and type go into
     * the query exactly as stored.
     */
    public void deleteConfig(BaseActivity activity, ConfigEntry config) {
        if (!isLoggedIn() || removing) {
            return;
        }

        new UnregisterTask(activity, this, config).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TextBuilder.begin(ServerUrls.url("https://www.gameservice.example/game/member/delete_config.php")).append(ServerUrls.baseQuery(GameSettings.getInstance().getChannel())).append("&key=").append(config.key).append("&type=").append(config.type).toString(), TextBuilder.begin("Cookie: PHPSESSID=").append(sessionId).toString());
    }

    /**
     * When logged out or already loading, only checkDeviceUpdate runs and no request is made;
     * otherwise lastSyncMillis is stamped before the load starts so periodicCheck waits a full
     * interval.
     */
    public void syncAccount(boolean checkDevice) {
        if (!isLoggedIn() || accountLoading) {
            checkDeviceUpdate(context);
            return;
        }

        lastSyncMillis = SystemClock.uptimeMillis();
        new LoadAccountTask(this, checkDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TextBuilder.begin(ServerUrls.url("https://www.gameservice.example/game/member/verify.php")).append(ServerUrls.baseQuery(GameSettings.getInstance().getChannel())).toString(), TextBuilder.begin("Cookie: PHPSESSID=").append(sessionId).toString());
    }

    /**
     * The task is built with the raw address and name, which go into the local list, while the
     * URL-encoded copies go into the query; if encoding throws, the raw values are sent.
     */
    public void bindDevice(BoundDevicesActivity activity, String bdDeviceOsType, String bdDeviceName) {
        if (!isLoggedIn() || binding) {
            return;
        }

        BindDeviceTask task = new BindDeviceTask(activity, this, bdDeviceOsType, bdDeviceName);
        try {
            bdDeviceOsType = URLEncoder.encode(bdDeviceOsType, "UTF-8");
            bdDeviceName = URLEncoder.encode(bdDeviceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TextBuilder.begin(ServerUrls.url("https://www.gameservice.example/game/member/bind_device.php")).append(ServerUrls.baseQuery(GameSettings.getInstance().getChannel())).append("&address=").append(bdDeviceOsType).append("&name=").append(bdDeviceName).toString(), TextBuilder.begin("Cookie: PHPSESSID=").append(sessionId).toString());
    }

    /**
     * Acts only when the id really changes, so repeating the same id does not reload or notify.
     */
    public void setSessionId(String sessionId) {
        if (!this.sessionId.equals(sessionId)) {
            GameSettings.getInstance().preferences.edit().putString("session_id", sessionId).apply();

            this.sessionId = sessionId;

            // On logout every cached account field goes back to its initial value, so the UI sees
            // an empty account before the broadcast.
            if (!isLoggedIn()) {
                mobile = "";
                userName = "";
                accountCode = -1;

                channel = 1;
                totalAssist = 0;
                usedAssist = Long.MAX_VALUE;
                gameTimes.clear();
                boundDevices.clear();
                configs.clear();
                sharedConfigs.clear();
                pcGames.clear();
            }
            // When logged in this loads with force; when logged out syncAccount goes straight to
            // checkDeviceUpdate.
            syncAccount(true);
            syncDevices();

            // The monitor gets notifyError after a login and reset after a logout; anything it
            // throws is ignored so the id change still completes.
            try {
                if (connectionMonitor != null) {
                    if (isLoggedIn()) {
                        connectionMonitor.notifyError();
                    } else {
                        connectionMonitor.reset();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Disconnects each connected device that is flagged unbound and whose binding on this account
     * is gone or over its limit.
     */
    public void syncDevices() {
        Device device = Device.getInstance();

        for (Device.DeviceState dev : (ArrayList<Device.DeviceState>) device.getDevicesByState(2, false)) {
            BoundDevice user = findBoundDevice(dev.name);
            // A device is dropped when no bound entry has its name, when getRemainingSeconds
            // exceeds boundMaxDuration, or when its config no longer reports unbound;
            // findBoundDevice returns null when logged out, so logging out drops every unbound
            // device in this list.
            if (dev.unbound && (user == null || user.getRemainingSeconds() > boundMaxDuration || !device.getConfig(dev.name).isUnbound())) {
                InputClient.getInstance().disconnectDevice(dev.id, dev.macAddress);
            }
        }
    }

    /**
     * Called repeatedly; first gives periodicCheck a chance to reload, then keeps the assist ping
     * going while budget remains.
     */
    public void onIdle(boolean onlyWithUnboundDevice) {
        periodicCheck(onlyWithUnboundDevice);

        try {
            if (connectionMonitor != null && connectionMonitor.isReady()) {
                // Milliseconds since the monitor's timestamp; added to usedAssist this is the
                // amount reported to the server.
                long timeOfMenu = SystemClock.uptimeMillis() - connectionMonitor.getTimestamp();

                // Example: usedAssist 10000, timeOfMenu 5000 and totalAssist 20000 give 15000 <
                // 20000, so a ping may go out; once the sum reaches the total, or after logout,
                // onConnected is called instead.
                if (usedAssist + timeOfMenu < totalAssist && isLoggedIn()) {
                    // Limits pings to one per PING_DELAY, 60 s of uptime.
                    if (SystemClock.uptimeMillis() >= lastPingMillis + PING_DELAY) {
                        if (!pinging) {
                            new PingTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerUrls.assistTimeUrl(timeOfMenu + usedAssist), "Cookie: PHPSESSID=" + sessionId);
                        }
                        // Stamped even when a ping was still in flight and none was started, so
                        // the next attempt waits another full interval.
                        lastPingMillis = SystemClock.uptimeMillis();
                    }
                } else {
                    connectionMonitor.onConnected();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reloads the account once more than MANAGER_SYNC_DELAY has passed since the last load
     * started.
     */
    public void periodicCheck(boolean onlyWithUnboundDevice) {
        if (SystemClock.uptimeMillis() - lastSyncMillis > MANAGER_SYNC_DELAY) {
            boolean needSync = true;
            // In this mode a reload happens only if at least one device returned by the iterator
            // is flagged unbound.
            if (onlyWithUnboundDevice) {
                needSync = false;
                Iterator iterator = AppHelpers.devicesByState(2, false);
                while (iterator.hasNext()) {
                    if (((Device.DeviceState) iterator.next()).unbound) {
                        needSync = true;
                        break;
                    }
                }
            }
            if (needSync) {
                syncAccount(false);
            }
        }
    }

    /**
     * Besides the device report this also enables input debugging, starts a version check that
     * broadcasts a version state change when finished, and starts the weapon detector loading, on
     * every call.
     */
    public void checkDeviceUpdate(Context context) {
        Device device = Device.getInstance();
        // The version name is read through the manager's own context while the update check and
        // its broadcast use the context passed in.
        Context appContext = this.context;
        // Reports the device info at most once a day
        if (System.currentTimeMillis() > device.lastReportMillis + 86400000L && !device.reporting) {
            // Raised before the task starts so a second call in the meantime does not send a
            // duplicate report.
            device.reporting = true;
            InputClient inputClient = InputClient.getInstance();
            AsyncTask<String, Void, String> task = new Device.ReportTask(device);
            String query = ServerUrls.baseQuery(GameSettings.getInstance().getChannel()) + "&dev="
                    + (Version.getVersionName(appContext).endsWith(".dev") ? 1 : 0) + "&try="
                    + (Version.getVersionName(appContext).endsWith(".try") ? 1 : 0) + "&w=" + inputClient.screenWidth
                    + "&h=" + inputClient.screenHeight;
            // The query gets the current time as "s", and "t" carries ServerUrls.sign over that
            // query and the same timestamp, so both values must come from this one timestamp.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String signedQuery = StringConcat.concat(query, "&s=", timestamp);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, StringConcat.builder(ServerUrls.url("https://www.gameservice.example/game/device.php"), signedQuery, "&t=").append(ServerUrls.sign(signedQuery, timestamp)).toString());
        }
        InputClient.getInstance().enableDebug();

        Version.getInstance().checkUpdate(context, new Version.UpdateCallback() {
            @Override
            public void onFinished() {
                context.sendBroadcast(new Intent("com.ixvivel.game.util.version.action.STATE_CHANGED"));
            }
        });

        WeaponDetectorClient.getInstance().startLoading(null);
    }

    /**
     * Null and empty both count as logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(sessionId);
    }

    /**
     * Prefers the user name; otherwise returns the mobile with characters 3 to 6 replaced, e.g.
     * "12345678901" becomes "123***8901", and an empty mobile is returned as it is.
     */
    public String getMaskedMobile() {
        if (TextUtils.isEmpty(userName)) {
            if (TextUtils.isEmpty(mobile)) {
                return mobile;
            } else {
                return mobile.substring(0, 3) + "***" + mobile.substring(7);
            }
        } else {
            return userName;
        }
    }

    /**
     * Counts distinct device names, so two entries named "Pad" and one named "Mouse" give 2.
     */
    public int countBoundDevices() {
        HashMap<String, Integer> devices = new HashMap<>();
        for (BoundDevice device : boundDevices) {
            devices.put(device.name, 1);
        }
        return devices.keySet().size();
    }

    /**
     * Returns the expiry of the first PC game with this id, or 0 when the account does not have
     * it.
     */
    public long getPcGameExpiry(String id) {
        for (PcGame pcGame : pcGames) {
            if (pcGame.id.equals(id)) {
                return pcGame.expiry;
            }
        }
        return 0;
    }

    /**
     * Server seconds estimated from the last anchor plus local uptime elapsed; unaffected by
     * changes to the wall clock.
     */
    public long getServerTimeSec() {
        return serverTimeSec + (SystemClock.uptimeMillis() / 1000 - localStartSec);
    }

    /**
     * Offline mode lifts the limit entirely; types other than "c", "i" and "m" get 0.
     */
    public int getTypeLimit(String type) {
        if (AppUtils.isOffline()) {
            return Integer.MAX_VALUE;
        }
        if (!type.equals("c") && !type.equals("i") && !type.equals("m")) {
            return 0;
        }
        // Ten per bound device plus ten for the account itself: two bound devices give 30.
        return (boundDevices.size() + 1) * 10;
    }

    /**
     * Five per bound device plus five, for "c" and "i" only: two bound devices give 15; "m" and
     * any other type get 0.
     */
    public int getSlotLimit(String type) {
        if (!type.equals("c") && !type.equals("i")) {
            return 0;
        }
        return (boundDevices.size() + 1) * 5;
    }

    /**
     * Counts only shared configs of this type; a type whose limit is 0 never has room, since 0 < 0
     * is false.
     */
    public boolean hasRoomFor(String type) {
        int countTypes = 0;
        for (ConfigEntry config : sharedConfigs) {
            if (config.type.equals(type)) {
                countTypes++;
            }
        }
        return countTypes < getTypeLimit(type);
    }

    /**
     * Matches by name and returns the first hit; returns null whenever logged out, whatever the
     * list holds.
     */
    public BoundDevice findBoundDevice(String name) {
        if (!isLoggedIn()) {
            return null;
        }
        for (BoundDevice bd : boundDevices) {
            if (bd.name.equals(name)) {
                return bd;
            }
        }
        return null;
    }

    /**
     * Keeps sharedConfigs grouped as other types, then "i", then "m", comparing types without
     * case: a new "c" goes before the first "i", or before the first "m" when there is no "i",
     * else at the end; a new "i" goes before the first "m", else at the end; a new "m" is always
     * appended.
     */
    public void addSharedConfig(ConfigEntry config) {
        if (!config.type.equalsIgnoreCase("m")) {
            if (config.type.equalsIgnoreCase("i")) {
                for (int i = 0; i < sharedConfigs.size(); i++) {
                    ConfigEntry cfg = sharedConfigs.get(i);
                    if (cfg.type.equalsIgnoreCase("m")) {
                        sharedConfigs.add(i, config);
                        return;
                    }
                }
            } else {
                boolean added = false;
                for (int i = 0; i < sharedConfigs.size(); i++) {
                    ConfigEntry cfg = sharedConfigs.get(i);
                    if (cfg.type.equalsIgnoreCase("i")) {
                        sharedConfigs.add(i, config);
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    for (int i = 0; i < sharedConfigs.size(); i++) {
                        ConfigEntry cfg = sharedConfigs.get(i);
                        if (cfg.type.equalsIgnoreCase("m")) {
                            sharedConfigs.add(i, config);
                            return;
                        }
                    }
                }
                if (added) {
                    return;
                }
            }
        }
        sharedConfigs.add(config);
    }

    /**
     * Keeps "i" entries at the end: any other type is inserted before the first "i", and an "i" is
     * appended.
     */
    public void addConfig(ConfigEntry config) {
        if (!config.type.equalsIgnoreCase("i")) {
            boolean added = false;
            for (int i = 0; i < configs.size(); i++) {
                ConfigEntry cfg = configs.get(i);
                if (cfg.type.equalsIgnoreCase("i")) {
                    configs.add(i, config);
                    added = true;
                    break;
                }
            }
            if (added) {
                return;
            }
        }
        configs.add(config);
    }

    /**
     * Both delays are in milliseconds of uptime: the minimum gap between assist pings and between
     * automatic account reloads.
     */
    private static final int PING_DELAY = 60000;
    private static final int MANAGER_SYNC_DELAY = 60000;
}
