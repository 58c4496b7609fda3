/*
 * Keeps the app's records of connected input devices and the JSON-loaded configs that describe
 * each device model, and turns incoming device broadcasts into state changes, toasts, server calls
 * and broadcasts of its own. The receiver reads a DEV_STATE_CHANGED intent, maps an alias label to
 * a config name and hands every value to updateDevice. updateDevice keeps a snapshot of the old
 * values, writes the new ones, reattaches a config and reacts to transitions between states.
 * ConfigSaveTask loads the configs, and DeviceConfig answers questions about keys, labels and
 * connections from them. LightControl caches the last light and fan values sent to a cooler so
 * that repeated values are not sent again.
 */
package com.ixvivel.game.util;

import common.AngleConverterBase;
import common.DeviceLabelFormatter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ixvivel.game.R;
import com.ixvivel.game.device.BlackList;
import com.ixvivel.game.device.BluetoothSession;
import com.ixvivel.game.device.SendIntTask;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.UsbRelayManager;
import com.ixvivel.game.floatview.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.FileStorage;
import app.core.HttpHelper;
import app.core.ServerUrls;
import app.minenex.DbManager;
import app.shared.EffectMode;
import ui.ToastUtil;

/**
 * Reached through the lazy getInstance singleton. context and handler are public fields set from
 * outside, and they must be in place before broadcasts arrive. updateDevice posts to handler and
 * the toast runnables read context without checking them; only the outgoing broadcasts check
 * context for null.
 */
public final class Device {
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static Device instance;
    public Context context;
    /**
     * Receives input-API broadcasts. Any action under the input API prefix first goes through the
     * sender filter. Only DEV_STATE_CHANGED is handled after that, so other actions under the
     * prefix stop once they pass the filter.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            // An intent with no action cannot match any branch, so it is ignored.
            if (action == null) {
                return;
            }
            InputClient inputClient = InputClient.getInstance();
            // In activate mode, broadcasts whose SENDER is 2 are dropped. Otherwise, broadcasts
            // whose SENDER is 1 are dropped. Example: a missing SENDER extra reads as 0 and passes
            // in both modes.
            if (action.startsWith("com.ixvivel.input.api")) {
                final int sender = intent.getIntExtra("com.ixvivel.input.api.extra.SENDER", 0);
                if ((inputClient.isActivateMode() && sender == 2) || (!inputClient.isActivateMode() && sender == 1)) {
                    return;
                }
            }
            if (action.equals("com.ixvivel.input.api.action.DEV_STATE_CHANGED")) {
                final int dev_id = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                final int state = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_STATE", 0);
                String name = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_NAME");
                String address = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_ADDRESS");
                // The raw name and address are passed along with the pipe-joined names and aliases
                // from serializeConfigs. The label that comes back is then matched against each
                // config's aliases below.
                String internalName = DeviceLabelFormatter.formatLabel(name, address, Device.getInstance().serializeConfigs());
                // Resolve internal name from alias
                for (DeviceConfig deviceConfig : configs != null ? configs : new DeviceConfig[0]) {
                    // A new list is built for each config, so matches never carry over from one
                    // config to the next.
                    ArrayList arrayList = new ArrayList();
                    if (deviceConfig != null) {
                        String alias = deviceConfig.alias;
                        if (alias != null) {
                            // The alias field holds a '|'-separated list. For example, "a1|a2"
                            // gives the candidates a1 and a2, and each is compared exactly, case
                            // included.
                            arrayList.addAll(Arrays.asList(alias.split("\\|")));
                        }
                    }
                    Iterator it = arrayList.iterator();
                    boolean aliasMatch = false;
                    while (true) {
                        if (it.hasNext()) {
                            if (((String) it.next()).equals(internalName)) {
                                aliasMatch = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // The first config that has a matching alias wins, and its name replaces the
                    // label. If no alias matches, the formatter's label is kept as the name.
                    if (aliasMatch) {
                        internalName = deviceConfig.name;
                        break;
                    }
                }
                final String resolvedName = internalName;
                final String revision = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_REV_NAME");
                final int revisionCode = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_REV_CODE", 0);
                final int hardwareCode = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_HW_CODE", 0);
                // A missing battery extra reads as -1. getBatteryLevel also returns -1 for an
                // unknown id.
                final int battery = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_BATTERY", -1);
                final int hidMouseMode = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_HID_MOUSE", 1);
                final String macAddress = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_MAC_ADDRESS");
                final boolean unbound = intent.getBooleanExtra("com.ixvivel.input.api.extra.DEV_UNBOUND_MODE", false);
                final int fanSpeed = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_FAN_SPEED", -1);
                final int config_num = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_CONFIG_NUM", -1);
                // These three defaults match the field defaults of MouseSettings, so a broadcast
                // without mouse extras compares equal to a fresh record in updateDevice.
                int mouse_resolution = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_RESOLUTION", 1500);
                int mouse_polling_rate = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_POLLING_RATE", 500);
                int mouse_light_level = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_LIGHT", 64);
                // DEV_ASSIST is accepted either as a byte array or as an int array. An int array
                // is narrowed by a byte cast that keeps the low 8 bits, so 300 becomes 44.
                byte[] mouse_assist_bytes = intent.getByteArrayExtra("com.ixvivel.input.api.extra.DEV_ASSIST");
                if (mouse_assist_bytes == null) {
                    int[] intArray = intent.getIntArrayExtra("com.ixvivel.input.api.extra.DEV_ASSIST");
                    if (intArray != null) {
                        mouse_assist_bytes = new byte[intArray.length];
                        for (int i = 0; i < intArray.length; i++) {
                            mouse_assist_bytes[i] = (byte) intArray[i];
                        }
                    }
                }
                // CPI steps are accepted either as an int array or as a byte array, and each byte
                // is widened to an int. If both forms are missing the value stays null, and
                // updateDevice still compares it, because Arrays.toString(null) is "null".
                int[] mouse_cpi_steps = intent.getIntArrayExtra("com.ixvivel.input.api.extra.DEV_CPI_STEPS");
                if (mouse_cpi_steps == null) {
                    byte[] cpiBytes = intent.getByteArrayExtra("com.ixvivel.input.api.extra.DEV_CPI_STEPS");
                    if (cpiBytes != null) {
                        mouse_cpi_steps = new int[cpiBytes.length];
                        for (int i = 0; i < cpiBytes.length; i++) {
                            mouse_cpi_steps[i] = cpiBytes[i];
                        }
                    }
                }
                // A missing cryogen status reads as true, which is the same as the DeviceState
                // default.
                final boolean cryogen_status = intent.getBooleanExtra("com.ixvivel.input.api.extra.DEV_CRYOGEN_STATUS", true);
                int massageMode = intent.getIntExtra("com.ixvivel.input.api.extra.MASSAGE_MODE", 1);
                int massageStrength = intent.getIntExtra("com.ixvivel.input.api.extra.MASSAGE_STRENGTH", 1);
                int massageTimer = intent.getIntExtra("com.ixvivel.input.api.extra.MASSAGE_TIMER", 0);
                // Kind is 0 (Bluetooth) when the address passes isValidAddress, and 1 (USB, such as
                // "RELAY:...") otherwise. DEV_ADDRESS goes to the macAddress field, and
                // DEV_MAC_ADDRESS goes to displayAddress.
                Device.this.updateDevice(
                        dev_id, 
                        DeviceLabelFormatter.isValidAddress(address) ? 0 : 1, 
                        state, 
                        resolvedName, 
                        address,
                        revision, 
                        revisionCode, 
                        hardwareCode, 
                        battery, 
                        hidMouseMode, 
                        macAddress, 
                        unbound, 
                        fanSpeed, 
                        config_num, 
                        cryogen_status, 
                        new DeviceState.MouseSettings(
                                mouse_resolution, 
                                mouse_polling_rate, 
                                mouse_light_level, 
                                mouse_cpi_steps, 
                                mouse_assist_bytes
                        ),
                        new DeviceState.MassageSettings(
                                massageMode, 
                                massageStrength, 
                                massageTimer
                        )
                );
                // The record can be null here, because updateDevice returns without adding one
                // when the id is unknown and the name is empty.
                final DeviceState deviceState = Device.this.findDevice(dev_id);
                if (deviceState != null) {
                    // Only kind 1 records move UsbRelayManager.relayId. It points at this id while
                    // the device is in state 2 and is reset to -1 in any other state.
                    if (deviceState.kind == 1) {
                        if (Device.this.isConnected(dev_id)) {
                            UsbRelayManager.getInstance().relayId = dev_id;
                        } else {
                            UsbRelayManager.getInstance().relayId = -1;
                        }
                    }
                    // Taken with the inner test, the net condition is: the device is connected,
                    // its kind is 0 and its hardwareCode is 2. This holds on each such broadcast,
                    // not only on the transition into state 2.
                    if (Device.this.isConnected(dev_id) && deviceState.kind == 0 && (deviceState.hardwareCode == 2 || deviceState.previousHardware != 2)) {
                        int hardware = deviceState.hardwareCode;
                        if (hardware == 2) {
                            ThreadPoolExecutor threadPoolExecutor = InputClient.executor;
                            // The executor's queue length is logged before the submit, so the
                            // logged count leaves out this task.
                            StringBuilder sb = new StringBuilder("InputClient: setMtu, queue size = " + threadPoolExecutor.getQueue().size());
                            AppUtils.logLong(sb.toString());
                            threadPoolExecutor.submit(new SendIntTask(inputClient, dev_id));
                        }
                    }
                    // This detects a fresh connection. updateDevice's no-change path copies state
                    // into previousState, so a repeated connected broadcast reads as 2 to 2 and
                    // does not fire this block again.
                    if (Device.this.isConnected(dev_id) && !Device.this.wasConnected(dev_id)) {
                        // The device state is pushed when the stored address passes
                        // isValidAddress, or when activate mode is on and legacy mode is not
                        // needed.
                        if (DeviceLabelFormatter.isValidAddress(deviceState.macAddress) || (inputClient.isActivateMode() && !AppUtils.needsLegacyMode())) {
                            inputClient.sendDeviceState(dev_id);
                        }
                        // While no game is in front, a mouse gets its target fan speed set to -1,
                        // and any other device gets resetTouch with "M3".
                        if (!inputClient.isGameInForeground()) {
                            if (deviceState.isMouse2()) {
                                deviceState.setTargetFanSpeed(-1);
                            } else {
                                inputClient.resetTouch(dev_id, "M3");
                            }
                        }
                        inputClient.sendHeartbeat(dev_id);
                        // The downloading flag allows only one ConfigFetchTask at a time.
                        // onPostExecute clears it, so a transition that happens while a request is
                        // running is not reported. The "s" suffix is used on connect and the "u"
                        // suffix on disconnect.
                        if (!Device.this.downloading) {
                            Device.this.downloading = true;
                            new ConfigFetchTask(Device.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerUrls.bindDeviceUrl(ctx, Device.this.getConfigName(dev_id), Device.this.getDeviceDisplayName(dev_id), "s"));
                        }
                        // The blacklist is checked against getDisplayName, which is the display
                        // address when there is one. A listed device gets a warning dialog on
                        // inputClient.activity and is then disconnected by id and macAddress.
                        if (BlackList.getInstance().isListed(deviceState.getDisplayName())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(inputClient.activity);
                            builder.setTitle(R.string.warning);
                            builder.setMessage(inputClient.context.getString(R.string.device_mac_blocked));
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.create().show();
                            inputClient.disconnectDevice(deviceState.id, deviceState.macAddress);
                        }
                    } else if (Device.this.isDisconnected(dev_id) && !(Device.this.getPreviousState(dev_id) == 0)) {
                        if (!Device.this.downloading) {
                            Device.this.downloading = true;
                            new ConfigFetchTask(Device.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerUrls.bindDeviceUrl(ctx, Device.this.getConfigName(dev_id), Device.this.getDeviceDisplayName(dev_id), "u"));
                        }
                    }
                }
                // The mouse flag is recomputed from scratch. It is true when any record in state 2
                // has a config where isKeySupported("MOUSE") holds, which includes the virtual and
                // associated rules of that method.
                boolean mouseFound = false;
                Iterator<DeviceState> iterator = Device.this.devices.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        DeviceState next = iterator.next();
                        if (next.state != 2) {
                            continue;
                        } else {
                            DeviceConfig config = Device.this.getConfig(next.name);
                            if (config != null && config.isKeySupported("MOUSE")) {
                                mouseFound = true;
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
                // MOUSE_CHANGED is sent only when the aggregate flag flips, with 1 or 0 and FORCE
                // true.
                if (Device.this.mouseConnected != mouseFound) {
                    Device.this.mouseConnected = mouseFound;
                    if (Device.this.context != null) {
                        Intent mouseIntent = new Intent("com.ixvivel.input.api.action.MOUSE_CHANGED");
                        mouseIntent.putExtra("com.ixvivel.input.api.extra.MOUSE_STATE", mouseFound ? 1 : 0);
                        mouseIntent.putExtra("com.ixvivel.input.api.extra.FORCE", true);
                        Device.this.context.sendBroadcast(mouseIntent);
                    }
                }
            }
        }
    };
    /**
     * updateDevice posts this task when a device enters state 1 and removes it when the device
     * leaves state 1. If the delay runs out first, the input client is rebooted.
     */
    public final Runnable restartTask = new Runnable() {
        @Override
        public final void run() {
            AppUtils.logLong("restart input server by connecting device failed");
            InputClient.getInstance().reboot();
        }
    };
    /**
     * Records are keyed by id. updateDevice adds a record only when findDevice misses, and
     * addDevice picks an id that no record uses, so these two adders keep ids distinct.
     */
    public final ArrayList<DeviceState> devices = new ArrayList<>();
    /**
     * ConfigSaveTask stamps this when it finishes, whether or not the reply parsed.
     */
    public long lastFetchTime = 0;
    /**
     * This stays null until ConfigSaveTask parses a reply. getConfig, serializeConfigs and the
     * receiver all treat null as having no configs.
     */
    public DeviceConfig[] configs = null;
    /**
     * Cleared in ConfigSaveTask.onPostExecute, whatever the outcome.
     */
    public boolean fetching = false;
    public boolean downloading = false;
    /**
     * The last aggregate sent in MOUSE_CHANGED. The receiver compares against it, so the broadcast
     * goes out only on a change.
     */
    public boolean mouseConnected = false;
    /**
     * Used to post the toast runnables and to schedule or cancel restartTask.
     */
    public Handler handler;
    /**
     * The daily device report of AccountManager.checkDeviceUpdate: reporting while ReportTask
     * runs, lastReportMillis when the service last took it.
     */
    public long lastReportMillis = 0;
    public boolean reporting = false;

    /**
     * A mutable record for one device id. updateDevice copies the current values into the previous
     * fields before overwriting them, and the connect, disconnect and battery logic compares the
     * two.
     */
    public static final class DeviceState {
        /**
         * The defaults match the fallbacks the receiver uses when the mouse extras are missing.
         */
        public static final class MouseSettings {
            public int resolution = 1500;
            public int pollingRate = 500;
            public int lightLevel = 64;
            public int[] cpiSteps = {400, 800, 1500, 2000, 3000, 4000, 5000, 6000};
            public byte[] assistBytes = {0, 0, 0, 0, 0, 0};
            
            public MouseSettings() {}

            public MouseSettings(int resolution, int pollingRate, int lightLevel, int[] cpiSteps, byte[] assistBytes) {
                this.resolution = resolution;
                this.pollingRate = pollingRate;
                this.lightLevel = lightLevel;
                // The arrays are stored as the same array objects, not cloned.
                this.cpiSteps = cpiSteps;
                this.assistBytes = assistBytes;
            }

            /**
             * The copy takes new scalar values but shares the two arrays with the source. As a
             * result, updateDevice's previousMouseSettings and mouseSettings can hold the same
             * array objects.
             */
            public MouseSettings(MouseSettings mouseSettings) {
                resolution = mouseSettings.resolution;
                pollingRate = mouseSettings.pollingRate;
                lightLevel = mouseSettings.lightLevel;
                cpiSteps = mouseSettings.cpiSteps;
                assistBytes = mouseSettings.assistBytes;
            }
        }

        public static final class MassageSettings {
            public int mode;
            public int strength;
            public int timer;

            public MassageSettings() {
                mode = 1;
                strength = 1;
                timer = 0;
            }

            public MassageSettings(int mode, int strength, int timer) {
                this.mode = mode;
                this.strength = strength;
                this.timer = timer;
            }

            /**
             * The field defaults are overwritten straight away by the source's values, so the copy
             * matches its source in all three fields.
             */
            public MassageSettings(MassageSettings massageSettings) {
                mode = 1;
                strength = 1;
                timer = 0;
                mode = massageSettings.mode;
                strength = massageSettings.strength;
                timer = massageSettings.timer;
            }
        }

        /**
         * Stays -1 until updateDevice or addDevice assigns the id.
         */
        public int id = -1;
        /**
         * Compared with DeviceConfig.getConnection, which uses the same numbering: 0 for an entry
         * containing "bt" and 1 otherwise.
         */
        public int kind = 0;
        /**
         * isDisconnected tests for 0 and isConnected tests for 2. Entering state 1 schedules
         * restartTask, and coming from state 3 changes which toast updateDevice shows.
         */
        public int state = 0;
        public String name = "";
        /**
         * When another record enters state 1 with the same address, ignoring case, this field is
         * cleared to "" on the other record, so findDeviceByAddress resolves to the newer record.
         */
        public String macAddress = "";
        /**
         * The revision name upper-cased with Locale.ROOT. getDeviceName returns this, not name.
         */
        public String nameKey = "";
        public int revisionCode = 0;
        public int hardwareCode = 0;
        public int battery = -1;
        public int hidMouse = 1;
        /**
         * getDisplayName prefers this when it is non-empty. That result is the key for the
         * blacklist, for customized names and for the bind URL.
         */
        public String displayAddress = "";
        public int fanSpeed = -1;
        public int configNum = -1;
        /**
         * On the change path, updateDevice replaces this with a copy of the incoming settings.
         */
        public MouseSettings mouseSettings = new MouseSettings();
        public boolean cryogen = true;
        public MassageSettings massageSettings = new MassageSettings();
        /**
         * previousState, previousName, previousRevision and previousBattery move on both of
         * updateDevice's paths. previousHardware and previousMouseSettings move only when
         * something changed.
         */
        public int previousState = 0;
        public String previousName = "";
        public int previousRevision = 0;
        public int previousHardware = 0;
        public int previousBattery = -1;
        public MouseSettings previousMouseSettings = new MouseSettings();
        public boolean unbound = false;
        /**
         * Looked up by name in updateDevice and addDevice. It stays null when no config has that
         * name, and it is not refreshed when configs are reloaded.
         */
        public DeviceConfig config = null;
        /**
         * Written through setTargetFanSpeed. The receiver sets it to -1 when a mouse connects
         * while no game is in front.
         */
        public int targetFanSpeed = -1;
        /**
         * Each record has its own cache. updateDevice resets it to -1 values when a cooler
         * connects.
         */
        public LightControl light = new LightControl();
        /** Set while the device takes a firmware upgrade; a bound config isn't applied to it then. */
        public boolean busy = false;
        /** The cryogen of the device that cryogen commands address; a cooler has one, 0. */
        public int index = 0;

        public final String getAddress() {
            return macAddress;
        }

        /**
         * Splits the attached config's alias on '|'. It returns an empty list when there is no
         * config or no alias.
         */
        public final ArrayList getAliases() {
            ArrayList arrayList = new ArrayList();
            DeviceConfig deviceConfig = this.config;
            if (deviceConfig != null && deviceConfig.alias != null) {
                arrayList.addAll(Arrays.asList(deviceConfig.alias.split("\\|")));
            }
            return arrayList;
        }

        public final DeviceConfig getConfig() {
            return config;
        }

        public final String getName2() {
            return name;
        }

        public final LightControl getLight() {
            return light;
        }

        /**
         * Falls back to macAddress when displayAddress is empty. Example: displayAddress "" with
         * macAddress "X" gives "X".
         */
        public final String getDisplayName() {
            if (!displayAddress.isEmpty()) {
                return displayAddress;
            }
            return macAddress;
        }

        public final int getSource() {
            return kind;
        }

        public final int getId() {
            return id;
        }

        public final boolean isMouse2() {
            DeviceConfig deviceConfig = this.config;
            return deviceConfig != null && deviceConfig.isMouse();
        }

        public final boolean isCooler2() {
            DeviceConfig deviceConfig = this.config;
            return deviceConfig != null && deviceConfig.isCooler();
        }

        /**
         * Matches the exact name first, then each alias from getAliases. Both comparisons are
         * case-sensitive.
         */
        public final boolean matchesName(String str) {
            if (name.equals(str)) {
                return true;
            }
            ArrayList aliases = getAliases();
            for (int i = 0; i < aliases.size(); i++) {
                if (((String) aliases.get(i)).equals(str)) {
                    return true;
                }
            }
            return false;
        }
        
        public final void setTargetFanSpeed(int i) {
            this.targetFanSpeed = i;
        }
    }

    /**
     * Filled by Gson from the JSON array in ConfigSaveTask, with each field named after its JSON
     * key. Most key methods loop over keys directly, so they expect keys to be present.
     */
    public static class DeviceConfig {
        public String name;
        public String display_name;
        public String tx;
        public String rx;
        public KeyConfig[] keys;
        public int connect_timeout;
        public int reconnect_timeout;
        public String alias;
        public String connection;
        public int cpi_step;
        public int[] cpi_levels;
        public int[] polling_rates;
        public int[] cpi_range;
        public boolean silent_reconnect;
        public String service;
        public String ota_service;
        public String without_activate_connection;
        public String ota_identify;
        public String ota_block;
        public String icon;
        public String setup_icon;
        public int ota_block_size;
        public boolean battery;
        public boolean massage;
        public boolean mouse;
        public boolean combination;
        public boolean unbound;
        public boolean without_activate;
        public boolean without_activate_upgrade_only;

        /**
         * A key can carry several ids. Lookups by a single id, getLabel(int) and getName(int),
         * skip entries whose id array has more than one element. getMaxId and getMinId read only
         * the first id.
         */
        public static class KeyConfig {
            public int[] id;
            public String name;
            public String label;
            public String drive;
            public String navigate;
            public String color;
            public boolean virtual;
            public String associated;
        }

        /**
         * Returns the first key whose navigate value equals the direction, ignoring case, or null
         * when none does.
         */
        private String getNavigateKeyName(String str) {
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                if (str.equalsIgnoreCase(keyConfig.navigate)) {
                    return keyConfig.name;
                }
            }
            return null;
        }

        /**
         * A key counts as available when it names no associated device, or when AccountManager
         * finds a bound device for the associated value.
         */
        private boolean isAssociatedAvailable(String str) {
            String associated = getAssociated(str);
            return TextUtils.isEmpty(associated) || AccountManager.getInstance().findBoundDevice(associated) != null;
        }

        /**
         * Looks up the key by name, ignoring case, and returns its associated value. It returns
         * null when no key has that name.
         */
        public String getAssociated(String str) {
            for (KeyConfig keyConfig : this.keys) {
                if (keyConfig.name.equalsIgnoreCase(str)) {
                    return keyConfig.associated;
                }
            }
            return null;
        }

        /**
         * An unknown key or a null color gives the fallback. A color string that Color.parseColor
         * cannot read makes it throw IllegalArgumentException.
         */
        public int getColor(String str, int i) {
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                if (keyConfig.name.equalsIgnoreCase(str)) {
                    return keyConfig.color != null ? Color.parseColor(keyConfig.color) : i;
                }
            }
            return i;
        }

        public int getConnectTimeout() {
            return connect_timeout;
        }

        /**
         * connection is a comma list indexed by position. Example: "bt,usb" with i 1 gives 1, and
         * with i 0 gives 0. A null list or an index past the end gives 0.
         */
        public int getConnection(int i) {
            if (connection != null) {
                String[] split = connection.split(",");
                if (split.length > i) {
                    return split[i].contains("bt") ? 0 : 1;
                }
            }
            return 0;
        }

        public int[] getCpiLevels() {
            return cpi_levels;
        }

        public int[] getCpiRange() {
            return cpi_range;
        }

        public int getCpiStep() {
            return cpi_step;
        }

        public String getDisplayMame() {
            return display_name;
        }

        /**
         * Returns "" rather than null when no key drives the given name.
         */
        public String getDriveKeyName(String str) {
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                if (str.equalsIgnoreCase(keyConfig.drive)) {
                    return keyConfig.name;
                }
            }
            return "";
        }

        public Bitmap getIconBitmap(Context context) {
            Bitmap bitmap = null;
            InputStream inputStream = null;
            try {
                if (icon.startsWith("assets://")) {
                    inputStream = context.getAssets().open(icon.substring(9));
                } else if (icon.startsWith("file://")) {
                    inputStream = new FileInputStream(new File(icon.substring(7)));
                }
                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                AppUtils.logException("load device icon failed", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        /**
         * Only http and https icons are returned here. Local icons go through getIconBitmap
         * instead.
         */
        public String getIconUrl() {
            if (icon != null && (icon.startsWith("http://") || icon.startsWith("https://"))) {
                return icon;
            }
            return null;
        }

        public List<String> getKeyNames() {
            ArrayList<String> arrayList = new ArrayList<>();
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                arrayList.add(keyConfig.name);
            }
            return arrayList;
        }

        /**
         * Only keys with exactly one id can match, so a multi-id key is never found by id.
         */
        public String getLabel(int i) {
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                if (keyConfig.id.length == 1 && keyConfig.id[0] == i) {
                    return keyConfig.label;
                }
            }
            return null;
        }

        /**
         * Tries an exact key name first, ignoring case. Failing that, it splits on '_' and labels
         * each part recursively, joined with '+'. Example: "L1_R1" with labels "LB" and "RB" gives
         * "LB+RB". A name with no match and no underscore is returned unchanged, and null is
         * returned as null.
         */
        public String getLabel(String str) {
            String[] split;
            if (str == null) {
                return str;
            }
            for (KeyConfig keyConfig : this.keys) {
                if (keyConfig.name.equalsIgnoreCase(str)) {
                    return keyConfig.label;
                }
            }
            if ((split = str.split("_")).length <= 1) {
                return str;
            }
            StringBuilder sb = new StringBuilder();
            for (String part : split) {
                if (sb.length() > 0) {
                    sb.append("+");
                }
                sb.append(getLabel(part));
            }
            return sb.toString();
        }

        public boolean getMassage() {
            return massage;
        }

        /**
         * Compares only the first id of each key. With no keys the result stays Integer.MIN_VALUE.
         */
        public int getMaxId() {
            KeyConfig[] keyConfigArr = this.keys;
            int i = Integer.MIN_VALUE;
            for (KeyConfig keyConfig : keyConfigArr) {
                int keyId = keyConfig.id[0];
                if (keyId > i) {
                    i = keyId;
                }
            }
            return i;
        }

        /**
         * Compares only the first id of each key. With no keys the result stays Integer.MAX_VALUE.
         */
        public int getMinId() {
            KeyConfig[] keyConfigArr = this.keys;
            int i = Integer.MAX_VALUE;
            for (KeyConfig keyConfig : keyConfigArr) {
                int keyId = keyConfig.id[0];
                if (keyId < i) {
                    i = keyId;
                }
            }
            return i;
        }

        public String getName() {
            return name;
        }

        /**
         * Only single-id keys match. It returns null otherwise.
         */
        public String getName(int i) {
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                if (keyConfig.id.length == 1 && keyConfig.id[0] == i) {
                    return keyConfig.name;
                }
            }
            return null;
        }

        /**
         * Returns labels in up, down, left, right order. Mode 0 uses the config's navigate keys,
         * mode 1 uses fixed arrow characters, mode 2 gives just one element, the label of M2, and
         * any other mode gives an empty list. Keep this in step with getNavigateKeyNames and
         * isNavigate.
         */
        public List<String> getNavigateKeyLabel(int i) {
            ArrayList<String> arrayList = new ArrayList<>();
            String lastLabel;
            if (i != 0) {
                if (i == 1) {
                    arrayList.add("\u2191");
                    arrayList.add("\u2193");
                    arrayList.add("\u2190");
                    lastLabel = "\u2192";
                } else if (i != 2) {
                    return arrayList;
                } else {
                    lastLabel = getLabel("M2");
                }
            } else {
                arrayList.add(getLabel(getNavigateKeyName("UP")));
                arrayList.add(getLabel(getNavigateKeyName("DOWN")));
                arrayList.add(getLabel(getNavigateKeyName("LEFT")));
                lastLabel = getLabel(getNavigateKeyName("RIGHT"));
            }
            arrayList.add(lastLabel);
            return arrayList;
        }

        /**
         * Uses the same modes and order as getNavigateKeyLabel, but returns key names. In mode 0,
         * a direction with no navigate key adds null.
         */
        public List<String> getNavigateKeyNames(int i) {
            ArrayList<String> arrayList = new ArrayList<>();
            String lastName;
            if (i != 0) {
                if (i == 1) {
                    arrayList.add("UPARROW");
                    arrayList.add("DOWNARROW");
                    arrayList.add("LEFTARROW");
                    lastName = "RIGHTARROW";
                } else if (i != 2) {
                    return arrayList;
                } else {
                    lastName = "M2";
                }
            } else {
                arrayList.add(getNavigateKeyName("UP"));
                arrayList.add(getNavigateKeyName("DOWN"));
                arrayList.add(getNavigateKeyName("LEFT"));
                lastName = getNavigateKeyName("RIGHT");
            }
            arrayList.add(lastName);
            return arrayList;
        }

        public String getOtaBlock() {
            return ota_block;
        }

        public int getOtaBlockSize() {
            return ota_block_size;
        }

        public String getOtaIdentify() {
            return ota_identify;
        }

        public String getOtaService() {
            return ota_service;
        }

        public int[] getPollingRates() {
            return polling_rates;
        }

        /**
         * Collects the ids of the first key with a matching name, each cast to a byte. When no key
         * matches and the name contains '_', the parts are resolved recursively and joined.
         * Example: "A_B" with A {3} and B {5, 6} gives [3, 5, 6].
         */
        public List<Byte> getProtocolKeyList(String str) {
            ArrayList<Byte> arrayList = new ArrayList<>();
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                if (keyConfig.name.equalsIgnoreCase(str)) {
                    int[] ids = keyConfig.id;
                    for (int keyId : ids) {
                        arrayList.add(Byte.valueOf((byte) keyId));
                    }
                    break;
                }
            }
            if (arrayList.isEmpty() && str != null) {
                String[] split = str.split("_");
                if (split.length > 1) {
                    for (String part : split) {
                        arrayList.addAll(getProtocolKeyList(part));
                    }
                }
            }
            return arrayList;
        }

        public int getReconnectTimeout() {
            return reconnect_timeout;
        }

        public String getRx() {
            return rx;
        }

        public String getService() {
            return service;
        }

        public String getSetupIconUrl() {
            if (setup_icon != null && (setup_icon.startsWith("http://") || setup_icon.startsWith("https://"))) {
                return setup_icon;
            }
            return null;
        }

        public String getTx() {
            return tx;
        }

        /**
         * Follows the same index and "bt" rule as getConnection, but reads
         * without_activate_connection.
         */
        public int getWithoutActivateConnection(int i) {
            if (without_activate_connection != null) {
                String[] split = without_activate_connection.split(",");
                if (split.length > i) {
                    return split[i].contains("bt") ? 0 : 1;
                }
            }
            return 0;
        }

        /**
         * True when any key is marked virtual. hasSimulatedDevice relies on this.
         */
        public boolean hasSimulated() {
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                if (keyConfig.virtual) {
                    return true;
                }
            }
            return false;
        }

        public boolean isBatterySupported() {
            return battery;
        }

        /**
         * A substring test, so a single entry such as "bt_usb" would also satisfy it.
         */
        public boolean isBothBtUsbSupported() {
            return connection != null && connection.contains("bt") && connection.contains("usb");
        }

        public boolean isCombinationSupported() {
            return combination;
        }

        /**
         * Decided by DeviceLabelFormatter.isCoolerName from the config name alone, with null as
         * the second argument.
         */
        public boolean isCooler() {
            return DeviceLabelFormatter.isCoolerName(name, null);
        }

        /**
         * True only when the named key exists and has a non-empty drive value.
         */
        public boolean isDrive(String str) {
            for (KeyConfig keyConfig : this.keys) {
                if (keyConfig.name.equalsIgnoreCase(str)) {
                    return !TextUtils.isEmpty(keyConfig.drive);
                }
            }
            return false;
        }

        /**
         * The first key that contains the id decides the answer. A physical key is supported
         * outright, and a virtual key is supported only if its associated device is available.
         */
        public boolean isKeySupported(int i) {
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                int[] ids = keyConfig.id;
                for (int keyId : ids) {
                    if (keyId == i) {
                        return !keyConfig.virtual || isAssociatedAvailable(keyConfig.name);
                    }
                }
            }
            return false;
        }

        /**
         * Checked in this order. First, a virtual key whose associated device is missing is
         * rejected. Next, an exact name match is accepted. Next, UP, DOWN, LEFT and RIGHT are
         * accepted when a JOYSTICK key exists. Last, a '_' combination is accepted only if every
         * part is supported and not virtual. Example: "A_B" with B virtual gives false.
         */
        public boolean isKeySupported(String str) {
            if (isSimulated(str) && !isAssociatedAvailable(str)) {
                return false;
            }
            KeyConfig[] keyConfigArr = this.keys;
            boolean hasJoystick = false;
            for (KeyConfig keyConfig : keyConfigArr) {
                if (keyConfig.name.equalsIgnoreCase(str)) {
                    return true;
                }
                if (keyConfig.name.equalsIgnoreCase("JOYSTICK")) {
                    hasJoystick = true;
                }
            }
            if (!hasJoystick || !(str.equalsIgnoreCase("UP") || str.equalsIgnoreCase("DOWN") || str.equalsIgnoreCase("LEFT") || str.equalsIgnoreCase("RIGHT"))) {
                String[] split = str.split("_");
                if (split.length <= 1) {
                    return false;
                }
                for (String part : split) {
                    if (!isKeySupported(part) || isSimulated(part)) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        }

        public boolean isMouse() {
            return mouse;
        }

        /**
         * Mode 0 checks whether the named key has a navigate value. Mode 1 accepts the four arrow
         * names, and mode 2 accepts only M2. This matches what getNavigateKeyNames returns for
         * each mode.
         */
        public boolean isNavigate(int i, String str) {
            if (i == 0) {
                for (KeyConfig keyConfig : this.keys) {
                    if (keyConfig.name.equalsIgnoreCase(str)) {
                        return !TextUtils.isEmpty(keyConfig.navigate);
                    }
                }
                return false;
            } else if (i == 1) {
                if (!"UPARROW".equals(str) && !"DOWNARROW".equals(str) && !"LEFTARROW".equals(str)) {
                    if (!"RIGHTARROW".equals(str)) {
                        return false;
                    }
                }
                return true;
            } else if (i != 2 || !"M2".equals(str)) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isSilentReconnect() {
            return silent_reconnect;
        }

        /**
         * Returns false for a name that no key has.
         */
        public boolean isSimulated(String str) {
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                if (keyConfig.name.equalsIgnoreCase(str)) {
                    return keyConfig.virtual;
                }
            }
            return false;
        }

        /**
         * True when some virtual key's ids equal the list as a multiset. Each id is removed from a
         * copy of the list, and the match fails on a missing id or on leftovers. Example: [3, 5]
         * matches ids {5, 3}, but not {3} or {3, 5, 7}.
         */
        public boolean isSimulated(List<Byte> list) {
            KeyConfig[] keyConfigArr = this.keys;
            for (KeyConfig keyConfig : keyConfigArr) {
                if (keyConfig.virtual) {
                    ArrayList<Byte> remaining = new ArrayList<>(list);
                    boolean keysIn = true;
                    int[] ids = keyConfig.id;
                    for (int keyId : ids) {
                        Byte keyByte = Byte.valueOf((byte) keyId);
                        if (remaining.contains(keyByte)) {
                            remaining.remove(keyByte);
                        } else {
                            keysIn = false;
                            break;
                        }
                    }
                    if (keysIn) {
                        keysIn = remaining.isEmpty();
                    }
                    if (keysIn) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean isUnbound() {
            return unbound;
        }

        public boolean isWithoutActivateBothBtUsbSupported() {
            return without_activate_connection != null && without_activate_connection.contains("bt") && without_activate_connection.contains("usb");
        }

        public boolean isWithoutActivateSupported() {
            return without_activate;
        }

        public boolean isWithoutActivateUpgradeOnly() {
            return without_activate_upgrade_only;
        }
    }

    /**
     * Caches the last light and fan values sent to a cooler, so setLight and setFanSpeed can skip
     * repeats. -1 means nothing has been sent yet, so the next set sends.
     */
    public static final class LightControl {
        /**
         * Used by applyConfig for any cooler light mode other than 0 and 1.
         */
        public static final int DEFAULT_COLOR = Color.rgb(64, 128, 254);
        public int fanSpeed = -1;
        public int red = -1;
        public int green = -1;
        public int blue = -1;
        public int brightness = -1;
        public int speed = -1;
        public int mode = -1;

        /**
         * Sends zero light, effect mode 0 and fan speed 0 straight to the InputClient, without
         * checking the cooler status setting and without touching any cache. Effect mode 0 is
         * written only when the id has a record.
         */
        public static void resetLight(int i) {
            InputClient inputClient = InputClient.getInstance();
            inputClient.enableDebug();
            inputClient.setParam();
            inputClient.sendLightSettings(i, 0, 0, 0, 10, 1, 0);
            DeviceState findDevice = Device.getInstance().findDevice(i);
            if (findDevice != null) {
                inputClient.writeDevice(findDevice.id, findDevice.macAddress, EffectMode.getBytes(0), false);
            }
            inputClient.sendFanSpeed(i, 0, false);
        }

        /**
         * With the cooler status off, it falls back to resetLight. With it on, the fan takes the
         * fixed duty preference (default 90) when getCoolerFanSpeed is 1, and 90 otherwise. Light
         * mode 0 is black and 1 is the user color. Any other mode uses DEFAULT_COLOR, with effect
         * mode 1 only for mode 2; for example, mode 3 uses DEFAULT_COLOR with effect mode 0.
         */
        public final void applyConfig(int i) {
            if (!GameSettings.getInstance().isCoolerStatusOn()) {
                resetLight(i);
            } else {
                GameSettings instance = GameSettings.getInstance();
                setFanSpeed(i, instance.getCoolerFanSpeed() == 1 ? instance.preferences.getInt("cooler_fan_speed_fixed_duty", 90) : 90);
                int coolerLightMode = instance.getCoolerLightMode();
                if (coolerLightMode == 0) {
                    setLight(i, 0, 0, 0, 10, 1, 0);
                } else if (coolerLightMode == 1) {
                    int userColor = instance.getCoolerUserColor();
                    setLight(i, Color.red(userColor), Color.green(userColor), Color.blue(userColor), 10, 1, 0);
                } else {
                    int defaultColor = DEFAULT_COLOR;
                    setLight(i, Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor), 10, 1, coolerLightMode == 2 ? 1 : 0);
                }
                InputClient inputClient = InputClient.getInstance();
                inputClient.enableDebug();
                inputClient.setParam();
            }
        }

        /**
         * Does nothing when the cooler status setting is off. It sends only when the incoming
         * values differ from the cache. Colors and brightness are clamped to 0–255, speed to 1–255
         * and mode to 0–1, and the clamped values are both stored and sent. Example: newSpeed 0 is
         * stored and sent as 1.
         */
        public final void setLight(int i, int newRed, int newGreen, int newBlue, int newBrightness, int newSpeed, int newMode) {
            if (!GameSettings.getInstance().isCoolerStatusOn()) {
                return;
            }
            if (this.red != newRed || this.green != newGreen || this.blue != newBlue || this.brightness != newBrightness || this.speed != newSpeed || this.mode != newMode) {
                this.red = newRed;
                if (newRed < 0) {
                    this.red = 0;
                } else if (newRed > 255) {
                    this.red = 255;
                }
                this.green = newGreen;
                if (newGreen < 0) {
                    this.green = 0;
                } else if (newGreen > 255) {
                    this.green = 255;
                }
                this.blue = newBlue;
                if (newBlue < 0) {
                    this.blue = 0;
                } else if (newBlue > 255) {
                    this.blue = 255;
                }
                this.brightness = newBrightness;
                if (newBrightness < 0) {
                    this.brightness = 0;
                } else if (newBrightness > 255) {
                    this.brightness = 255;
                }
                this.speed = newSpeed;
                if (newSpeed < 1) {
                    this.speed = 1;
                } else if (newSpeed > 255) {
                    this.speed = 255;
                }
                this.mode = newMode;
                if (newMode < 0) {
                    this.mode = 0;
                } else if (newMode > 1) {
                    this.mode = 1;
                }
                InputClient.getInstance().sendLightSettings(i, this.red, this.green, this.blue, this.brightness, this.speed, this.mode);
            }
        }

        /**
         * Keeps the cached brightness and speed and forces mode 0. On a fresh cache those are -1,
         * so setLight clamps them and sends brightness 0 and speed 1.
         */
        public final void setLightColor(int i, int newRed, int newGreen, int newBlue) {
            setLight(i, newRed, newGreen, newBlue, this.brightness, this.speed, 0);
        }

        /**
         * The cache is updated after the send and only when the value differs, so calling twice
         * with 60 sends once.
         */
        public final void setFanSpeed(int i, int newFanSpeed) {
            if (!GameSettings.getInstance().isCoolerStatusOn()) {
                return;
            }
            if (this.fanSpeed != newFanSpeed) {
                InputClient.getInstance().sendFanSpeed(i, newFanSpeed, false);
                this.fanSpeed = newFanSpeed;
            }
        }

        /**
         * Forces mode 0 and keeps the cached brightness and speed, the same way setLightColor
         * does.
         */
        public final void applyUserColor(int i) {
            int userColor = GameSettings.getInstance().getCoolerUserColor();
            setLight(i, Color.red(userColor), Color.green(userColor), Color.blue(userColor), this.brightness, this.speed, 0);
        }
    }

    /**
     * Sends the bind or unbind request built by ServerUrls.bindDeviceUrl and only logs the reply.
     * Clearing downloading lets the next connect or disconnect send its own request.
     */
    public static final class ConfigFetchTask extends AsyncTask<String, Void, String> {
        public final Device owner;

        public ConfigFetchTask(Device device) {
            this.owner = device;
        }

        @Override
        public final String doInBackground(String... strArr) {
            return HttpHelper.get(strArr[0], null);
        }

        @Override
        public final void onPostExecute(String str) {
            // This runs on the main thread after the request, whatever the result, so the
            // downloading guard cannot stay stuck on a failure.
            this.owner.downloading = false;
            AppUtils.logLong(str);
        }
    }

    /**
     * Sends the device report (params[0] is the signed device.php URL). A reply stamps
     * lastReportMillis; a failed request leaves it, so the next check reports again.
     */
    public static final class ReportTask extends AsyncTask<String, Void, String> {
        public final Device owner;

        public ReportTask(Device device) {
            this.owner = device;
        }

        @Override
        public final String doInBackground(String... strArr) {
            return HttpHelper.get(strArr[0], null);
        }

        @Override
        public final void onPostExecute(String str) {
            this.owner.reporting = false;
            if (str != null) {
                // Any non-null reply counts as reported, even an empty one.
                this.owner.lastReportMillis = System.currentTimeMillis();
            }
            AppUtils.logLong(str);
        }
    }

    /**
     * Downloads the config list and parses it leniently with Gson. On success it swaps in the new
     * configs, broadcasts DEV_CONFIG_CHANGED and writes the raw text to config.json. A parse
     * failure jumps to the outer catch, so bad text is never saved. Records keep their old config
     * object until updateDevice or addDevice looks it up again.
     */
    public static final class ConfigSaveTask extends AsyncTask<String, Void, String> {
        public final Device owner;

        public ConfigSaveTask(Device device) {
            this.owner = device;
        }

        @Override
        public final String doInBackground(String... strArr) {
            return HttpHelper.get(strArr[0], null);
        }

        @Override
        public final void onPostExecute(String str) {
            // The fetching flag and lastFetchTime are set before the reply is checked, so an empty
            // or failed reply still counts as a finished fetch.
            this.owner.fetching = false;
            this.owner.lastFetchTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(str)) {
                try {
                    JsonReader jsonReader = new JsonReader(new StringReader(str));
                    // Lenient mode lets Gson accept JSON that is slightly malformed instead of
                    // rejecting the whole reply.
                    jsonReader.setLenient(true);
                    this.owner.configs = (DeviceConfig[]) new Gson().fromJson(jsonReader, DeviceConfig[].class);
                    // Listeners are told about the new configs before the file write, so a write
                    // failure does not hold back the change.
                    this.owner.context.sendBroadcast(new Intent("com.ixvivel.game.util.device.action.DEV_CONFIG_CHANGED"));
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(FileStorage.getInstance().deviceFile("config.json"));
                        fileOutputStream.write(str.getBytes());
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        AppUtils.logException("save downloaded device info failed", e);
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException("parse downloaded device info failed", e);
                }
            }
            AppUtils.logLong(str);
        }
    }

    /**
     * Rotates the model insets to match InputClient.screenRotation. Any rotation other than 1, 2
     * or 3 returns them unchanged. Example: insets (24,0,24,0) give (0,24,0,24) for rotations 1
     * and 3, and (24,0,24,0) for rotation 2.
     */
    public static Rect getRotatedInsets() {
        Rect rect = new Rect(getModelInsets());
        int i = InputClient.getInstance().screenRotation;
        if (i == 1) {
            return new Rect(rect.bottom, rect.left, rect.top, rect.right);
        }
        if (i == 2) {
            return new Rect(rect.right, rect.bottom, rect.left, rect.top);
        }
        if (i != 3) {
            return rect;
        }
        return new Rect(rect.top, rect.right, rect.bottom, rect.left);
    }

    /**
     * Only the brand check together with a model prefix gives fixed left and right insets.
     * Everything else gets an empty Rect. Callers copy the result with new Rect.
     */
    public static Rect getModelInsets() {
        if (isHuawei()) {
            String model = Build.MODEL;
            if (model.startsWith("LIO-")) {
                return new Rect(24, 0, 24, 0);
            }
            if (model.startsWith("NOH-") || model.startsWith("NOP-") || model.startsWith("ELZ-")) {
                return new Rect(28, 0, 28, 0);
            }
        }
        return new Rect(0, 0, 0, 0);
    }

    /**
     * Looks only at records in state 2 and asks each one's config whether it has virtual keys.
     * This expects each connected name to resolve to a config.
     */
    public final boolean hasSimulatedDevice() {
        ArrayList devicesByState = getDevicesByState(2, false);
        for (int i = 0; i < devicesByState.size(); i++) {
            if (getConfig(((DeviceState) devicesByState.get(i)).name).hasSimulated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges one report into the record for the id. If nothing compared changed, only the previous
     * fields move and it returns. Otherwise it snapshots, overwrites, reattaches the config and
     * handles the transitions: package config, cooler reset, restart timer, toasts and battery
     * warning. It ends with an overlay refresh and a DEV_STATE_CHANGED broadcast.
     */
    public final void updateDevice(int id, int kind, int state, String name, String address, String revisionName, int revisionCode, int hardwareCode, int battery, int hidMouse, String displayAddress, boolean unbound, int fanSpeed, int configNum, boolean cryogen_status, DeviceState.MouseSettings mouseSettings, DeviceState.MassageSettings massageSettings) {
        DeviceState findDevice = findDevice(id);
        // For an unknown id with an empty name, InputClient removes the device and no record is
        // made. Otherwise a new record starts with GameSettings' device name and state 0, and the
        // change path below overwrites both.
        if (findDevice == null) {
            if (TextUtils.isEmpty(name)) {
                InputClient.getInstance().removeDevice(id, address);
                return;
            }
            findDevice = new DeviceState();
            findDevice.name = GameSettings.getInstance().getDeviceName();
            findDevice.config = getConfig(findDevice.name);
            findDevice.id = id;
            findDevice.kind = kind;
            devices.add(findDevice);
        }
        InputClient inputClient = InputClient.getInstance();
        // In activate mode without legacy mode, a bound device whose stored address fails
        // isValidAddress is accepted as connected only once its virtual session is ready.
        // Otherwise state is set back to 0 here and in InputClient.
        if (inputClient.isActivateMode() && !AppUtils.needsLegacyMode() && !unbound && !DeviceLabelFormatter.isValidAddress(findDevice.macAddress) && state == 2) {
            BluetoothSession findVirtualDevice = inputClient.findVirtualDevice(id);
            if (findVirtualDevice == null || !findVirtualDevice.isReady()) {
                state = 0;
                inputClient.setDeviceState(id, address, 0);
            }
        }
        // The name is compared with endsWith, revisionName and displayAddress ignoring case, and
        // the arrays by their Arrays.toString text. address, revisionCode and hardwareCode are not
        // part of this test.
        if (findDevice.kind == kind && findDevice.state == state && findDevice.name.endsWith(name) && findDevice.nameKey.equalsIgnoreCase(revisionName) && findDevice.battery == battery && findDevice.hidMouse == hidMouse && findDevice.displayAddress.equalsIgnoreCase(displayAddress) && findDevice.unbound == unbound && findDevice.fanSpeed == fanSpeed && findDevice.configNum == configNum && findDevice.cryogen == cryogen_status && findDevice.mouseSettings.resolution == mouseSettings.resolution && findDevice.mouseSettings.pollingRate == mouseSettings.pollingRate && findDevice.mouseSettings.lightLevel == mouseSettings.lightLevel && Arrays.toString(findDevice.mouseSettings.cpiSteps).equals(Arrays.toString(mouseSettings.cpiSteps)) && Arrays.toString(findDevice.mouseSettings.assistBytes).equals(Arrays.toString(mouseSettings.assistBytes)) && findDevice.massageSettings.mode == massageSettings.mode && findDevice.massageSettings.strength == massageSettings.strength && findDevice.massageSettings.timer == massageSettings.timer) {
            // Moving the previous fields on the no-change path makes isConnected and wasConnected
            // agree. That way the receiver does not treat a repeated report as a new transition.
            findDevice.previousState = findDevice.state;
            findDevice.previousName = findDevice.name;
            findDevice.previousRevision = findDevice.revisionCode;
            findDevice.previousBattery = findDevice.battery;
            return;
        }
        // The snapshot has to be taken before any overwrite. The transition checks below all
        // compare the snapshot with the new values.
        findDevice.previousState = findDevice.state;
        findDevice.previousName = findDevice.name;
        findDevice.previousRevision = findDevice.revisionCode;
        findDevice.previousHardware = findDevice.hardwareCode;
        findDevice.previousBattery = findDevice.battery;
        // Only the settings objects are copied; their arrays are shared, as MouseSettings' copy
        // constructor keeps them.
        findDevice.previousMouseSettings = new DeviceState.MouseSettings(findDevice.mouseSettings);
        int previousMode = findDevice.massageSettings.mode;
        findDevice.kind = kind;
        findDevice.state = state;
        findDevice.name = name;
        findDevice.macAddress = address;
        // nameKey is upper-cased with Locale.ROOT, so results do not depend on the device locale.
        findDevice.nameKey = revisionName.toUpperCase(Locale.ROOT);
        findDevice.revisionCode = revisionCode;
        findDevice.hardwareCode = hardwareCode;
        findDevice.battery = battery;
        findDevice.hidMouse = hidMouse;
        findDevice.displayAddress = displayAddress;
        findDevice.fanSpeed = fanSpeed;
        findDevice.configNum = configNum;
        findDevice.mouseSettings = new DeviceState.MouseSettings(mouseSettings);
        findDevice.cryogen = cryogen_status;
        findDevice.massageSettings = new DeviceState.MassageSettings(massageSettings);
        findDevice.unbound = unbound;
        // An empty incoming name keeps the name recorded before this update.
        if (TextUtils.isEmpty(findDevice.name) && !TextUtils.isEmpty(findDevice.previousName)) {
            findDevice.name = findDevice.previousName;
        }
        Device device = getInstance();
        // If the name has no config, the record is renamed to GameSettings' device name and takes
        // that config. That config can also be null.
        findDevice.config = device.getConfig(findDevice.name);
        if (findDevice.config == null) {
            String defaultName = GameSettings.getInstance().getDeviceName();
            findDevice.name = defaultName;
            findDevice.config = device.getConfig(defaultName);
        }
        // Logs id, name, old state, new state, address and display address, with each state
        // formatted by AngleConverterBase.deviceName.
        StringBuilder sb = new StringBuilder("Device: DEV(");
        sb.append(findDevice.id);
        sb.append(") ");
        sb.append(findDevice.name);
        sb.append(" ");
        sb.append(AngleConverterBase.deviceName(findDevice.previousState));
        sb.append(" => ");
        sb.append(AngleConverterBase.deviceName(findDevice.state));
        sb.append(" ");
        sb.append(findDevice.macAddress);
        sb.append("(");
        sb.append(findDevice.displayAddress);
        sb.append(")");
        AppUtils.logLong(sb.toString());
        // On entering state 2 while no game is in front, the current package config is applied to
        // this id. A cooler also gets its cache reset so that applyConfig sends every value, and
        // it is added to BlackList under its name and display name.
        if (getPreviousState(id) != 2 && getState(id) == 2) {
            if (!InputClient.getInstance().isGameInForeground()) {
                GameConfig gameConfig = GameConfig.getInstance();
                Context currentContext = context;
                gameConfig.applyPackageConfig(currentContext, findDevice.id, gameConfig.currentName);
            }
            if (findDevice.isCooler2()) {
                LightControl light = findDevice.getLight();
                light.fanSpeed = -1;
                light.red = -1;
                light.green = -1;
                light.blue = -1;
                light.brightness = -1;
                light.speed = -1;
                light.mode = -1;
                light.applyConfig(id);
                BlackList.getInstance().addDevice(findDevice.name, findDevice.getDisplayName());
            }
        } else if (getState(id) == 2 && InputClient.getInstance().isGameInForeground() && configNum == 0) {
            GameConfig gameConfig = GameConfig.getInstance();
            Context currentContext = context;
            gameConfig.applyPackageConfig(currentContext, findDevice.id, gameConfig.currentName);
        }
        // Entering state 1 schedules restartTask after the config's connect timeout, or 15000 ms
        // when that is 0. Other records with the same address, ignoring case, lose their address.
        // This expects the name to resolve to a config.
        if (getPreviousState(id) != 1 && getState(id) == 1) {
            int connectTimeout = getConfig(findDevice.name).getConnectTimeout();
            this.handler.postDelayed(this.restartTask, connectTimeout == 0 ? 15000L : connectTimeout);
            Iterator<DeviceState> it = this.devices.iterator();
            while (it.hasNext()) {
                DeviceState next = it.next();
                if (next.id != id && next.macAddress.equalsIgnoreCase(address)) {
                    next.macAddress = "";
                }
            }
        } else if (getState(id) != 1) {
            // Any state other than 1 cancels the pending reboot. A report that stays in state 1
            // keeps the existing schedule.
            this.handler.removeCallbacks(this.restartTask);
        }
        // No connect toast when coming from state 3. The disconnect toast shows after connected or
        // state 3. Gravity.TOP is used while a game is in front.
        if (isConnected(id) && !wasConnected(id) && getPreviousState(id) != 3) {
            // The title is read when the runnable runs on the handler, not when it is posted.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Context context = Device.this.context;
                    Toast makeToast = ToastUtil.makeToast(context, context.getString(R.string.device_connect_success, Device.this.getTitle(id)), true);
                    if (InputClient.getInstance().isGameInForeground()) {
                        makeToast.setGravity(Gravity.TOP, 0, 0);
                    }
                    makeToast.show();
                }
            });
        } else if (isDisconnected(id) && (wasConnected(id) || getPreviousState(id) == 3)) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Context context = Device.this.context;
                    Toast makeToast = ToastUtil.makeToast(context, context.getString(R.string.device_connect_fail, Device.this.getTitle(id)), true);
                    if (InputClient.getInstance().isGameInForeground()) {
                        makeToast.setGravity(Gravity.TOP, 0, 0);
                    }
                    makeToast.show();
                }
            });
            // A cooler that disconnects also gets setParam, on top of the toast.
            if (findDevice.isCooler2()) {
                InputClient.getInstance().setParam();
            }
        }
        // Warns when the battery enters 0 or 1 from any value other than 0 or 1, and only if
        // hasBattery holds. Example: 50 then 1 warns, while 1 then 0 and 0 then 1 do not.
        DeviceState current = findDevice(id);
        int lastBattery = -1;
        if ((current != null ? current.previousBattery : -1) != 0) {
            DeviceState again = findDevice(id);
            if (again != null) {
                lastBattery = again.previousBattery;
            }
            if (lastBattery != 1 && (getBatteryLevel(id) == 0 || getBatteryLevel(id) == 1) && hasBattery(id)) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Context context = Device.this.context;
                        Toast makeWarningToast = ToastUtil.makeWarningToast(context, context.getString(R.string.device_battery_low, Device.this.getTitle(id)), true);
                        if (InputClient.getInstance().isGameInForeground()) {
                            makeWarningToast.setGravity(Gravity.TOP, 0, 0);
                        }
                        makeWarningToast.show();
                    }
                });
            }
        }
        // Only the change path reaches here. The broadcast carries the state as finally set,
        // including the drop to 0 when a virtual session was not ready.
        InputClient.getInstance().refreshOverlay();
        if (context != null) {
            Intent stateIntent = new Intent("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
            stateIntent.putExtra("com.ixvivel.game.util.device.extra.DEV_ID", id);
            stateIntent.putExtra("com.ixvivel.game.util.device.extra.DEV_ADDRESS", address);
            stateIntent.putExtra("com.ixvivel.game.util.device.extra.DEV_STATE", state);
            context.sendBroadcast(stateIntent);
        }
    }

    /**
     * Removes only the first record with the id. Ids are kept distinct, so that is the whole
     * match.
     */
    public final void removeDevice(int i) {
        for (int index = 0; index < devices.size(); index++) {
            if (devices.get(index).id == i) {
                devices.remove(index);
                return;
            }
        }
    }

    /**
     * Resolves an alias to a config name the same way the receiver does, then takes the smallest
     * id no record uses, starting from 0. Example: ids {0, 1, 3} give 2. This expects configs to
     * be loaded, because it loops over them directly.
     */
    public final DeviceState addDevice(int i, String str) {
        for (DeviceConfig deviceConfig : configs) {
            ArrayList arrayList = new ArrayList();
            if (!(deviceConfig == null || deviceConfig.alias == null)) {
                arrayList.addAll(Arrays.asList(deviceConfig.alias.split("\\|")));
            }
            Iterator it = arrayList.iterator();
            boolean matched = false;
            while (true) {
                if (it.hasNext()) {
                    if (((String) it.next()).equals(str)) {
                        matched = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (matched) {
                str = deviceConfig.name;
                break;
            }
        }
        DeviceState deviceState = new DeviceState();
        deviceState.name = str;
        deviceState.config = getConfig(deviceState.name);
        deviceState.id = 0;
        while (true) {
            int id = deviceState.id;
            boolean free = true;
            Iterator<DeviceState> it = devices.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next().id == id) {
                    free = false;
                    break;
                }
            }
            if (free) {
                deviceState.kind = i;
                devices.add(deviceState);
                return deviceState;
            }
            deviceState.id++;
        }
    }

    /**
     * Feeds each record's own values back with state 0, so only the state differs. This sends each
     * device through the normal disconnect path. Records already in state 0 take the no-change
     * path.
     */
    public final void markAllDisconnected() {
        for (DeviceState deviceState : devices) {
            updateDevice(deviceState.id, deviceState.kind, 0, deviceState.name, deviceState.macAddress, deviceState.nameKey,
                    deviceState.revisionCode, deviceState.hardwareCode, deviceState.battery, deviceState.hidMouse,
                    deviceState.displayAddress, deviceState.unbound, deviceState.fanSpeed, deviceState.configNum,
                    deviceState.cryogen, deviceState.mouseSettings, deviceState.massageSettings);
        }
    }

    /**
     * Joins names and aliases with '|'. Example: config A with alias "a1|a2" and config B with no
     * alias give "A|a1|a2|B". With no configs the result is an empty string.
     */
    public final String serializeConfigs() {
        StringBuilder sb = new StringBuilder();
        for (DeviceConfig deviceConfig : configs != null ? configs : new DeviceConfig[0]) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(deviceConfig.name);
            if (!TextUtils.isEmpty(deviceConfig.alias)) {
                sb.append("|");
                sb.append(deviceConfig.alias);
            }
        }
        return sb.toString();
    }

    /**
     * An unknown id reads as state 0, so isDisconnected is true for it.
     */
    public final int getState(int i) {
        DeviceState findDevice = findDevice(i);
        return findDevice != null ? findDevice.state : 0;
    }

    public final int getPreviousState(int i) {
        DeviceState findDevice = findDevice(i);
        return findDevice != null ? findDevice.previousState : 0;
    }

    public final String getConfigName(int i) {
        DeviceState findDevice = findDevice(i);
        return findDevice != null ? findDevice.name : "";
    }

    /**
     * Returns the upper-cased revision name, while getConfigName returns the config name.
     */
    public final String getDeviceName(int i) {
        DeviceState findDevice = findDevice(i);
        return findDevice != null ? findDevice.nameKey : "";
    }

    public final String getDeviceDisplayName(int i) {
        DeviceState findDevice = findDevice(i);
        return findDevice != null ? findDevice.getDisplayName() : "";
    }

    public final String getAddress(int i) {
        DeviceState findDevice = findDevice(i);
        return findDevice != null ? findDevice.getAddress() : "";
    }

    /**
     * Expects the id to have a record whose name resolves to a config. An unbound device never
     * counts as having a battery.
     */
    public final boolean hasBattery(int i) {
        return getConfig(getConfigName(i)).isBatterySupported() && !findDevice(i).unbound;
    }

    public final int getBatteryLevel(int i) {
        DeviceState findDevice = findDevice(i);
        return findDevice != null ? findDevice.battery : -1;
    }

    public final boolean isMouseConnected() {
        return mouseConnected;
    }

    public final boolean isDisconnected(int i) {
        return getState(i) == 0;
    }

    public final boolean isConnected(int i) {
        return getState(i) == 2;
    }

    public final boolean wasConnected(int i) {
        return getPreviousState(i) == 2;
    }

    /**
     * When skipMice is true, mice are skipped, so only a connected non-mouse counts.
     */
    public final boolean hasActiveDevice(boolean skipMice) {
        for (DeviceState next : devices) {
            if ((!skipMice || !next.isMouse2()) && isConnected(next.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the state field directly. That gives the same answer as isConnected for a listed
     * record.
     */
    public final boolean hasConnectedCooler() {
        for (DeviceState next : devices) {
            if (next.state == 2 && next.isCooler2()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A linear search. The first record with the id is returned, or null.
     */
    public final DeviceState findDevice(int i) {
        for (DeviceState next : devices) {
            if (next.id == i) {
                return next;
            }
        }
        return null;
    }

    /**
     * Matches macAddress ignoring case. A null address, or no match, gives null.
     */
    public final DeviceState findDeviceByAddress(String str) {
        if (str != null) {
            for (DeviceState next : devices) {
                if (str.equalsIgnoreCase(next.getAddress())) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * Picks the first of these that exists: the customized name stored in DbManager under the
     * display name, the config's getDisplayMame, then the raw record name. An unknown id gives "".
     */
    public final String getTitle(int i) {
        DeviceState findDevice = findDevice(i);
        if (findDevice != null) {
            String customizedName = DbManager.getInstance().getCustomizedName(findDevice.getDisplayName());
            if (customizedName.isEmpty()) {
                DeviceConfig config = getConfig(findDevice.name);
                if (config != null) {
                    return config.getDisplayMame();
                }
                return findDevice.name;
            }
            return customizedName;
        }
        return "";
    }

    /**
     * Returns null for an unknown id, a missing config or an icon that is not http(s).
     */
    public final String getIconUrl(int i) {
        DeviceState findDevice = findDevice(i);
        if (findDevice != null) {
            DeviceConfig config = getConfig(findDevice.name);
            if (config != null) {
                return config.getIconUrl();
            }
        }
        return null;
    }

    /**
     * Works on a copy. Example: rotation 1 with insets (24,0,24,0) has top 24, so y 100 becomes
     * 76.
     */
    public static Point adjustForStatusBar(Point point) {
        Point p1 = new Point(point);
        p1.y -= getRotatedInsets().top;
        return p1;
    }

    /**
     * Applies the same swap as rotation 1 in getRotatedInsets, whatever the current rotation is.
     */
    public static Rect getInverseInsets() {
        Rect rect = new Rect(getModelInsets());
        return new Rect(rect.bottom, rect.left, rect.top, rect.right);
    }

    /**
     * Reads a vendor system property through AppUtils rather than Build.BRAND.
     */
    public static boolean isIqoo() {
        return "IQOO".equalsIgnoreCase(AppUtils.getSystemProperty("ro.vivo.product.series"));
    }

    /**
     * This and the checks below compare Build.BRAND against fixed names, ignoring case.
     */
    public static boolean isRealme() {
        return "realme".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND) || "redmi".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isBlackShark() {
        return "blackshark".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Creates the instance on the first call with no locking, so it is meant to be called from one
     * thread.
     */
    public static Device getInstance() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    /**
     * Falls back to the bundled device_active drawable when the config is missing or its icon does
     * not load. This needs context to be set.
     */
    public final Bitmap getConfigIcon(String str) {
        DeviceConfig config = getConfig(str);
        Bitmap iconBitmap = config != null ? config.getIconBitmap(context) : null;
        if (iconBitmap == null) {
            iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_active);
        }
        return iconBitmap;
    }

    /**
     * Returns null for an unknown id. A known id with no usable icon gets the bundled drawable.
     */
    public final Bitmap getDeviceIcon(int i) {
        DeviceState findDevice = findDevice(i);
        Bitmap iconBitmap = null;
        if (findDevice != null) {
            DeviceConfig config = getConfig(findDevice.name);
            if (config != null) {
                iconBitmap = config.getIconBitmap(context);
            }
            if (iconBitmap == null) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_active);
            }
        }
        return iconBitmap;
    }

    /**
     * An exact, case-sensitive match on the config name. A null name or configs that have not
     * loaded give null.
     */
    public final DeviceConfig getConfig(String str) {
        if (str != null && configs != null) {
            for (DeviceConfig deviceConfig : configs) {
                if (str.equals(deviceConfig.getName())) {
                    return deviceConfig;
                }
            }
        }
        return null;
    }

    public final ArrayList getDevices(int i) {
        return getDevicesByState(i, false);
    }

    /**
     * A filter below 0 keeps every state. param true drops records whose config is a mouse.
     * Example: -1 with true gives every non-mouse record.
     */
    public final ArrayList<DeviceState> getDevicesByState(int filter, boolean param) {
        ArrayList<DeviceState> result = new ArrayList<>();
        for (DeviceState deviceState : devices) {
            if ((!param || !deviceState.isMouse2()) && (filter < 0 || deviceState.state == filter)) {
                result.add(deviceState);
            }
        }
        return result;
    }

    /**
     * Compares the name with UsbRelayManager's display name. A null name gives false.
     */
    public static boolean isCurrentDevice(String str) {
        UsbRelayManager relay = UsbRelayManager.getInstance();
        return str != null && str.equals(relay.getDisplayName());
    }

    /**
     * Data is written only while the relay I/O thread exists. Otherwise it is dropped without an
     * error.
     */
    public static void forwardRawData(byte[] data) {
        UsbRelayManager.UsbIoThread ioThread = UsbRelayManager.getInstance().ioThread;
        if (ioThread != null) {
            ioThread.write(data);
        }
    }
}
