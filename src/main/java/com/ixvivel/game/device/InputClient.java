package com.ixvivel.game.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.minenex.DbManager;
import app.minenex.OverlayManager;
import app.shared.EffectMode;
import app.shared.Message2;
import app.transport.TransportSelector;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import io.vallelia.adb.AdbServiceDiscovery;
import shared.CommandPacket;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

/**
 * The app's side of the input server, the separate privileged process that injects touches and
 * talks to the devices. Requests go over a TransportSelector (binder or socket), one at a time
 * on the single-thread executor, so replies stay in order; the server's events come back as
 * com.ixvivel.input.api.action.* broadcasts to the receiver, which keeps the screen, top app,
 * temperature and frame-rate state. pollTask pings the server on the main handler and connects
 * again after the server is gone. InputClient is this class under its other name.
 */
public final class InputClient {
    public static final String ACTION_STATE_CHANGED = "com.ixvivel.game.input_client.action.STATE_CHANGED";
    public static final String EXTRA_SENDER = "com.ixvivel.input.api.extra.SENDER";
    public static final String EXTRA_TOP_APP = "com.ixvivel.input.api.extra.TOP_APP";
    public static final String EXTRA_SCREEN_WIDTH = "com.ixvivel.input.api.extra.SCREEN_WIDTH";
    public static final String EXTRA_SCREEN_HEIGHT = "com.ixvivel.input.api.extra.SCREEN_HEIGHT";
    public static final String EXTRA_SCREEN_ROTATION = "com.ixvivel.input.api.extra.SCREEN_ROTATION";
    public static final String EXTRA_CPU_TEMP = "com.ixvivel.input.api.extra.CPU_TEMP";
    public static final String EXTRA_FPS = "com.ixvivel.input.api.extra.FPS";
    public static final String EXTRA_SUPPORTED = "com.ixvivel.input.api.extra.SUPPORTED";
    public static final String EXTRA_APM = "com.ixvivel.input.api.extra.APM";
    public static final String EXTRA_STATUS = "com.ixvivel.input.api.extra.STATUS";
    public static final String EXTRA_PAUSED = "com.ixvivel.input.api.extra.PAUSED";
    public static final String EXTRA_BLOCK_UNTRUSTED_TOUCHES = "com.ixvivel.input.api.extra.BLOCK_UNTRUSTED_TOUCHES";

    // command codes of CommandPacket
    public static final int CMD_SET_PARAM = 1;
    public static final int CMD_ENABLE_DEBUG = 2;
    public static final int CMD_REBOOT = 3;
    public static final int CMD_TOUCH_AT = 4;
    public static final int CMD_CONNECT_DEVICE = 5;
    public static final int CMD_DISCONNECT_DEVICE = 6;
    public static final int CMD_REMOVE_DEVICE = 7;
    public static final int CMD_SET_DEVICE_STATE = 8;
    public static final int CMD_DEVICE_STATE = 9;
    public static final int CMD_HEARTBEAT = 10;
    public static final int CMD_RESET_TOUCH = 11;
    public static final int CMD_WRITE_DEVICE = 12;
    public static final int CMD_WRITE_RELAY = 13;
    public static final int CMD_FAN_SPEED = 14;
    public static final int CMD_LIGHT = 15;
    public static final int CMD_DEBUG_COMMAND = 16;
    public static final int CMD_MOUSE_REGIONS = 17;
    // key mapping: what the server does with a device's keys
    public static final int CMD_PROFILE = 18;
    public static final int CMD_TOUCH_PACKET = 19;
    public static final int CMD_SWIPE = 20;
    public static final int CMD_KEY_LAYOUT = 21;
    public static final int CMD_MOUSE_CLICK = 22;
    public static final int CMD_MOUSE_LOCK = 23;
    public static final int CMD_MOUSE_MAPPING = 24;
    public static final int CMD_JOYSTICK_REGION = 25;
    public static final int CMD_MOUSE_REGION = 26;
    public static final int CMD_DPAD_MODE = 27;
    public static final int CMD_CLICK_KEY = 28;
    public static final int CMD_MOUSE_LINK = 29;
    public static final int CMD_VIRTUAL = 30;
    public static final int CMD_CALL_MOUSE = 31;
    public static final int CMD_MOBA_CANCEL = 32;
    public static final int CMD_REFRESH_MOUSE_LINK = 33;
    public static final int CMD_KEY_MAP = 34;
    public static final int CMD_MOUSE_FACTOR = 35;
    // settings of the server's touch simulator and weapon detector
    public static final int CMD_HAND_MOVE_FACTOR = 36;
    public static final int CMD_SIMULATOR_PARAM = 37;
    public static final int CMD_PAUSE_SIMULATOR = 38;
    public static final int CMD_LOGO_POS = 39;
    public static final int CMD_FIXED_WEAPON = 40;
    public static final int CMD_RELOAD_WEAPON = 41;
    public static final int CMD_DETECT_ADJUST = 42;
    public static final int CMD_CRYOGEN_AUTO_OFF = 43;
    public static final int CMD_GRAB_GAME = 44;
    public static final int CMD_EXTEND_VISION_REGION = 45;
    public static final int CMD_SAVE_BAG_TITLE = 46;
    public static final int CMD_NAVIGATE_BY_MOUSE = 47;
    public static final int CMD_TAP_CONFIG = 48;
    public static final int CMD_SIMULATOR_CONFIG = 49;
    public static final int CMD_AXIS_INVERT = 50;
    public static final int CMD_MOUSE_SPEED = 51;
    public static final int CMD_WHEEL_FACTOR = 52;
    public static final int CMD_MOUSE_TARGETED = 53;

    /** Ping interval while connected, and the delay of the next connect after a failed one. */
    public static final long POLL_INTERVAL = 2000;
    /** How long a caller waits for the reply of a request. */
    public static final long REPLY_TIMEOUT = 5000;

    public static InputClient instance;
    /** One thread: requests reach the server in the order they were made. */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "InputClient");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public Context context;
    public Activity activity;
    public PowerManager powerManager;
    public Display display;
    public float cpuTemperature;
    /** Battery temperature in degrees Celsius; Float.MAX_VALUE until the battery tells it. */
    public float batteryTemp = Float.MAX_VALUE;
    public boolean cpuTempSupported;
    /** Actions per minute, as the server counts them. */
    public int apmState;
    public int detectorStatus;
    public boolean simulatorPaused;
    /** Android's block-untrusted-touches mode as the server reports it (0: touches of overlays pass). */
    public int blockUntrustedTouches;
    /** Set while the mouse pointer needs no polling (MouseClickTask skips its ticks). */
    public boolean mouseConnected;
    /** Let the firmware update offer a revision that is not newer. */
    public boolean forceUpdateFirmware;
    public final Object timerLock = new Object();
    public int frameRate;
    public String topApp;
    /** The short side of the screen, the long side, and the display's rotation. */
    public int screenWidth, screenHeight, screenRotation;
    public boolean inputServerStarted;
    /** The last HANDLE_ACTION broadcast. */
    public Intent lastAction;
    public AdbServiceDiscovery adbDiscovery;
    /** The wireless-debugging connect port found by adbDiscovery, or 0. */
    public int tcpipPort;
    /** True while no activity of the app is started (set by RaApplication). */
    public boolean autoConnect;
    public volatile TransportSelector transport;
    /** The sessions of devices without an address of their own, by device id. */
    public final SparseArray<BluetoothSession> virtualDevices = new SparseArray<>();
    public Handler handler;

    public static InputClient getInstance() {
        if (instance == null) {
            synchronized (InputClient.class) {
                if (instance == null) {
                    instance = new InputClient();
                }
            }
        }
        return instance;
    }

    public final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (isConnected()) {
                executor.submit(new SendPlainTask(InputClient.this));
            } else {
                connect(false);
            }
            // the account's idle work: its re-sync while an unbound device is connected, the assist time
            AccountManager.getInstance().onIdle(true);
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // the same sender filter as Device.receiver: in activate mode the in-app manager's
            // broadcasts (2) are dropped, otherwise the server's (1)
            if (action.startsWith("com.ixvivel.input.api")) {
                int sender = intent.getIntExtra(EXTRA_SENDER, 0);
                if ((isActivateMode() && sender == 2) || (!isActivateMode() && sender == 1)) {
                    return;
                }
            }
            switch (action) {
                case "com.ixvivel.input.api.action.TOP_APP_CHANGED":
                    String app = intent.getStringExtra(EXTRA_TOP_APP);
                    topApp = app != null ? app : "";
                    // the input server grabs the game in front; the overlays follow it. A game
                    // the platform marks is registered, with its label, when it first comes in front.
                    if (isGameInForeground()) {
                        DbManager db = DbManager.getInstance();
                        if (!db.isGameRegistered(topApp)) {
                            db.insertGame(topApp);
                            db.insertGameAppInfo(topApp, AppUtils.getAppLabel(context, topApp));
                        }
                        GameConfig.getInstance().grabGame(topApp);
                    }
                    OverlayManager.getInstance().updateOverlay();
                    break;
                case "com.ixvivel.input.api.action.SCREEN_CHANGED":
                    int width = intent.getIntExtra(EXTRA_SCREEN_WIDTH, screenWidth);
                    int height = intent.getIntExtra(EXTRA_SCREEN_HEIGHT, screenHeight);
                    // width is always the short side
                    screenWidth = Math.min(width, height);
                    screenHeight = Math.max(width, height);
                    screenRotation = intent.getIntExtra(EXTRA_SCREEN_ROTATION, screenRotation);
                    break;
                case "com.ixvivel.input.api.action.CPU_TEMP_CHANGED":
                    cpuTemperature = intent.getFloatExtra(EXTRA_CPU_TEMP, cpuTemperature);
                    break;
                case "com.ixvivel.input.api.action.FPS_CHANGED":
                    frameRate = intent.getIntExtra(EXTRA_FPS, frameRate);
                    break;
                case "com.ixvivel.input.api.action.CPU_TEMP_SUPPORT_CHANGED":
                    cpuTempSupported = intent.getBooleanExtra(EXTRA_SUPPORTED, cpuTempSupported);
                    break;
                case "com.ixvivel.input.api.action.BLOCK_UNTRUSTED_TOUCHES_CHANGED":
                    blockUntrustedTouches = intent.getIntExtra(EXTRA_BLOCK_UNTRUSTED_TOUCHES, blockUntrustedTouches);
                    break;
                case "android.intent.action.BATTERY_CHANGED":
                    // tenths of a degree
                    batteryTemp = intent.getIntExtra("temperature", 0) / 10f;
                    break;
                case "com.ixvivel.input.api.action.APM_CHANGED":
                    apmState = intent.getIntExtra(EXTRA_APM, apmState);
                    break;
                case "com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED":
                    detectorStatus = intent.getIntExtra(EXTRA_STATUS, detectorStatus);
                    break;
                case "com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED":
                    simulatorPaused = intent.getBooleanExtra(EXTRA_PAUSED, simulatorPaused);
                    break;
                case "com.ixvivel.input.api.action.MOUSE_CHANGED":
                    update();
                    break;
                case OverlayManager.ACTION_DRAW_OVERLAYS_FAILED:
                    // an overlay was refused: the user is asked once for the permission
                    if (!overlayPermissionAsked && !Settings.canDrawOverlays(context)) {
                        overlayPermissionAsked = true;
                        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return;
                case "com.ixvivel.input.api.action.HANDLE_ACTION":
                    lastAction = intent;
                    break;
                case "com.ixvivel.input.api.action.INPUT_SERVER_STARTED":
                    inputServerStarted = true;
                    connect(false);
                    break;
                case "android.intent.action.CONFIGURATION_CHANGED":
                    if (display != null) {
                        screenRotation = display.getRotation();
                    }
                    break;
                case "com.ixvivel.input.api.action.DFU_CHANGED":
                    // the OTA of the device that Dfu is upgrading, as the server runs it
                    Dfu.getInstance().updateProgress(intent.getIntExtra(EXTRA_DFU_PROGRESS, 0));
                    break;
                default:
                    return;
            }
            notifyStateChanged();
        }
    };

    /** Starts the first connect and the poll that keeps the connection. */
    public void connectInputServer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(pollTask);
        connect(false);
        handler.postDelayed(pollTask, POLL_INTERVAL);
    }

    /**
     * Opens the transport and says hello on the executor, unless connected. With wait, the caller
     * waits for the attempt and gets whether the client is connected after it.
     */
    public boolean connect(boolean wait) {
        java.util.concurrent.Future<Boolean> attempt = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (transport != null) {
                    return true;
                }
                try {
                    transport = new TransportSelector();
                } catch (IOException | UncheckedIOException e) {
                    return false;
                }
                Log.i("InputClient", "connected to input server");
                notifyStateChanged();
                return true;
            }
        });
        if (!wait) {
            return isConnected();
        }
        try {
            return attempt.get(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        }
    }

    /** Connected to the input server, or without activate mode to the in-app engine (DeviceInputManager). */
    public boolean isConnected() {
        return transport != null || !isActivateMode();
    }

    /** Activated: the input server, started through ADB or root, is connected. */
    public boolean isActivated() {
        return transport != null;
    }

    /** Activate mode unless the user chose without-activate mode, where the app talks to the devices itself. */
    public boolean isActivateMode() {
        return context == null || !preferences().getBoolean("without_activate_mode", false);
    }

    /** Drops the connection after it failed; the poll connects again. */
    public void reset() {
        TransportSelector old = transport;
        transport = null;
        if (old != null) {
            try {
                old.close();
            } catch (RuntimeException e) {
                // the server is gone: nothing to close politely
            }
            Log.i("InputClient", "input server disconnected");
            notifyStateChanged();
        }
        if (handler != null) {
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, POLL_INTERVAL);
        }
    }

    /** Sends a packet and returns the server's reply; callers hold no lock, the transport's is taken here. */
    public static Message2 sendPacket(InputClient client, Message2 packet) throws IOException {
        if (!client.isActivateMode()) {
            return app.detect.DeviceInputManager.getInstance().dispatchCommand(packet);
        }
        TransportSelector selector = client.transport;
        if (selector == null) {
            throw new IOException("not connected");
        }
        try {
            synchronized (selector.lock) {
                return selector.transport.request(packet);
            }
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * Sends one command on the executor and waits for the reply's values; null when not
     * connected or when the request failed (the connection is then reset).
     */
    public int[] command(final int code, final int deviceId, final int[] values, final byte[] data, final String text) {
        Callable<int[]> request = new Callable<int[]>() {
            @Override
            public int[] call() {
                if (isActivateMode() && !isConnected()) {
                    return null;
                }
                try {
                    Message2 reply = sendPacket(InputClient.this, new CommandPacket(code, deviceId, values, data, text));
                    return reply instanceof CommandPacket ? ((CommandPacket) reply).values : null;
                } catch (IOException e) {
                    if (handler != null) {
                        handler.removeCallbacks(pollTask);
                    }
                    reset();
                    return null;
                }
            }
        };
        try {
            return executor.submit(request).get(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends the settings to the server; returns how many parameters the server holds, or -1. */
    public int setParam() {
        JSONObject params = new JSONObject(preferences().getAll());
        int[] reply = command(CMD_SET_PARAM, -1, null, null, params.toString());
        return reply != null && reply.length > 0 ? reply[0] : -1;
    }

    /** Turns on the server's debug output. */
    public boolean enableDebug() {
        return command(CMD_ENABLE_DEBUG, -1, new int[]{attachedLayer1 ? 1 : 0}, null, null) != null;
    }

    /** Restarts the input server; the poll connects to the new one. */
    public boolean reboot() {
        return command(CMD_REBOOT, -1, null, null, null) != null;
    }

    /**
     * Has the server act on device id: a touch code and its value (51 reboots a mouse, 53
     * restores it, 56 resets it). Returns how many the server has taken, or -1.
     */
    public int sendTouchAt(int id, int code, int value) {
        int[] reply = command(CMD_TOUCH_AT, id, new int[]{code, value}, null, null);
        return reply != null && reply.length > 0 ? reply[0] : -1;
    }

    /** Has the server run a debug capture: a screenshot, the weapon region, the sight switcher. */
    public boolean debugCommand(boolean screenshot, boolean saveWeapon, boolean saveSwitcher) {
        return command(CMD_DEBUG_COMMAND, -1, new int[]{screenshot ? 1 : 0, saveWeapon ? 1 : 0, saveSwitcher ? 1 : 0}, null, null) != null;
    }

    /** Has the server connect the device with this id at this address. */
    public boolean connectDevice(int id, String address) {
        return command(CMD_CONNECT_DEVICE, id, null, null, address) != null;
    }

    public boolean disconnectDevice(int id, String address) {
        return command(CMD_DISCONNECT_DEVICE, id, null, null, address) != null;
    }

    /** Has the server forget the device. */
    public boolean removeDevice(int id, String address) {
        return command(CMD_REMOVE_DEVICE, id, null, null, address) != null;
    }

    /** Tells the server the state the app gives the device (0 off, 1 connecting, 2 connected). */
    public boolean setDeviceState(int id, String address, int state) {
        return command(CMD_SET_DEVICE_STATE, id, new int[]{state}, null, address) != null;
    }

    /** Asks the server to report the device's state again (DEV_STATE_CHANGED). */
    public boolean sendDeviceState(int id) {
        return command(CMD_DEVICE_STATE, id, null, null, null) != null;
    }

    /** Asks the device for its info through the server; the answer comes as DEV_STATE_CHANGED. */
    public boolean sendHeartbeat(int id) {
        return command(CMD_HEARTBEAT, id, null, null, null) != null;
    }

    /** Resets the touches mapped for the device to those of key keyName ("NONE": no mapping). */
    public boolean resetTouch(int id, String keyName) {
        return command(CMD_RESET_TOUCH, id, null, null, keyName) != null;
    }

    /** Writes raw bytes to the device; with response, the device's answer is awaited. */
    public boolean writeDevice(int id, String address, byte[] data, boolean response) {
        return command(CMD_WRITE_DEVICE, id, new int[]{response ? 1 : 0}, data, address) != null;
    }

    /** Hands a command from the USB relay to the server under the relay's name. */
    public boolean writeRelayCmd(int id, String name, byte[] data) {
        return command(CMD_WRITE_RELAY, id, null, data, name) != null;
    }

    public boolean sendFanSpeed(int id, int speed, boolean save) {
        return command(CMD_FAN_SPEED, id, new int[]{speed, save ? 1 : 0}, null, null) != null;
    }

    public boolean sendLightSettings(int id, int red, int green, int blue, int brightness, int speed, int mode) {
        return command(CMD_LIGHT, id, new int[]{red, green, blue, brightness, speed, mode}, null, null) != null;
    }

    /** Sets the mouse's resolution (cpi), polling level and its cpi steps. */
    public boolean setMouseRegions(int id, int cpi, int level, int x, int[] regions) {
        int[] values = new int[3 + (regions != null ? regions.length : 0)];
        values[0] = cpi;
        values[1] = level;
        values[2] = x;
        if (regions != null) {
            System.arraycopy(regions, 0, values, 3, regions.length);
        }
        return command(CMD_MOUSE_REGIONS, id, values, null, null) != null;
    }

    /**
     * Maps keys of device id: the key bytes, the kind (2: press group, 3: release group), the
     * action (0x17: report the keys back), its parameter, the key list and the device index.
     */
    public boolean sendProfile(int id, List<?> keyBytes, byte kind, byte action, byte param, List<?> keyList, byte deviceIndex) {
        return mapping(CMD_PROFILE, id, keyBytes, kind, action, param, keyList, deviceIndex);
    }

    public boolean sendTouchPacket(int id, List<Byte> keyBytes, Point point, int radius, byte delay, byte wait, byte key, byte width, ArrayList<Byte> directionKeys, boolean minTicks) {
        return mapping(CMD_TOUCH_PACKET, id, keyBytes, point, radius, delay, wait, key, width, directionKeys, minTicks);
    }

    public boolean sendSwipe(int id, List<Byte> keyBytes, Point point, byte direction, int distance, byte speed, byte delay, ArrayList<?> keyList, byte deviceIndex) {
        return mapping(CMD_SWIPE, id, keyBytes, point, direction, distance, speed, delay, keyList, deviceIndex);
    }

    public boolean sendKeyLayout(int id, List<Byte> keyBytes, byte layout, byte step, byte limit) {
        return mapping(CMD_KEY_LAYOUT, id, keyBytes, layout, step, limit);
    }

    public boolean sendMouseClick(int id, List<Byte> keyBytes, Point point, int sight, byte pinch, byte radius, ArrayList<?> keyList, byte deviceIndex) {
        return mapping(CMD_MOUSE_CLICK, id, keyBytes, point, sight, pinch, radius, keyList, deviceIndex);
    }

    public boolean sendMouseLock(int id, List<Byte> keyBytes, Point point, byte profile, byte position, byte lockMode, byte a, byte b, byte c, ArrayList<?> keyList, byte deviceIndex, int x, int y, int z) {
        return mapping(CMD_MOUSE_LOCK, id, keyBytes, point, profile, position, lockMode, a, b, c, keyList, deviceIndex, x, y, z);
    }

    public boolean sendMouseMapping(int id, List<Byte> keyBytes, byte a, byte b, byte c) {
        return mapping(CMD_MOUSE_MAPPING, id, keyBytes, a, b, c);
    }

    public boolean setJoyStickRegion(Rect region) {
        return mapping(CMD_JOYSTICK_REGION, -1, null, region);
    }

    public boolean setMouseRegion(Rect region) {
        return mapping(CMD_MOUSE_REGION, -1, null, region);
    }

    public boolean setDPadMode(Rect region, boolean dpad) {
        return mapping(CMD_DPAD_MODE, -1, null, region, dpad);
    }

    public boolean addClickKey(Byte key, int id) {
        return mapping(CMD_CLICK_KEY, id, null, key);
    }

    public boolean addMouseLink(int id, Byte key, int span) {
        return mapping(CMD_MOUSE_LINK, id, null, key, span);
    }

    public boolean addVirtual(int id, Byte key, int flags, int height, int width, Point point) {
        return mapping(CMD_VIRTUAL, id, null, key, flags, height, width, point);
    }

    public boolean addCallMouse(boolean remove, int id, byte key, PointF location) {
        return mapping(CMD_CALL_MOUSE, id, null, remove, key, location);
    }

    public boolean mobaCancel(int id, int key, Point cursor) {
        return mapping(CMD_MOBA_CANCEL, id, null, key, cursor);
    }

    public boolean refreshMouseLink(int handle, int touchCircle) {
        return mapping(CMD_REFRESH_MOUSE_LINK, -1, null, handle, touchCircle);
    }

    public boolean sendKeyMap(int id, List<Byte> keyBytes, byte mode, byte pick, byte random, ArrayList<EffectMode.Effect> effects, ArrayList<?> keyList, byte deviceIndex) {
        return mapping(CMD_KEY_MAP, id, keyBytes, mode, pick, random, effects, keyList, deviceIndex);
    }

    /** Moves the navigation (menus, map) with the mouse for key flag id: its step in ticks. */
    public boolean setNavigateByMouse(int id, int ticks, boolean enable) {
        return mapping(CMD_NAVIGATE_BY_MOUSE, id, null, ticks, enable);
    }

    /** A tap key: how many taps a press repeats at most. */
    public boolean setTapConfig(int id, Byte key, int repeatLimit) {
        return mapping(CMD_TAP_CONFIG, id, null, key, repeatLimit);
    }

    /** The simulator's key: its drag key, shape, the keys' codes and names, and the regions it moves over. */
    public boolean sendSimulatorConfig(int id, List<Byte> keyBytes, byte dragKey, int[] shape, byte[] codes, byte[] names,
                                       ArrayList<int[][]> regions, boolean circle, byte mode, byte speed, boolean lock, boolean pause) {
        return mapping(CMD_SIMULATOR_CONFIG, id, keyBytes, dragKey, shape, codes, names, regions, circle, mode, speed, lock, pause);
    }

    public boolean setAxisInvert(int id, boolean invert, boolean scale) {
        return mapping(CMD_AXIS_INVERT, id, null, invert, scale);
    }

    /** The mouse's speed for key flag id: horizontal and vertical sensitivity, acceleration, dead zone, and its centre. */
    public boolean setMouseSpeed(int id, int horizontal, int vertical, int accel, int deadZone, Point centre) {
        return mapping(CMD_MOUSE_SPEED, id, null, horizontal, vertical, accel, deadZone, centre);
    }

    public boolean setWheelFactor(int id, int factor) {
        return mapping(CMD_WHEEL_FACTOR, id, null, factor);
    }

    /** A key that aims the mouse at a target: its step rate, whether it repeats and returns, and how many steps. */
    public boolean addMouseTargeted(int id, Byte key, int rate, boolean repeat, boolean back, int count) {
        return mapping(CMD_MOUSE_TARGETED, id, null, key, rate, repeat, back, count);
    }

    /** A game is the app in front: one the app has a mapping for, or one the platform marks as a game. */
    public boolean isGameInForeground() {
        return topApp != null && !topApp.isEmpty() && (DbManager.getInstance().isGameRegistered(topApp) || isGame(topApp));
    }

    private boolean isGame(String packageName) {
        try {
            return context != null && context.getPackageManager().getApplicationInfo(packageName, 0).category == ApplicationInfo.CATEGORY_GAME;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean setMouseFactor(int id, int horizontal, int vertical, int axis, int keys, Point origin) {
        return mapping(CMD_MOUSE_FACTOR, id, null, horizontal, vertical, axis, keys, origin);
    }

    /** Scales the simulated hand moves (1: as mapped). */
    public boolean setHandMoveFactor(float factor) {
        return command(CMD_HAND_MOVE_FACTOR, -1, new int[]{Float.floatToIntBits(factor)}, null, null) != null;
    }

    /** Has the server reload the simulator's settings for the game. */
    public boolean setSimulatorParam(String gameName) {
        return command(CMD_SIMULATOR_PARAM, -1, null, null, gameName) != null;
    }

    public boolean pauseSimulator(boolean pause) {
        if (command(CMD_PAUSE_SIMULATOR, -1, new int[]{pause ? 1 : 0}, null, null) == null) {
            return false;
        }
        simulatorPaused = pause;
        return true;
    }

    public boolean setLogoPos(int x) {
        return command(CMD_LOGO_POS, -1, new int[]{x}, null, null) != null;
    }

    public boolean setFixedWeaponId(int weaponId) {
        return command(CMD_FIXED_WEAPON, -1, new int[]{weaponId}, null, null) != null;
    }

    /** Has the weapon detector read its weapon images again. */
    public boolean reloadWeapon() {
        return command(CMD_RELOAD_WEAPON, -1, null, null, null) != null;
    }

    public boolean enableDetectAdjust(boolean enable) {
        return command(CMD_DETECT_ADJUST, -1, new int[]{enable ? 1 : 0}, null, null) != null;
    }

    /** Sends the cooler's cryogen auto-off settings: on, screen-off, idle and temperature thresholds, temperature source. */
    public boolean setCryogenAutoOff() {
        SharedPreferences preferences = preferences();
        return command(CMD_CRYOGEN_AUTO_OFF, -1, new int[]{
                preferences.getBoolean("cooler_cryogen_auto_off", true) ? 1 : 0,
                preferences.getInt("cooler_cryogen_screen_off", 15),
                preferences.getInt("cooler_cryogen_idle", 30),
                preferences.getInt("cooler_cryogen_temp", 25),
                preferences.getInt("cooler_cryogen_temp_mode", 1)}, null, null) != null;
    }

    private boolean mapping(int code, int id, List<?> keyBytes, Object... parts) {
        byte[] data = new byte[keyBytes != null ? keyBytes.size() : 0];
        for (int i = 0; i < data.length; i++) {
            data[i] = ((Number) keyBytes.get(i)).byteValue();
        }
        ArrayList<Integer> values = new ArrayList<>();
        pack(values, parts);
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return command(code, id, array, data, null) != null;
    }

    /** Flattens a command's arguments into ints: numbers, flags, points, rects, and lists with their size first. */
    private static void pack(List<Integer> out, Object... parts) {
        for (Object part : parts) {
            if (part instanceof Number) {
                out.add(((Number) part).intValue());
            } else if (part instanceof Boolean) {
                out.add((Boolean) part ? 1 : 0);
            } else if (part instanceof Point) {
                out.add(((Point) part).x);
                out.add(((Point) part).y);
            } else if (part instanceof PointF) {
                out.add(Math.round(((PointF) part).x));
                out.add(Math.round(((PointF) part).y));
            } else if (part instanceof Rect) {
                Rect rect = (Rect) part;
                pack(out, rect.left, rect.top, rect.right, rect.bottom);
            } else if (part instanceof int[]) {
                int[] array = (int[]) part;
                out.add(array.length);
                for (int value : array) {
                    out.add(value);
                }
            } else if (part instanceof byte[]) {
                byte[] array = (byte[]) part;
                out.add(array.length);
                for (byte value : array) {
                    out.add((int) value);
                }
            } else if (part instanceof int[][]) {
                int[][] rows = (int[][]) part;
                out.add(rows.length);
                pack(out, (Object[]) rows);
            } else if (part instanceof List) {
                out.add(((List<?>) part).size());
                pack(out, ((List<?>) part).toArray());
            } else if (part instanceof EffectMode.KeyAction) {
                EffectMode.KeyAction action = (EffectMode.KeyAction) part;
                pack(out, action.keyCode, action.point);
            } else if (part instanceof EffectMode.Effect) {
                EffectMode.Effect effect = (EffectMode.Effect) part;
                pack(out, effect.position, effect.kind, effect.size, effect.mode, effect.subMode, effect.subType, effect.value,
                        effect.amount, effect.delay, effect.span, effect.keyCode, effect.keyMode, effect.keyDelay);
            } else {
                // an absent point or list
                out.add(0);
            }
        }
    }

    public BluetoothSession findVirtualDevice(int id) {
        synchronized (virtualDevices) {
            return virtualDevices.get(id);
        }
    }

    /**
     * After the devices or the screen's orientation changed: takes the display's rotation and
     * tells the overlays and the notification (STATE_CHANGED) to show the new state.
     */
    public void refreshOverlay() {
        if (display != null) {
            screenRotation = display.getRotation();
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            OverlayManager.getInstance().updateOverlay();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    OverlayManager.getInstance().updateOverlay();
                }
            });
        }
        notifyStateChanged();
    }

    /** Key mapping works: through the server in activate mode, through the app's own manager otherwise. */
    public boolean isKeymappingEnabled() {
        return !isActivateMode() || isActivated();
    }

    public int getMinSize() {
        return Math.min(screenWidth, screenHeight);
    }

    public int getMaxSize() {
        return Math.max(screenWidth, screenHeight);
    }

    /** The screen's short side, the x range of the server's touches. */
    public int getWidth() {
        return screenWidth;
    }

    public int getHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /** The width of the screen as it is turned now. */
    public int getRotatedWidth() {
        return screenRotation % 2 == 0 ? screenWidth : screenHeight;
    }

    public int getRotatedHeight() {
        return screenRotation % 2 == 0 ? screenHeight : screenWidth;
    }

    public Context getContext() {
        return context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("ixvivel_pref", 0);
    }

    private void notifyStateChanged() {
        if (context != null) {
            context.sendBroadcast(new Intent(ACTION_STATE_CHANGED));
        }
    }

    /** Set while the assist-adjust panel is over the game; enableDebug tells the server. */
    public boolean attachedLayer1;
    /** Set while the mouse settings screen is in front, where the pointer shows too. */
    public boolean foreground;
    /** The overlay permission was asked for since the start. */
    public boolean overlayPermissionAsked;
    /** Polls the mouse's position for the pointer (MouseClickTask), every MOUSE_INTERVAL ms. */
    public Timer mouseTimer;
    public static final long MOUSE_INTERVAL = 16;
    /** The overlays' host; the mouse pointer moves through it. */
    public OverlayManager overlay = OverlayManager.getInstance();
    /**
     * While a game or the mouse settings screen is in front with a mouse connected, the pointer
     * follows the mouse's position, polled from the server; otherwise the pointer goes.
     */
    public void update() {
        boolean follow = (foreground || isGameInForeground()) && Device.getInstance().mouseConnected;
        synchronized (timerLock) {
            if (follow && mouseTimer == null) {
                mouseTimer = new Timer("MouseClickTask", true);
                mouseTimer.schedule(new MouseClickTask(this), 0, MOUSE_INTERVAL);
            } else if (!follow && mouseTimer != null) {
                mouseTimer.cancel();
                mouseTimer = null;
            }
        }
        if (!follow) {
            overlay.removeMouse();
        }
    }

    /** Moves the pointer to where the server reported the mouse, on the main thread; with show its window is added first. */
    public static final class OverlayTask extends AsyncTask<Void, Void, Void> {
        public final InputClient client;
        public final boolean show;
        public final float x, y;

        public OverlayTask(InputClient client, boolean show, float x, float y) {
            this.client = client;
            this.show = show;
            this.x = x;
            this.y = y;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            client.overlay.moveMouse(show, x, y);
        }
    }

    /** The percent of a DFU_CHANGED broadcast. */
    public static final String EXTRA_DFU_PROGRESS = "com.ixvivel.input.api.extra.DFU_PROGRESS";
    /** The settings changed: the server takes them all again. */
    public void reload() {
        setParam();
    }

    /** Has the server load the game's own settings (simulator, detection) again. */
    public void loadProfile(String gameName) {
        setSimulatorParam(gameName);
    }

    public static final int CMD_CRYOGEN = 54;

    /** Switches the device's cryogen (index) on or off; save keeps it over the device's restart. */
    public boolean sendCryogen(int id, int index, CoolerProtocol.CryogenState state, boolean save) {
        return command(CMD_CRYOGEN, id, new int[]{index, state.ordinal(), save ? 1 : 0}, null, null) != null;
    }

    public static final int CMD_SHOT_TYPE = 55;

    /** The sight (magnification) the user chose for the weapon with the sight chooser. */
    public boolean setShotType(int weaponId, int sight) {
        return command(CMD_SHOT_TYPE, -1, new int[]{weaponId, sight}, null, null) != null;
    }
}
