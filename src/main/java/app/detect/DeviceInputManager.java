package app.detect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.SparseArray;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;

import java.io.File;
import java.util.Timer;

import app.shared.Message2;
import shared.CommandPacket;
import shared.IntPacket;
import shared.MouseInputEvent;
import shared.StringPacket;

import com.ixvivel.game.util.Device;
import common.DeviceLabelFormatter;

/**
 * The in-process side of input handling, used when the input server does not run in activate mode.
 * It runs the screen detector (deviceThread), holds one link per device id, keeps the state the
 * detector finds and tells the app each change with the input API's broadcasts (SENDER 2).
 */
public final class DeviceInputManager {
    public static DeviceInputManager instance;

    public Context context;
    /**
     * The app's private data folder: logs and detector data go under it.
     */
    public File dataDir;

    public static DeviceInputManager getInstance() {
        if (instance == null) {
            instance = new DeviceInputManager();
        }
        return instance;
    }

    public final void init(Context ctx) {
        context = ctx;
        dataDir = ctx.getFilesDir();
        InputClient client = InputClient.getInstance();
        // the detector sees the game in landscape: width is the long side
        screenWidth = Math.max(client.screenWidth, client.screenHeight);
        screenHeight = Math.min(client.screenWidth, client.screenHeight);
        ioThread = new ActionSender(ctx);
        HandlerThread frames = new HandlerThread("ScreenFrames");
        frames.start();
        frameHandler = new Handler(frames.getLooper());
        deviceThread = new WeaponDetector(this);
        deviceThread.screenWidth = screenWidth;
        deviceThread.screenHeight = screenHeight;
        deviceThread.rotation = client.screenRotation;
        deviceThread.setDaemon(true);
        deviceThread.start();
        timer.schedule(new UpdateTask(this), 1000L, 1000L);
    }

    public static final int SENDER = 2;
    public static final String EXTRA = "com.ixvivel.input.api.extra.";

    public WeaponDetector deviceThread;
    public ActionSender ioThread;
    public Handler frameHandler;
    public final Timer timer = new Timer("DeviceInputManager", true);
    /** The link of each device id. */
    public final SparseArray<BluetoothInputHandler> handlers = new SparseArray<>();
    /** The pointers down, by touch id. */
    public final SparseArray<PointF> pointers = new SparseArray<>();

    public int weaponId = -1;
    public int weaponSide = 0;
    public Rect weaponRect = new Rect();
    public boolean detectionActive;
    public boolean gameActive;
    public boolean touchLocked;
    public boolean mouseActive;
    public boolean pendingUpdate;
    public int detectorStatus = -1;
    public int sightStatus = -1;
    public Rect sightRect = new Rect();
    public int figureState;
    public Rect figureRect = new Rect();
    public int driverStatus;
    public int bagStatus;
    public int sightSwitcherId = -1;
    public Rect sightSwitcherRect = new Rect();
    public int gameStatus = -1;
    public int sightSwitchState;
    public boolean sightSwitchOn;
    public String accessory = "";
    /** The region selector of the tap action (4); see BluetoothInputHandler. */
    public int screenWidth;
    public int screenHeight;
    public long sightOnSince;
    public long sightOffSince;
    public PointF lastTouchPoint = new PointF();
    /** The app in front. */
    public String deviceModel = "";

    /** The link of the device id; a relay link is made for an id not seen yet. */
    public final synchronized BluetoothInputHandler getHandler(int deviceId) {
        BluetoothInputHandler handler = handlers.get(deviceId);
        if (handler == null) {
            handler = new RelayConnection(deviceId, this);
            handlers.put(deviceId, handler);
        }
        return handler;
    }

    /** Detection runs only while the screen is on. */
    public final boolean isPaused() {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power == null || power.isInteractive();
    }

    public final synchronized boolean isPendingUpdate() {
        return pendingUpdate;
    }

    public final synchronized boolean isSightLocked() {
        return sightStatus == 1;
    }

    public final synchronized boolean isAssistReady() {
        return gameActive && weaponId >= 0;
    }

    public final synchronized int getSightState() {
        return sightStatus;
    }

    public final synchronized Rect getSightStateRect() {
        return new Rect(sightRect);
    }

    public final synchronized int getFigureState() {
        return figureState;
    }

    public final synchronized int getSightStatus() {
        return sightStatus;
    }

    public final synchronized Rect getSightOutline() {
        return new Rect(sightRect);
    }

    public final float getSensitivityScale() {
        return 1.0f;
    }

    public final void setDetectorStatus(int status) {
        synchronized (this) {
            if (detectorStatus == status) return;
            detectorStatus = status;
        }
        send(new Intent("com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED").putExtra(InputClient.EXTRA_STATUS, status));
    }

    public final void setWeaponState(int id, int side, Rect rect) {
        synchronized (this) {
            if (weaponId == id && weaponSide == side) return;
            weaponId = id;
            weaponSide = side;
            weaponRect = rect != null ? rect : new Rect();
        }
        send(new Intent("com.ixvivel.input.api.action.WEAPON_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_WEAPON_ID, id)
                .putExtra(WeaponDetectorClient.EXTRA_WEAPON_SIDE, side));
    }

    public final void setSightState(int status, Rect rect) {
        synchronized (this) {
            if (rect != null) sightRect = rect;
            if (sightStatus == status) return;
            sightStatus = status;
            if (status == 1) {
                sightOnSince = android.os.SystemClock.uptimeMillis();
                sightOffSince = 0;
            } else {
                sightOffSince = android.os.SystemClock.uptimeMillis();
            }
        }
        send(new Intent("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_SIGHT_STATUS, status)
                .putExtra(EXTRA + "SIGHT_OUTLINE", getSightOutline().flattenToString()));
    }

    public final void setDriverStatus(int status) {
        synchronized (this) {
            if (driverStatus == status) return;
            driverStatus = status;
        }
        send(new Intent("com.ixvivel.input.api.action.DRIVER_STATUS_CHANGED").putExtra(WeaponDetectorClient.EXTRA_DRIVER_STATUS, status));
    }

    public final void setFigureState(int state, Rect rect) {
        synchronized (this) {
            if (rect != null) figureRect = rect;
            if (figureState == state) return;
            figureState = state;
        }
        send(new Intent("com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED").putExtra(WeaponDetectorClient.EXTRA_FIGURE_STATUS, state));
    }

    /** The accessories of the two weapons on the bag screen, their hashes (guide) and regions (guide). */
    public final void setAccessory(String accessories, String hashes, String regions) {
        synchronized (this) {
            if (accessory.equals(accessories) && hashes.isEmpty()) return;
            accessory = accessories;
        }
        send(new Intent("com.ixvivel.input.api.action.ACCESSORY_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_ACCESSORY, accessories)
                .putExtra(EXTRA + "HASH", hashes)
                .putExtra(WeaponDetectorClient.EXTRA_ACCESSORY_REGION, regions));
    }

    public final void setBagStatus(int status) {
        int bagIndex;
        synchronized (this) {
            if (bagStatus == status) return;
            bagStatus = status;
            bagIndex = deviceThread.cachedBagIndex;
        }
        send(new Intent("com.ixvivel.input.api.action.BAG_STATUS_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_BAG_STATUS, status)
                .putExtra(WeaponDetectorClient.EXTRA_BAG_INDEX, bagIndex));
    }

    public final void setSightSwitcher(int id, Rect rect) {
        synchronized (this) {
            sightSwitcherRect = rect;
            if (sightSwitcherId == id) return;
            sightSwitcherId = id;
        }
        send(new Intent("com.ixvivel.input.api.action.SIGHT_SWITCHER_CHANGED").putExtra(WeaponDetectorClient.EXTRA_SIGHT_SWITCHER, id));
    }

    public final void setGameStatus(int status) {
        synchronized (this) {
            if (gameStatus == status) return;
            gameStatus = status;
        }
        send(new Intent("com.ixvivel.input.api.action.GAME_STATUS_CHANGED").putExtra(WeaponDetectorClient.EXTRA_GAME_STATUS, status));
    }

    /** The sight switch a device asked for, and whether it is on. */
    public final synchronized void setSightSwitch(int state, boolean on) {
        sightSwitchState = state;
        sightSwitchOn = on;
    }

    /**
     * A touch of a device: action 0 down, 2 move, 1 up, -1 cancel. The pointer is kept while down,
     * and a touch down tells the detector, which looks again when it lands on a region it watches.
     */
    public final void onTouchEvent(float x, float y, int id, int action) {
        synchronized (this) {
            lastTouchPoint = new PointF(x, y);
            if (action == 0 || action == 2) {
                pointers.put(id, new PointF(x, y));
            } else {
                pointers.remove(id);
            }
        }
        if (deviceThread != null && action == 0) {
            WeaponDetector.threadPool.submit(new TouchTask(deviceThread, action, x, y));
        }
    }

    /** A pointer of a device: the same touch as a key of that device gives. */
    public final void sendPointerMove(int deviceId, int pointerId, int action, float x, float y) {
        onTouchEvent(x, y, pointerId + deviceId * 156, action);
    }

    /** Lifts every pointer down, as when the screen froze under them. */
    public final void releaseAllPointers() {
        SparseArray<PointF> down;
        synchronized (this) {
            down = pointers.clone();
        }
        for (int i = 0; i < down.size(); i++) {
            onTouchEvent(down.valueAt(i).x, down.valueAt(i).y, down.keyAt(i), 1);
        }
    }

    /** Tells the app the screen the detector works on. */
    public final void pushScreenState() {
        InputClient client = InputClient.getInstance();
        send(new Intent("com.ixvivel.input.api.action.SCREEN_CHANGED")
                .putExtra(InputClient.EXTRA_SCREEN_WIDTH, client.screenWidth)
                .putExtra(InputClient.EXTRA_SCREEN_HEIGHT, client.screenHeight)
                .putExtra(InputClient.EXTRA_SCREEN_ROTATION, client.screenRotation));
    }

    /** The periodic tick: each link checks whether it has been idle. */
    public final void updateCryogen() {
        BluetoothInputHandler[] links;
        synchronized (this) {
            links = new BluetoothInputHandler[handlers.size()];
            for (int i = 0; i < links.length; i++) {
                links[i] = handlers.valueAt(i);
            }
        }
        for (BluetoothInputHandler link : links) {
            link.onDeviceDisconnected();
        }
    }

    /**
     * A broadcast of the input API: DEV_STATE_CHANGED carries the device (value is its id) with
     * its link's state and info, BAG_TITLE the hash, VIBRATE the bag shift, TOP_APP_CHANGED the
     * app in front; the others carry value.
     */
    public final void broadcastAction(String action, long value, String str) {
        Intent intent = new Intent(action);
        switch (action) {
            case "com.ixvivel.input.api.action.DEV_STATE_CHANGED": {
                BluetoothInputHandler link = getHandler((int) value);
                synchronized (link) {
                    intent.putExtra(EXTRA + "DEV_ID", link.deviceId)
                            .putExtra(EXTRA + "DEV_STATE", link.connectionState)
                            .putExtra(EXTRA + "DEV_REV_NAME", link.revision)
                            .putExtra(EXTRA + "DEV_REV_CODE", link.revisionCode)
                            .putExtra(EXTRA + "DEV_HW_CODE", link.hardwareVersion)
                            .putExtra(EXTRA + "DEV_BATTERY", link.batteryLevel)
                            .putExtra(EXTRA + "DEV_HID_MOUSE", link.hidMouseMode)
                            .putExtra(EXTRA + "DEV_MAC_ADDRESS", link.address != null ? link.address : "")
                            .putExtra(EXTRA + "DEV_UNBOUND_MODE", link.unboundMode)
                            .putExtra(EXTRA + "DEV_FAN_SPEED", link.fanSpeed)
                            .putExtra(EXTRA + "DEV_CONFIG_NUM", link.configNumber)
                            .putExtra(EXTRA + "DEV_RESOLUTION", link.cpi)
                            .putExtra(EXTRA + "DEV_POLLING_RATE", link.pollingRate)
                            .putExtra(EXTRA + "DEV_LIGHT", link.lightLevel)
                            .putExtra(EXTRA + "DEV_ASSIST", link.stateBytes)
                            .putExtra(EXTRA + "DEV_CPI_STEPS", link.cpiLevels)
                            .putExtra(EXTRA + "MASSAGE_MODE", link.mouseMode)
                            .putExtra(EXTRA + "MASSAGE_STRENGTH", link.mouseStrength)
                            .putExtra(EXTRA + "MASSAGE_TIMER", link.mouseTimer);
                }
                intent.putExtra(EXTRA + "DEV_NAME", link.getName()).putExtra(EXTRA + "DEV_ADDRESS", link.getAddress());
                break;
            }
            case "com.ixvivel.input.api.action.BAG_TITLE":
                intent.putExtra(EXTRA + "HASH", str);
                break;
            case "com.ixvivel.input.api.action.VIBRATE":
                intent.putExtra(WeaponDetectorClient.EXTRA_BAG_SHIFT, value);
                break;
            case "com.ixvivel.input.api.action.TOP_APP_CHANGED":
                synchronized (this) {
                    intent.putExtra(InputClient.EXTRA_TOP_APP, deviceModel);
                }
                break;
            case "com.ixvivel.input.api.action.DFU_CHANGED":
                intent.putExtra(InputClient.EXTRA_DFU_PROGRESS, (int) value);
                break;
            default:
                intent.putExtra(EXTRA + "VALUE", value);
                break;
        }
        send(intent);
    }

    private void send(Intent intent) {
        intent.putExtra(InputClient.EXTRA_SENDER, SENDER);
        context.sendBroadcast(intent);
    }

    /**
     * The in-process answer to what InputClient sends the input server: the mouse pointer, the
     * detector's settings and debug captures, the devices' links and the game grabbed. Other
     * requests come back as they went.
     */
    public final Message2 dispatchCommand(Message2 request) {
        if (request instanceof MouseInputEvent) {
            synchronized (this) {
                return new MouseInputEvent(lastTouchPoint.x, lastTouchPoint.y);
            }
        }
        if (request instanceof StringPacket) {
            // a firmware file for a device (Dfu): its link writes it over the device's OTA service
            StringPacket file = (StringPacket) request;
            getHandler(file.code).onTextNotify(file.extra, file.text);
        }
        if (request instanceof IntPacket) {
            // the MTU for a device's link (Device's setMtu)
            IntPacket mtu = (IntPacket) request;
            getHandler(mtu.value).onIntChanged(mtu.flags);
        }
        if (!(request instanceof CommandPacket)) {
            return request;
        }
        CommandPacket command = (CommandPacket) request;
        WeaponDetector detector = deviceThread;
        switch (command.command) {
            case InputClient.CMD_RELOAD_WEAPON:
                applyDetectConfig(WeaponDetectorClient.getInstance());
                break;
            case InputClient.CMD_FIXED_WEAPON:
                synchronized (detector.stateLock) {
                    detector.forcedWeaponId = command.values[0];
                }
                detector.releaseWaiter();
                break;
            case InputClient.CMD_DEBUG_COMMAND:
                synchronized (detector.stateLock) {
                    detector.debugMode = command.values[0] == 1;
                    detector.saveWeaponPending = command.values[1] == 1;
                    detector.detectorPaused = command.values[2] == 1;
                }
                detector.releaseWaiter();
                break;
            case InputClient.CMD_CONNECT_DEVICE:
                connect(command.deviceId, command.text);
                break;
            case InputClient.CMD_DISCONNECT_DEVICE:
            case InputClient.CMD_REMOVE_DEVICE:
                getHandler(command.deviceId).onDeviceReset();
                break;
            case InputClient.CMD_DEVICE_STATE:
                broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", command.deviceId, null);
                break;
            case InputClient.CMD_WRITE_RELAY:
                getHandler(command.deviceId).appendData(command.data);
                break;
            case InputClient.CMD_WRITE_DEVICE:
                getHandler(command.deviceId).onRawData(command.data);
                break;
            case InputClient.CMD_GRAB_GAME:
                // the game grabbed is the app in front, announced only when it changes
                if (!command.text.equals(deviceModel)) {
                    synchronized (this) {
                        deviceModel = command.text;
                    }
                    broadcastAction("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
                }
                break;
            default:
                break;
        }
        return new CommandPacket(command.command, command.deviceId, new int[]{1}, null, null);
    }

    /**
     * Hands the detector what the weapon client holds: whether it runs, its regions, the game's
     * weapons and bags, and the template folder of the game and screen (weapons/&lt;game&gt;/&lt;w&gt;x&lt;h&gt;),
     * whose templates are loaded again.
     */
    public final void applyDetectConfig(WeaponDetectorClient client) {
        WeaponDetector detector = deviceThread;
        InputClient input = InputClient.getInstance();
        synchronized (this) {
            detectionActive = client.enabled;
            gameActive = client.enabled;
            weaponId = -1; // a new scan reports the weapon in hand anew (the guide judges each scan's report)
        }
        synchronized (detector.stateLock) {
            detector.enabled = client.enabled;
            detector.guideMode = client.guideMode;
            detector.detectorPaused = client.detectPaused;
            detector.detectRegions = new Rect[]{client.detectRegions[0], client.detectRegions[1]};
            detector.sightRect = client.detectSightRect;
            detector.sightRequired = client.detectSightRect != null;
            detector.zone1Rect = client.detectZoneRects[0];
            detector.zone2Rect = client.detectZoneRects[1];
            detector.zoneEnabled = detector.zone1Rect != null || detector.zone2Rect != null;
            detector.bagInfos = client.bagInfos;
            detector.bagEnabled = client.bagInfos != null;
            detector.weaponInfos = client.weaponConfig != null ? client.weaponConfig.weapons : null;
            if (detector.matcher == null) {
                detector.matcher = new LuminanceDetector();
            }
            detector.successRatio = detector.matcher.getOffset();
            detector.sightThreshold = detector.matcher.getRatioLimit();
            detector.sensitivity = detector.matcher.getMinScore();
            detector.matchScale = detector.matcher.getMargin();
            detector.dataDir = new File(client.getStoragePath(), "weapons/" + client.gameName + "/" + input.screenWidth + "x" + input.screenHeight);
            detector.loadWeaponTemplates();
            detector.weaponSize = detector.templateSizes.size() > 0 ? detector.templateSizes.valueAt(0) : null;
            detector.detectorReady = detector.weaponSize != null;
        }
        detector.releaseWaiter();
    }

    /**
     * Starts the screen capture for the detector: an ImageReader of the screen's size feeds
     * FrameListener, and the projection the user allowed draws the screen into it.
     */
    public final void startMediaProjection() {
        WeaponDetector detector = deviceThread;
        if (detector.virtualDisplay != null) {
            detector.virtualDisplay.release();
        }
        if (detector.imageReader != null) {
            detector.imageReader.close();
        }
        detector.imageReader = ImageReader.newInstance(detector.screenWidth, detector.screenHeight, PixelFormat.RGBA_8888, 2);
        detector.imageReader.setOnImageAvailableListener(new FrameListener(detector), frameHandler);
        if (detector.mediaProjection != null) {
            if (Build.VERSION.SDK_INT >= 34) {
                detector.mediaProjection.registerCallback(new android.media.projection.MediaProjection.Callback() { }, frameHandler);
            }
            detector.virtualDisplay = detector.mediaProjection.createVirtualDisplay("ScreenCapture", detector.screenWidth, detector.screenHeight,
                    context.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    detector.imageReader.getSurface(), null, frameHandler);
        }
    }

    /**
     * Connects a device's link: a Bluetooth address gets a BLE link over the services that the
     * config of the device's name gives; another address (the USB relay's) a relay link.
     */
    private void connect(int deviceId, String address) {
        if (!DeviceLabelFormatter.isValidAddress(address)) {
            getHandler(deviceId).onDeviceInfoUpdate(address, null, null, null, null, null, null, 0, false);
            return;
        }
        Device.DeviceConfig config = Device.getInstance().getConfig(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).getName());
        if (config == null || config.getService() == null) {
            return;
        }
        BluetoothInputHandler link;
        synchronized (this) {
            link = handlers.get(deviceId);
            if (!(link instanceof BleOtaUpdater)) {
                link = new BleOtaUpdater(deviceId, this);
                handlers.put(deviceId, link);
            }
        }
        link.onDeviceInfoUpdate(address, config.getService(), config.getTx(), config.getRx(), config.getOtaService(),
                config.getOtaIdentify(), config.getOtaBlock(), config.getReconnectTimeout(), config.isSilentReconnect());
    }
}
