package app.shared;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-game flags: for each game package the app knows, its type (the config index GameConfig
 * keeps, low byte) and the features its type has (the bits above). The table of games is not in
 * this tree, so it starts empty: every game is type 0 without features until entries are
 * put into flags.
 */
public final class FeatureFlags {
    public static final int TYPE_MASK = 0xff;
    /** The type's detector checks (isEnabled). */
    public static final int ENABLED = 0x100;
    /** Keys of the type are macros (isMacroMode). */
    public static final int MACRO_MODE = 0x200;
    /** The sight-switcher factor defaults to 25 (isFeatureEnabled). */
    public static final int FEATURE = 0x400;
    /** The game's overlay offers the edge panel (hasEdgePanel). */
    public static final int EDGE_PANEL = 0x800;

    /** Game package name to its flags. */
    public static final HashMap<String, Integer> flags = new HashMap<>();

    private FeatureFlags() { }

    public static int getGameFlags(String packageName) {
        Integer gameFlags = packageName != null ? flags.get(packageName) : null;
        return gameFlags != null ? gameFlags : 0;
    }

    /** The game's type: GameConfig's config index. */
    public static int getDeviceType(String packageName) {
        return getGameFlags(packageName) & TYPE_MASK;
    }

    public static boolean hasEdgePanel(int gameFlags) {
        return (gameFlags & EDGE_PANEL) != 0;
    }

    public static boolean isEnabled(int type) {
        return (typeFlags(type) & ENABLED) != 0;
    }

    public static boolean isMacroMode(int type) {
        return (typeFlags(type) & MACRO_MODE) != 0;
    }

    public static boolean isFeatureEnabled(int type) {
        return (typeFlags(type) & FEATURE) != 0;
    }

    /** The features of the games of this type. */
    private static int typeFlags(int type) {
        int features = 0;
        for (Map.Entry<String, Integer> entry : flags.entrySet()) {
            if ((entry.getValue() & TYPE_MASK) == type) {
                features |= entry.getValue() & ~TYPE_MASK;
            }
        }
        return features;
    }
}
