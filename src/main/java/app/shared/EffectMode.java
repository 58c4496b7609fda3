package app.shared;

import android.graphics.Point;

/**
 * What a key mapping hands the input server besides the key bytes: the actions a key list
 * carries (KeyAction) and the effects of a key map (Effect). InputClient packs them into its
 * commands.
 */
public final class EffectMode {
    private EffectMode() { }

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
