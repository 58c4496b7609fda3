/*
 * Turns the byte stream from a Bluetooth input device into packets and acts on each one on a
 * dedicated thread. appendData copies incoming bytes into a 1 MiB buffer. queuePackets then cuts
 * complete packets off the front through nextPacket and puts them on commandQueue. The thread
 * started in the constructor takes them one at a time into handlePacket, which tries the
 * EffectMode parsers in a fixed order (key, info, action, notify, text, state) and handles only
 * the first that matches. Key and action packets become touches, pointer moves or broadcasts,
 * while info, notify and state packets update the device fields and broadcast DEV_STATE_CHANGED
 * when a value changes. parseDeviceInfo rebuilds the fields from the deviceInfo JSON, and the
 * monitor of the handler guards connectionState, device and deviceInfo.
 */
package app.detect;

import common.AngleConverterBase;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.PcConnection;

import java.util.concurrent.LinkedBlockingQueue;

import text.TextBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import app.shared.EffectMode;

public class BluetoothInputHandler {
    /**
     * Identifies this device in every broadcast and offsets its touch ids by deviceId * 156 in
     * handlePacket.
     */
    public final int deviceId;
    public final DeviceInputManager listener;
    public android.bluetooth.BluetoothDevice device = null;
    public String deviceInfo = "";
    public String revision = "";
    public int revisionCode = 0;
    public int hardwareVersion = 0;
    /**
     * The initial values of the following device fields match the defaults that parseDeviceInfo
     * restores before each parse, so a fresh handler and one with empty deviceInfo report the same
     * state.
     */
    public int batteryLevel = -1;
    public int hidMouseMode = 1;
    public int fanSpeed = -1;
    public int configNumber = -1;
    public int cpi = 1500;
    public int pollingRate = 500;
    public int lightLevel = 64;
    public int[] cpiLevels = new int[0];
    /**
     * Holds six bytes until a notify packet of type 3 brings different content, which replaces the
     * array reference outright rather than copying into it.
     */
    public byte[] stateBytes = new byte[6];
    public int mouseMode = 1;
    public int mouseStrength = 1;
    public int mouseTimer = 0;
    public String address = null;
    public boolean unboundMode = false;
    /**
     * isConnected treats only 2 as connected, and setConnectionState clears the device info when
     * the state becomes 0.
     */
    public int connectionState = 0;
    public boolean running = true;
    /**
     * Only the first bufferLength bytes are valid, and nextPacket always reads from index 0, so
     * consumed packets are removed by shifting the remainder to the front.
     */
    public final byte[] buffer = new byte[1048576];
    public int bufferLength = 0;
    /**
     * Unbounded, so put in queuePackets does not wait for the consumer thread; packets pile up
     * here if handlePacket is slow.
     */
    public final LinkedBlockingQueue<byte[]> commandQueue = new LinkedBlockingQueue<>();

    /**
     * Copies in chunks no larger than the free space, draining complete packets after each chunk
     * so that later chunks find room.
     */
    public final void appendData(byte[] appendData) {
        int offset = 0;
        while (offset < appendData.length) {
            // For example, with 1048570 bytes buffered and 10 arriving, the first chunk is 6
            // bytes; the remaining 4 go in on a later pass.
            int count = Math.min(appendData.length - offset, this.buffer.length - this.bufferLength);
            // No room and no packet could be taken out, so everything buffered is discarded and
            // the same offset is retried into an empty buffer; without the reset the loop would
            // spin forever.
            if (count <= 0) {
                this.bufferLength = 0;
                continue;
            }
            try {
                byte[] buf = this.buffer;
                System.arraycopy(appendData, offset, buf, this.bufferLength, count);
                this.bufferLength += count;
                offset += count;
            } catch (Exception e) {
                System.exit(0);
            }
            // Runs after every chunk, not once at the end, because draining is what frees space
            // for the next chunk.
            queuePackets();
        }
    }

    /**
     * Keeps taking packets until nextPacket returns null; if put fails, that packet is logged and
     * lost, and the loop goes on with the next one.
     */
    private void queuePackets() {
        while (true) {
            byte[] dataPacket = nextPacket();
            if (dataPacket != null) {
                try {
                    this.commandQueue.put(dataPacket);
                } catch (Exception e) {
                    AppUtils.logException("push cmd data exception: ", e);
                }
            } else {
                return;
            }
        }
    }

    // Takes one complete packet off the front of the buffer: type 4 packets are 5 bytes long,
    // all other types carry their length in the second byte.
    public final byte[] nextPacket() {
        int i = this.bufferLength;
        // Both the type byte and the length byte must be present before any packet can be cut,
        // even for type 4, whose length is fixed.
        if (i >= 2) {
            // Only the low four bits give the type, so a first byte of 0x34 counts as type 4.
            byte type = (byte) (this.buffer[0] & 0xf);
            // A type of 13 or higher fires onBoolChanged(false), and the leading bytes of such
            // types are dropped so that later packets can still come out.
            if (type < 13) {
                int length;
                if (type != 4) {
                    // The length counts the two header bytes too, since the copy below starts at
                    // index 0: a second byte of 0x07 yields a 7-byte packet.
                    length = this.buffer[1] & 0xFF;
                } else {
                    length = 5;
                }
                // A zero length could never move the buffer forward, so the whole buffer is
                // dropped to get out of the stall.
                if (length == 0) {
                    this.bufferLength = 0;
                    return null;
                }
                // When fewer bytes than the length are buffered, nothing is removed and the method
                // falls through to return null until appendData brings more.
                if (i >= length) {
                    byte[] data = new byte[length];
                    try {
                        System.arraycopy(this.buffer, 0, data, 0, length);
                    } catch (Exception e) {
                        System.exit(0);
                    }
                    // An exact fit only needs the length set back to zero, with no shift.
                    if (length == this.bufferLength) {
                        this.bufferLength -= length;
                    } else {
                        try {
                            byte[] buf = this.buffer;
                            // Moves the leftover bytes to the front: with 12 bytes buffered and a
                            // 5-byte packet, bytes 5 to 11 land at 0 to 6 and bufferLength becomes
                            // 7.
                            System.arraycopy(buf, length, buf, 0, i - length);
                            this.bufferLength -= length;
                        } catch (Exception e) {
                            System.exit(0);
                        }
                    }
                    return data;
                }
            } else {
                int skip = 1;
                // Drops the whole run of bytes whose type is 13 or above at once: for bytes 0x0E,
                // 0x1F, 0x02 the scan stops at index 2, so skip is 2 and 0x02 becomes the new
                // first byte.
                while (skip < i && (this.buffer[skip] & 0xf) >= 13) {
                    skip++;
                }
                System.arraycopy(this.buffer, skip, this.buffer, 0, i - skip);
                this.bufferLength -= skip;
                // after the drop: onBoolChanged may itself empty the buffer
                onBoolChanged(false);
                // Each pass removes at least one byte, so the recursion ends when a valid packet,
                // a partial packet or fewer than two bytes remain.
                return nextPacket();
            }
        }
        return null;
    }

    /**
     * Every handler starts its own consumer thread that never exits, so packets are handled in
     * arrival order, off the thread that calls appendData.
     */
    public BluetoothInputHandler(int deviceId, DeviceInputManager listener) {
        this.deviceId = deviceId;
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                while (true) {
                    // An exception from handlePacket, such as a malformed packet, or an interrupt
                    // of take is logged, and the outer loop starts taking again, so one bad packet
                    // does not stop the consumer.
                    try {
                        while (true) {
                            handlePacket(BluetoothInputHandler.this, BluetoothInputHandler.this.commandQueue.take());
                        }
                    } catch (Exception e) {
                        AppUtils.logLong("take cmd from queue interrupted");
                    }
                }
            }
        }).start();
    }

    public void onDeviceReset() {
    }

    /**
     * Reads the address from the BluetoothDevice, not the "addr" key that parseDeviceInfo stores
     * in the address field. The result is null when no device is set or when the platform call
     * throws, for example a SecurityException when the Bluetooth permission is missing.
     */
    public String getAddress() {
        synchronized (this) {
            android.bluetooth.BluetoothDevice bluetoothDevice = this.device;
            if (bluetoothDevice != null) {
                try {
                    return bluetoothDevice.getAddress();
                } catch (Exception e) {
                    AppUtils.logException("bt device error", e);
                }
            }
            return null;
        }
    }

    public final boolean isConnected() {
        synchronized (this) {
            if (this.connectionState == 2) {
                return true;
            }
            return false;
        }
    }

    public void onDeviceDisconnected() {
    }

    /**
     * Follows the same rules as getAddress: null when there is no device or the platform call
     * throws.
     */
    public String getName() {
        synchronized (this) {
            android.bluetooth.BluetoothDevice bluetoothDevice = this.device;
            if (bluetoothDevice != null) {
                try {
                    return bluetoothDevice.getName();
                } catch (Exception e) {
                    AppUtils.logException("bt device error", e);
                }
            }
            return null;
        }
    }

    public void onDeviceInfoUpdate(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, int number, boolean flag) {
    }

    public final String getDeviceInfo() {
        synchronized (this) {
            return this.deviceInfo;
        }
    }

    public void onTextNotify(int mtu, String filename) {
    }

    public void onRawData(byte[] data) {
    }

    /**
     * nextPacket calls this with false right after it drops bytes whose type is 13 or above, on
     * the thread running appendData, with the buffer already shifted.
     */
    public void onBoolChanged(boolean reset) {
    }

    public void onIntChanged(int mtu) {
    }

    /**
     * Does nothing when the state is unchanged. The compare and set happen under the lock, while
     * the broadcasts are sent after it is released.
     */
    public final void setConnectionState(int state) {
        boolean changed = false;
        synchronized (this) {
            if (this.connectionState != state) {
                this.connectionState = state;
                changed = true;
            }
        }
        if (changed) {
            boolean disconnected;
            synchronized (this) {
                // State is read again under the lock, because another thread may have changed it
                // since the first block.
                disconnected = (this.connectionState == 0);
            }
            if (disconnected) {
                DeviceInputManager mgr = this.listener;
                int sw;
                synchronized (mgr) { sw = mgr.sightSwitchState; }
                // Passes the current sightSwitchState of the manager back to it with false when
                // the device drops.
                mgr.setSightSwitch(sw, false);
                synchronized (this) {
                    // An empty deviceInfo makes parseDeviceInfo skip the JSON and leave every
                    // parsed field at its default, so a disconnected device reports no stale
                    // revision, battery or cpi.
                    this.deviceInfo = "";
                    parseDeviceInfo();
                }
            }
            this.listener.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", this.deviceId, null);
            AppUtils.logLong("bt device: " + AngleConverterBase.deviceName(this.connectionState));
            // Sends 0L as the value here, whereas action 11 in handlePacket sends packed
            // coordinates.
            this.listener.broadcastAction("com.ixvivel.input.api.action.MOUSE_CHANGED", 0L, null);
        }
    }

    /**
     * Each parser gets its turn only if all earlier ones returned null, so a packet that several
     * parsers would accept is handled as the earliest kind only.
     */
    public static void handlePacket(BluetoothInputHandler handler, byte[] data) {
        boolean needUpdateInfo;
        EffectMode.KeyPacket keyPacket = EffectMode.parseKeyPacket(data.length, data);
        if (keyPacket != null) {
            AppUtils.logLong(TextBuilder.of("gpKey: ").append(EffectMode.keyName(keyPacket.keyCode)).append(", event: ").append(EffectMode.eventName(keyPacket.eventType)).append(", at: [").append(keyPacket.x).append(", ").append(keyPacket.y).append("]").append(handler.listener.isPendingUpdate() ? ", scaled" : "").toString());
            // Keeps touch ids from different devices apart as long as key codes stay below 156:
            // device 1 with key 3 gives id 159, while device 0 uses ids 0 to 155.
            int touchId = keyPacket.keyCode + (handler.deviceId * 156);
            float touchX = keyPacket.x;
            float touchY = keyPacket.y;
            // Event types 0, 1, 2 and 5 are passed on as 0, 2, 1 and -1; any other event type is
            // only logged.
            switch (keyPacket.eventType) {
                case 0:
                    handler.listener.onTouchEvent(touchX, touchY, touchId, 0);
                    return;
                case 1:
                    handler.listener.onTouchEvent(touchX, touchY, touchId, 2);
                    return;
                case 2:
                    handler.listener.onTouchEvent(touchX, touchY, touchId, 1);
                    return;
                case 5:
                    handler.listener.onTouchEvent(touchX, touchY, touchId, -1);
                    return;
                default:
                    return;
            }
        }
        EffectMode.DeviceInfoPacket infoPacket = EffectMode.parseInfoPacket(data.length, data);
        if (infoPacket != null) {
            AppUtils.logLong(TextBuilder.of("Device info: ").append(infoPacket.info).append("(").append(infoPacket.info.length()).append(")").toString());
            String newInfo = infoPacket.info;
            // Reparses and broadcasts only when the JSON text changed, but pushScreenState below
            // runs for every info packet, repeats included.
            synchronized (handler) {
                if (!handler.deviceInfo.equals(newInfo)) {
                    handler.deviceInfo = newInfo;
                    handler.parseDeviceInfo();
                    needUpdateInfo = true;
                } else {
                    needUpdateInfo = false;
                }
            }
            if (needUpdateInfo) {
                DeviceInputManager mgr = handler.listener;
                int devId = handler.deviceId;
                mgr.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", devId, null);
            }
            handler.listener.pushScreenState();
            return;
        }
        EffectMode.ActionPacket actionPacket = EffectMode.parseActionPacket(data.length, data);
        if (actionPacket != null) {
            AppUtils.logLong(TextBuilder.of("action: ").append(EffectMode.actionName(actionPacket.action)).append(", data: ").append(actionPacket.data).toString());
            DeviceInputManager mgr = handler.listener;
            int action = actionPacket.action;
            int actionData = actionPacket.data;
            int extra = actionPacket.extra;
            int type = actionPacket.type;
            int devId = handler.deviceId;
            ActionSender sender;
            switch (action) {
                case 4: {
                    WeaponDetector weaponDetector = mgr.deviceThread;
                    if (weaponDetector != null) {
                        int screenWidth, screenHeight;
                        // Reads screenWidth and screenHeight of the callback, each under that
                        // object's own lock, and fetches the callback reference again before the
                        // second read.
                        DeviceInputManager detectorCallback = weaponDetector.callback;
                        synchronized (detectorCallback) { screenWidth = detectorCallback.screenWidth; }
                        detectorCallback = weaponDetector.callback;
                        synchronized (detectorCallback) { screenHeight = detectorCallback.screenHeight; }
                        Rect targetRect;
                        synchronized (weaponDetector.stateLock) {
                            // Picks the target rect: screenWidth 0 uses side 1, screenWidth 1 uses
                            // side 0, and any other value uses side screenHeight (or 0 when that
                            // is negative) but only while the detector is enabled.
                            if (screenWidth != 0) {
                                if (screenWidth == 1) {
                                    targetRect = weaponDetector.getSideRect(0, true);
                                } else if (!weaponDetector.enabled) {
                                    targetRect = null;
                                } else {
                                    if (screenHeight >= 0) {
                                        targetRect = weaponDetector.getSideRect(screenHeight, true);
                                    } else {
                                        targetRect = weaponDetector.getSideRect(0, true);
                                    }
                                }
                            } else {
                                targetRect = weaponDetector.getSideRect(1, true);
                            }
                            // Falls back to side 0 only when nothing was chosen, side 1 has no
                            // rect and side 0 has one.
                            if (targetRect == null && weaponDetector.getSideRect(1, true) == null && weaponDetector.getSideRect(0, true) != null) {
                                targetRect = weaponDetector.getSideRect(0, true);
                            }
                        }
                        if (targetRect != null) {
                            // Each axis gets its own call to randomJitter, truncated to an int, so
                            // the tap lands near the rect center rather than exactly on it.
                            float x = targetRect.centerX() + ((int) WeaponDetector.randomJitter(weaponDetector.callback.getSensitivityScale(), weaponDetector.callback.isPendingUpdate()));
                            float y = targetRect.centerY() + ((int) WeaponDetector.randomJitter(weaponDetector.callback.getSensitivityScale(), weaponDetector.callback.isPendingUpdate()));
                            // In activate mode the tap goes out as touch events 0 then 1 with
                            // actionData as the pointer id; otherwise the same two-step sequence
                            // goes through sendPointerMove.
                            if (InputClient.getInstance().isActivateMode()) {
                                weaponDetector.callback.onTouchEvent(x, y, actionData, 0);
                                weaponDetector.callback.onTouchEvent(x, y, actionData, 1);
                                return;
                            }
                            weaponDetector.callback.sendPointerMove(devId, actionData, 0, x, y);
                            weaponDetector.callback.sendPointerMove(devId, actionData, 1, x, y);
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 11: {
                    mgr.mouseActive = actionData == 1;
                    PointF loc = mgr.lastTouchPoint;
                    // Packs the last touch point into one long, x in bits 16 and up and y in the
                    // low 16 bits: x 300 and y 200 give 300 * 65536 + 200 = 19661000.
                    mgr.broadcastAction("com.ixvivel.input.api.action.MOUSE_CHANGED", (((long) loc.x) << 16) & -65536 | (((long) loc.y) & 65535), null);
                    return;
                }
                case 25: {
                    // isAssistReady is read again after setSightSwitch, so the action forwarded
                    // below becomes 7 or 8 depending on the state after the switch, not the 25
                    // that arrived.
                    mgr.setSightSwitch(actionData, !mgr.isAssistReady());
                    if (mgr.ioThread == null) return;
                    boolean assistReady = mgr.isAssistReady();
                    sender = mgr.ioThread;
                    action = assistReady ? 7 : 8;
                    break;
                }
                case 40: {
                    // The sight-on broadcast goes out only when the sight status is 0 or
                    // sightOffSince is positive; the timestamps are then set so that sightOnSince
                    // holds the uptime of this event and sightOffSince is cleared.
                    if (mgr.getSightStatus() != 0 && mgr.sightOffSince <= 0) {
                        return;
                    }
                    Intent sightChanged = new Intent("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED");
                    sightChanged.putExtra("com.ixvivel.input.api.extra.SIGHT_STATUS", 1);
                    sightChanged.putExtra("com.ixvivel.input.api.extra.SIGHT_OUTLINE", mgr.getSightOutline().flattenToString());
                    mgr.context.sendBroadcast(sightChanged);
                    mgr.sightOnSince = SystemClock.uptimeMillis();
                    mgr.sightOffSince = 0;
                    return;
                }
                case 48: {
                    WeaponDetector weaponDetector = mgr.deviceThread;
                    if (weaponDetector != null) {
                        // An extra of 255 is stored as -1 in forcedSightId; every other value is
                        // stored unchanged.
                        if (extra == 255) extra = -1;
                        synchronized (weaponDetector.stateLock) {
                            weaponDetector.forcedSightId = extra;
                        }
                        return;
                    }
                    return;
                }
                // Actions 7 and 8 set the sight switch to true and false before being forwarded;
                // every other code not handled above is forwarded without local effect, and
                // nothing is sent when ioThread is null.
                case 7:
                    mgr.setSightSwitch(actionData, true);
                    sender = mgr.ioThread;
                    if (sender == null) return;
                    break;
                case 8:
                    mgr.setSightSwitch(actionData, false);
                    sender = mgr.ioThread;
                    if (sender == null) return;
                    break;
                default:
                    sender = mgr.ioThread;
                    if (sender == null) return;
                    break;
            }
            // The forwarded intent carries action, data, extra, type and device id as extras, with
            // SENDER fixed at 2, and is sent through the context of ioThread.
            Intent handleAction = new Intent("com.ixvivel.input.api.action.HANDLE_ACTION");
            handleAction.putExtra("com.ixvivel.input.api.extra.ACTION_NAME", action);
            handleAction.putExtra("com.ixvivel.input.api.extra.ACTION_DATA", actionData);
            handleAction.putExtra("com.ixvivel.input.api.extra.ACTION_EXTRA", extra);
            handleAction.putExtra("com.ixvivel.input.api.extra.ACTION_TYPE", type);
            handleAction.putExtra("com.ixvivel.input.api.extra.DEV_ID", devId);
            handleAction.putExtra("com.ixvivel.input.api.extra.SENDER", 2);
            // SDK_INT above 23 means API level 24 and later; older levels send the intent without
            // this flag.
            if (Build.VERSION.SDK_INT > 23) {
                handleAction.addFlags(268435456);
            }
            sender.context.sendBroadcast(handleAction);
            return;
        }
        EffectMode.NotifyPacket notifyPacket = EffectMode.parseNotifyPacket(data.length, data);
        if (notifyPacket != null) {
            AppUtils.logLong(TextBuilder.of("notify, data.length: ").append(notifyPacket.payload.length).append(", type: ").append(notifyPacket.type).toString());
            switch (notifyPacket.type) {
                case 0:
                    byte[] cpiData = notifyPacket.payload;
                    // Reads a little-endian 16-bit value: payload bytes 0xDC, 0x05 give 0x05DC =
                    // 1500.
                    int cpiVal = ((cpiData[0] & 255) | ((cpiData[1] << 8) & 65280));
                    if (handler.cpi != cpiVal) {
                        handler.cpi = cpiVal;
                        handler.listener.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", handler.deviceId, null);
                        return;
                    }
                    return;
                case 1:
                    byte[] pollData = notifyPacket.payload;
                    // Decoded the same way as cpi: bytes 0xF4, 0x01 give 500.
                    int pollVal = ((pollData[0] & 255) | ((pollData[1] << 8) & 65280));
                    if (handler.pollingRate != pollVal) {
                        handler.pollingRate = pollVal;
                        handler.listener.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", handler.deviceId, null);
                        return;
                    }
                    return;
                case 2:
                    byte light = notifyPacket.payload[0];
                    if (handler.lightLevel != light) {
                        handler.lightLevel = light;
                        handler.listener.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", handler.deviceId, null);
                        return;
                    }
                    return;
                case 3:
                    byte[] stateData = notifyPacket.payload;
                    boolean changed = false;
                    // Compares byte by byte when the lengths match, and a different length counts
                    // as a change straight away.
                    if (handler.stateBytes.length == stateData.length) {
                        byte[] oldState = handler.stateBytes;
                        int idx = 0;
                        while (true) {
                            if (idx >= oldState.length) {
                                changed = false;
                                break;
                            }
                            if (oldState[idx] != stateData[idx]) {
                                changed = true;
                                break;
                            }
                            idx++;
                        }
                    } else {
                        changed = true;
                    }
                    if (changed) {
                        handler.stateBytes = stateData;
                        handler.listener.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", handler.deviceId, null);
                        return;
                    }
                    return;
            }
            // Notify types other than 0 to 3 are logged and otherwise ignored.
            return;
        }
        EffectMode.TextPacket textPacket = EffectMode.parseTextPacket(data.length, data);
        if (textPacket != null) {
            // Text packets are forwarded to the PC connection and change no state here.
            PcConnection.getInstance().sendFrame(textPacket.text);
            return;
        }
        EffectMode.StatePacket statePacket = EffectMode.parseStatePacket(data.length, data);
        if (statePacket == null) {
            return;
        }
        // Codes 25, 26 and 27 set mouseMode, mouseStrength and mouseTimer, broadcasting only when
        // the value differs; any other code is dropped.
        switch (statePacket.code) {
            case 25:
                int modeVal = statePacket.value;
                if (handler.mouseMode != modeVal) {
                    handler.mouseMode = modeVal;
                    handler.listener.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", handler.deviceId, null);
                    return;
                }
                return;
            case 26:
                int strengthVal = statePacket.value;
                if (handler.mouseStrength != strengthVal) {
                    handler.mouseStrength = strengthVal;
                    handler.listener.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", handler.deviceId, null);
                    return;
                }
                return;
            case 27:
                int timerVal = statePacket.value;
                if (handler.mouseTimer != timerVal) {
                    handler.mouseTimer = timerVal;
                    handler.listener.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", handler.deviceId, null);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Every field is reset to its default first, so keys that are absent or an empty deviceInfo
     * leave the defaults. If parsing fails partway, fields read before the failure keep their
     * parsed values and the rest stay at their defaults. setConnectionState and handlePacket both
     * call it while holding the lock.
     */
    public final void parseDeviceInfo() {
        this.unboundMode = false;
        this.address = null;
        this.hidMouseMode = 1;
        this.batteryLevel = -1;
        this.revisionCode = 0;
        this.hardwareVersion = 0;
        this.revision = "";
        this.fanSpeed = -1;
        this.configNumber = -1;
        this.cpi = 1500;
        this.pollingRate = 500;
        this.lightLevel = 64;
        this.cpiLevels = new int[0];
        this.mouseMode = 1;
        this.mouseStrength = 1;
        this.mouseTimer = 0;
        if (!this.deviceInfo.isEmpty()) {
            try {
                JSONObject json = new JSONObject(this.deviceInfo);
                // When both the long key and its short alias are present, the long key wins and
                // the alias is ignored; config_num and cn follow the same rule.
                if (json.has("revision")) {
                    this.revision = json.optString("revision");
                } else if (json.has("r")) {
                    this.revision = json.optString("r");
                }
                if (json.has("revision_code")) {
                    this.revisionCode = json.optInt("revision_code", 0);
                } else if (json.has("rc")) {
                    this.revisionCode = json.optInt("rc", 0);
                }
                // These three are read even when the key is absent, with fallbacks equal to the
                // reset values, so a missing key changes nothing.
                this.hardwareVersion = json.optInt("hw", 0);
                this.batteryLevel = json.optInt("battery", -1);
                this.hidMouseMode = json.optInt("hid_mouse", 1);
                if (json.has("addr")) {
                    // Stored upper-cased, so lowercase and uppercase hex forms of the same address
                    // compare equal.
                    this.address = json.optString("addr").toUpperCase();
                }
                if (json.has("unbound_mode")) {
                    // Only the exact value 1 turns unboundMode on; any other number, or a missing
                    // value, leaves it off.
                    this.unboundMode = json.optInt("unbound_mode", 0) == 1;
                }
                if (json.has("fan")) {
                    this.fanSpeed = json.optInt("fan", -1);
                }
                if (json.has("config_num")) {
                    this.configNumber = json.optInt("config_num", -1);
                } else if (json.has("cn")) {
                    this.configNumber = json.optInt("cn", -1);
                }
                if (json.has("cpi")) {
                    this.cpi = json.optInt("cpi", 1500);
                }
                if (json.has("polling")) {
                    this.pollingRate = json.optInt("polling", 500);
                }
                if (json.has("light")) {
                    this.lightLevel = json.optInt("light", 64);
                }
                if (json.has("cpi_l")) {
                    // getJSONArray throws when cpi_l is not an array, which ends the parse here
                    // and leaves the m_mode, m_stre and m_timer fields at their defaults.
                    JSONArray cpiArray = json.getJSONArray("cpi_l");
                    this.cpiLevels = new int[cpiArray.length()];
                    for (int i = 0; i < cpiArray.length(); i++) {
                        // Entries that are not numbers become 0 instead of failing the parse.
                        this.cpiLevels[i] = cpiArray.optInt(i, 0);
                    }
                }
                if (json.has("m_mode")) {
                    this.mouseMode = json.optInt("m_mode", 1);
                }
                if (json.has("m_stre")) {
                    this.mouseStrength = json.optInt("m_stre", 1);
                }
                if (json.has("m_timer")) {
                    this.mouseTimer = json.optInt("m_timer", 0);
                }
            } catch (Exception e) {
                // Malformed JSON is only printed, so callers cannot tell a failed parse from a
                // device that sent fewer keys.
                e.printStackTrace();
            }
        }
    }

}
