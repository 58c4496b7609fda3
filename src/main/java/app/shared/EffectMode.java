package app.shared;

import android.graphics.Point;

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
}
