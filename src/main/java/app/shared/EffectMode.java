package app.shared;

import android.graphics.Point;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * What a key mapping hands the input server besides the key bytes: the actions a key list
 * carries (KeyAction) and the effects of a key map (Effect), which InputClient packs into its
 * commands; and the light-effect command written to a device.
 */
public final class EffectMode {
    /** The device command that sets the light effect: frames are [command, length, payload]. */
    public static final int COMMAND_LIGHT_EFFECT = 5;

    private EffectMode() { }

    /** The device command frame that switches the device's light to effect (0: off). */
    public static byte[] getBytes(int effect) {
        return new byte[]{COMMAND_LIGHT_EFFECT, 3, (byte) effect};
    }

    /** One entry of a key list: a key code and where it acts. */
    public static final class KeyAction {
        public Point point;
        public int keyCode;
    }

    /** One step of a key map: where (position, kind, size), how (mode, subMode, subType, keyMode) and how much. */
    public static final class Effect {
        public Point position;
        public int kind;
        public int size;
        public int mode;
        public int subMode;
        public int subType;
        public int value;
        public int amount;
        public int delay;
        public int span;
        public int keyCode;
        public int keyMode;
        public int keyDelay;
    }
    /*
     * The frames a device sends, as BluetoothInputHandler splits them: the low nibble of the first
     * byte is the type, the second byte the whole frame's length (the action frame, type 4, is
     * always 5 bytes). Numbers of two bytes are little-endian.
     */
    public static final int TYPE_KEEP_ALIVE = 0;
    /** [1, 8, key, event, x lo, x hi, y lo, y hi]: a key of the device at a screen point. */
    public static final int TYPE_KEY = 1;
    /** [2, length, JSON text]: the device's info. */
    public static final int TYPE_INFO = 2;
    /** [3, length, notify type, payload...]: cpi (0), polling rate (1), light (2), state bytes (3). */
    public static final int TYPE_NOTIFY = 3;
    /** [4, action, data, extra, action type]. */
    public static final int TYPE_ACTION = 4;
    /** [6, length, text]: text the device types on the PC link. */
    public static final int TYPE_TEXT = 6;
    /** [8, 4, code, value]: a mouse state (25 mode, 26 strength, 27 timer). */
    public static final int TYPE_STATE = 8;

    public static final class KeyPacket {
        public int keyCode, eventType, x, y;
    }

    public static final class DeviceInfoPacket {
        public String info;
    }

    public static final class ActionPacket {
        public int action, data, extra, type;
    }

    public static final class NotifyPacket {
        public int type;
        public byte[] payload;
    }

    public static final class TextPacket {
        public String text;
    }

    public static final class StatePacket {
        public int code, value;
    }

    private static boolean isType(int type, int length, byte[] data, int minLength) {
        return length >= minLength && data.length >= length && (data[0] & 0xf) == type;
    }

    public static KeyPacket parseKeyPacket(int length, byte[] data) {
        if (!isType(TYPE_KEY, length, data, 8)) {
            return null;
        }
        KeyPacket packet = new KeyPacket();
        packet.keyCode = data[2] & 0xff;
        packet.eventType = data[3] & 0xff;
        packet.x = (data[4] & 0xff) | (data[5] & 0xff) << 8;
        packet.y = (data[6] & 0xff) | (data[7] & 0xff) << 8;
        return packet;
    }

    public static DeviceInfoPacket parseInfoPacket(int length, byte[] data) {
        if (!isType(TYPE_INFO, length, data, 2)) {
            return null;
        }
        DeviceInfoPacket packet = new DeviceInfoPacket();
        packet.info = new String(data, 2, length - 2, StandardCharsets.UTF_8);
        return packet;
    }

    public static ActionPacket parseActionPacket(int length, byte[] data) {
        if (!isType(TYPE_ACTION, length, data, 5)) {
            return null;
        }
        ActionPacket packet = new ActionPacket();
        packet.action = data[1] & 0xff;
        packet.data = data[2] & 0xff;
        packet.extra = data[3] & 0xff;
        packet.type = data[4] & 0xff;
        return packet;
    }

    public static NotifyPacket parseNotifyPacket(int length, byte[] data) {
        if (!isType(TYPE_NOTIFY, length, data, 3)) {
            return null;
        }
        NotifyPacket packet = new NotifyPacket();
        packet.type = data[2] & 0xff;
        packet.payload = Arrays.copyOfRange(data, 3, length);
        return packet;
    }

    public static TextPacket parseTextPacket(int length, byte[] data) {
        if (!isType(TYPE_TEXT, length, data, 2)) {
            return null;
        }
        TextPacket packet = new TextPacket();
        packet.text = new String(data, 2, length - 2, StandardCharsets.UTF_8);
        return packet;
    }

    public static StatePacket parseStatePacket(int length, byte[] data) {
        if (!isType(TYPE_STATE, length, data, 4)) {
            return null;
        }
        StatePacket packet = new StatePacket();
        packet.code = data[2] & 0xff;
        packet.value = data[3] & 0xff;
        return packet;
    }

    /** The frame that keeps an idle link open; the relay does not pass it on. */
    public static byte[] buildPacket() {
        return new byte[]{TYPE_KEEP_ALIVE, 2};
    }

    public static byte[] keepAlivePacket() {
        return buildPacket();
    }

    public static String keyName(int keyCode) {
        return "key " + keyCode;
    }

    /** 0 down, 1 move, 2 up, 5 cancel. */
    public static String eventName(int eventType) {
        switch (eventType) {
            case 0: return "down";
            case 1: return "move";
            case 2: return "up";
            case 5: return "cancel";
            default: return "event " + eventType;
        }
    }

    public static String actionName(int action) {
        return "action " + action;
    }
}
