/*
 * Turns a typed key string into a list of MacroPoint taps placed on per-game skill anchors.
 * buildMacroList loads the current device's saved key-mapping configs from DbManager and maps each
 * key character to a slot from 0 to 5 according to the game package. It then finds that slot's
 * saved position by the mode string from anchorKey, and falls back to the centre of the
 * proportional rectangle from anchorRect. keyLabel, anchorLabel and getColumnCount give text and
 * counts for the same six slots. isSupportedPackage accepts exactly the nine packages that every
 * switch here recognises.
 */
package app.minenex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MacroHelper {
    /**
     * Returns an empty list when no config exists for this device and package, or when any
     * character maps to no slot; one unknown key clears the whole result. Example for a Wild Rift
     * package: "Q{200,100}E" yields two points. Point "1" sits at Q's anchor and is 200 by 100.
     * Point "2" sits at E's anchor with the default 150 by 75. A config that exists with an empty
     * key string also gives an empty list, because the loop never runs.
     */
    public static ArrayList buildMacroList(String packageName, String keyInfo) {
        Device.DeviceState currentDevice = Device.getInstance().findDevice(DeviceManager.getInstance().deviceIndex);
        DbManager instance = DbManager.getInstance();
        // The config is keyed by the selected device's name and MAC address together with the
        // package; a negative id means nothing is saved.
        int configId = instance.getConfigId(currentDevice.name, currentDevice.macAddress, packageName);
        List listLoadKeyInfosByConfig = configId >= 0 ? instance.loadKeyInfosByConfig(configId) : null;
        ArrayList arrayList = new ArrayList();
        if (listLoadKeyInfosByConfig == null) {
            return arrayList;
        }
        // Upper-casing and removing spaces makes "q w" and "QW" build the same list.
        String strReplace = keyInfo.toUpperCase().replace(" ", "");
        for (int i3 = 0; i3 < strReplace.length(); i3++) {
            // i5 is the index just past the key, where an optional "{" parameter block would
            // start.
            int i5 = i3 + 1;
            String keyChar = strReplace.substring(i3, i5);
            int slot;
            // The first family maps digits 1 to 4 to slots 0 to 3; the second maps Q, W, E and R.
            // Both map A to 4 and F to 5. Any other package gives -1 for every character.
            switch (packageName) {
                case "com.tencent.tmgp.sgame":
                case "com.garena.game.kgid":
                case "com.garena.game.kgth":
                case "com.garena.game.kgtw":
                case "com.garena.game.kgvn":
                case "com.garena.game.kgsam":
                    switch (keyChar) {
                        case "1":
                            slot = 0;
                            break;
                        case "2":
                            slot = 1;
                            break;
                        case "3":
                            slot = 2;
                            break;
                        case "4":
                            slot = 3;
                            break;
                        case "A":
                            slot = 4;
                            break;
                        case "F":
                            slot = 5;
                            break;
                        default:
                            slot = -1;
                            break;
                    }
                    break;
                case "com.riotgames.league.wildrifttw":
                case "com.tencent.lolm":
                case "com.riotgames.league.wildrift":
                    switch (keyChar) {
                        case "Q":
                            slot = 0;
                            break;
                        case "W":
                            slot = 1;
                            break;
                        case "E":
                            slot = 2;
                            break;
                        case "R":
                            slot = 3;
                            break;
                        case "A":
                            slot = 4;
                            break;
                        case "F":
                            slot = 5;
                            break;
                        default:
                            slot = -1;
                            break;
                    }
                    break;
                default:
                    slot = -1;
                    break;
            }
            // A stray character such as a comma outside braces or an unsupported letter also lands
            // here, so malformed input never yields a partial list.
            if (slot < 0) {
                arrayList.clear();
                return arrayList;
            }
            // Takes the origin of the first MouseConfig whose mode matches this slot's key; later
            // duplicates are ignored.
            String strValue = anchorKey(slot);
            Point pointAnchorRect = null;
            Iterator it = listLoadKeyInfosByConfig.iterator();
            while (it.hasNext()) {
                MouseConfig mouseConfig = (MouseConfig) it.next();
                if (mouseConfig.mode.equals(strValue)) {
                    pointAnchorRect = mouseConfig.origin;
                    break;
                }
            }
            // anchorRect is called with a null point here, so it skips clamping and returns the
            // unshifted default rectangle. Slot is 0 to 5 for a known package at this point, so
            // the rectangle is never null.
            if (pointAnchorRect == null) {
                Rect rectAnchorRect2 = anchorRect(packageName, slot, pointAnchorRect);
                pointAnchorRect = new Point(rectAnchorRect2.centerX(), rectAnchorRect2.centerY());
            }
            MacroPoint macroPointMl = new MacroPoint();
            // Labels count from 1 in list order, so each label equals the point's 1-based
            // position.
            macroPointMl.label = String.valueOf(arrayList.size() + 1);
            macroPointMl.type = 0;
            macroPointMl.pressTime = 0;
            macroPointMl.width = 150;
            macroPointMl.height = 75;
            macroPointMl.position = pointAnchorRect;
            if (i5 < strReplace.length()) {
                // An optional "{...}" block right after a key holds comma-separated parameters
                int paramStart = i3 + 2;
                String params = null;
                // Only a "{" directly after the key opens parameters. On a match, i3 jumps to the
                // closing brace so the outer loop resumes after it.
                if (strReplace.substring(i5, paramStart).equals("{")) {
                    for (int i6 = paramStart; i6 < strReplace.length(); i6++) {
                        if (strReplace.charAt(i6) == '}') {
                            params = strReplace.substring(paramStart, i6);
                            i3 = i6;
                            break;
                        }
                    }
                    // With no closing brace, the rest of the string is consumed and the loop ends.
                    // The key is still added with default values: "Q{200" gives one 150 by 75
                    // point.
                    if (params == null) {
                        i3 = strReplace.length() - 1;
                    }
                }
                if (!TextUtils.isEmpty(params)) {
                    // A non-numeric field stops parsing silently, and fields set before it keep
                    // their values: "200,X" still sets width 200. Negative numbers are skipped,
                    // which keeps the defaults.
                    try {
                        String[] strArrSplit = params.split(",");
                        int width = Integer.parseInt(strArrSplit[0]);
                        if (width >= 0) {
                            macroPointMl.width = width;
                        }
                        if (strArrSplit.length > 1) {
                            int height = Integer.parseInt(strArrSplit[1]);
                            if (height >= 0) {
                                macroPointMl.height = height;
                            }
                        }
                        // The third field picks the tap type. Type 0 sets pressTime to 1 and reads
                        // offsetX and delay. Type 1 reads holdTime and offsetY. Fields four and
                        // five are read only when at least five fields are given.
                        // "Q{150,75,1,500,20}" gives type 1 with holdTime 500 and offsetY 20. Any
                        // other type value leaves type 0 and pressTime 0.
                        if (strArrSplit.length > 2) {
                            int type = Integer.parseInt(strArrSplit[2]);
                            if (type == 0) {
                                macroPointMl.type = type;
                                macroPointMl.pressTime = 1;
                                if (strArrSplit.length > 4) {
                                    int offsetX = Integer.parseInt(strArrSplit[3]);
                                    if (offsetX >= 0) {
                                        macroPointMl.offsetX = offsetX;
                                    }
                                    int delay = Integer.parseInt(strArrSplit[4]);
                                    if (delay >= 0) {
                                        macroPointMl.delay = delay;
                                    }
                                }
                            } else if (type == 1) {
                                macroPointMl.type = type;
                                if (strArrSplit.length > 4) {
                                    int holdTime = Integer.parseInt(strArrSplit[3]);
                                    if (holdTime >= 0) {
                                        macroPointMl.holdTime = holdTime;
                                    }
                                    int offsetY = Integer.parseInt(strArrSplit[4]);
                                    if (offsetY >= 0) {
                                        macroPointMl.offsetY = offsetY;
                                    }
                                }
                            }
                        }
                    } catch (Exception unused) {
                    }
                }
            }
            arrayList.add(macroPointMl);
        }
        return arrayList;
    }

    /**
     * Builds the mode string that buildMacroList matches against MouseConfig.mode, from the prefix
     * "VA" and the slot number.
     */
    public static String anchorKey(int i) {
        return androidx.appcompat.widget.AppHelpers.concat("VA", i);
    }

    /**
     * Slots below 4 use the skill string, slot 4 uses the attack string and higher slots use the
     * flash string; the key from keyLabel is appended. For example, Wild Rift slot 5 becomes the
     * flash text followed by "F". Unsupported packages return null.
     */
    public static String anchorLabel(Context context, int i, String str) {
        Resources resources = context.getResources();
        switch (str) {
            case "com.tencent.tmgp.sgame":
            case "com.riotgames.league.wildrifttw":
            case "com.tencent.lolm":
            case "com.garena.game.kgid":
            case "com.garena.game.kgth":
            case "com.garena.game.kgtw":
            case "com.garena.game.kgvn":
            case "com.garena.game.kgsam":
            case "com.riotgames.league.wildrift": {
                StringBuilder sb;
                int i2;
                if (i < 4) {
                    sb = new StringBuilder();
                    i2 = R.string.macro_anchor_skill;
                } else if (i == 4) {
                    sb = new StringBuilder();
                    i2 = R.string.macro_anchor_attack;
                } else {
                    sb = new StringBuilder();
                    i2 = R.string.macro_anchor_flash;
                }
                sb.append(resources.getString(i2));
                sb.append(keyLabel(i, str));
                return sb.toString();
            }
            default:
                return null;
        }
    }

    /**
     * Horizontal space is maxSize less the left and right insets, and vertical space is minSize
     * less the top and bottom insets. Each slot is a square of half-side 0.065 times minSize,
     * centred at x = maxSize minus a times minSize and y = b times minSize. Both families use the
     * same fractions. Example with maxSize 2000, minSize 1000 and slot 0: the centre is (1386.1,
     * 877.8), giving the Rect (1321, 812, 1451, 942). An unknown package or a slot outside 0 to 5
     * returns null.
     */
    public static Rect anchorRect(String str, int i, Point point) {
        InputClient inputClient = InputClient.getInstance();
        Rect rectInverseInsets = Device.getInverseInsets();
        int maxSize = inputClient.getMaxSize() - (rectInverseInsets.left + rectInverseInsets.right);
        int minSize = inputClient.getMinSize() - (rectInverseInsets.top + rectInverseInsets.bottom);
        Rect rect = null;
        switch (str) {
            case "com.tencent.tmgp.sgame":
            case "com.garena.game.kgid":
            case "com.garena.game.kgth":
            case "com.garena.game.kgtw":
            case "com.garena.game.kgvn":
            case "com.garena.game.kgsam":
                if (i == 0) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.6139f)) - (minSize * 0.065f)), (int) ((minSize * 0.8778f) - (minSize * 0.065f)), (int) ((maxSize - (0.6139f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.8778f) + (minSize * 0.065f)));
                } else if (i == 1) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.51f)) - (minSize * 0.065f)), (int) ((minSize * 0.6926f) - (minSize * 0.065f)), (int) ((maxSize - (0.51f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.6926f) + (minSize * 0.065f)));
                } else if (i == 2) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.3213f)) - (minSize * 0.065f)), (int) ((minSize * 0.5833f) - (minSize * 0.065f)), (int) ((maxSize - (0.3213f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.5833f) + (minSize * 0.065f)));
                } else if (i == 3) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.12f)) - (minSize * 0.065f)), (int) ((minSize * 0.48f) - (minSize * 0.065f)), (int) ((maxSize - (0.12f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.48f) + (minSize * 0.065f)));
                } else if (i == 4) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.3176f)) - (minSize * 0.065f)), (int) ((minSize * 0.8546f) - (minSize * 0.065f)), (int) ((maxSize - (0.3176f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.8546f) + (minSize * 0.065f)));
                } else if (i == 5) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.769f)) - (minSize * 0.065f)), (int) ((minSize * 0.896f) - (minSize * 0.065f)), (int) ((maxSize - (0.769f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.896f) + (minSize * 0.065f)));
                }
                break;
            case "com.riotgames.league.wildrifttw":
            case "com.tencent.lolm":
            case "com.riotgames.league.wildrift":
                if (i == 0) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.6139f)) - (minSize * 0.065f)), (int) ((minSize * 0.8778f) - (minSize * 0.065f)), (int) ((maxSize - (0.6139f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.8778f) + (minSize * 0.065f)));
                } else if (i == 1) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.51f)) - (minSize * 0.065f)), (int) ((minSize * 0.6926f) - (minSize * 0.065f)), (int) ((maxSize - (0.51f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.6926f) + (minSize * 0.065f)));
                } else if (i == 2) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.3213f)) - (minSize * 0.065f)), (int) ((minSize * 0.5833f) - (minSize * 0.065f)), (int) ((maxSize - (0.3213f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.5833f) + (minSize * 0.065f)));
                } else if (i == 3) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.12f)) - (minSize * 0.065f)), (int) ((minSize * 0.48f) - (minSize * 0.065f)), (int) ((maxSize - (0.12f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.48f) + (minSize * 0.065f)));
                } else if (i == 4) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.3176f)) - (minSize * 0.065f)), (int) ((minSize * 0.8546f) - (minSize * 0.065f)), (int) ((maxSize - (0.3176f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.8546f) + (minSize * 0.065f)));
                } else if (i == 5) {
                    rect = new Rect((int) ((maxSize - (minSize * 0.769f)) - (minSize * 0.065f)), (int) ((minSize * 0.896f) - (minSize * 0.065f)), (int) ((maxSize - (0.769f * minSize)) + (minSize * 0.065f)), (int) ((minSize * 0.896f) + (minSize * 0.065f)));
                }
                break;
            default:
                break;
        }
        // When a point is given, it is clamped into the rotated screen (an x of -10 becomes 0).
        // The rectangle is then moved so its integer centre lands on that point, keeping its size.
        if (rect != null && point != null) {
            int i2 = point.x;
            int i3 = point.y;
            InputClient inputClient2 = InputClient.getInstance();
            Point point2 = new Point(i2, i3);
            int i4 = point2.x;
            if (i4 < 0) {
                point2.x = 0;
            } else if (i4 >= inputClient2.getRotatedWidth()) {
                point2.x = inputClient2.getRotatedWidth() - 1;
            }
            int i5 = point2.y;
            if (i5 < 0) {
                point2.y = 0;
            } else if (i5 >= inputClient2.getRotatedHeight()) {
                point2.y = inputClient2.getRotatedHeight() - 1;
            }
            rect.offset(point2.x - rect.centerX(), point2.y - rect.centerY());
        }
        return rect;
    }

    /**
     * Gives the reverse of buildMacroList's character-to-slot mapping. In the first family any
     * slot below 4 prints as slot plus one and any slot above 4 prints "F". The second family
     * returns null outside 0 to 5, as do unknown packages.
     */
    public static String keyLabel(int i, String str) {
        switch (str) {
            case "com.tencent.tmgp.sgame":
            case "com.garena.game.kgid":
            case "com.garena.game.kgth":
            case "com.garena.game.kgtw":
            case "com.garena.game.kgvn":
            case "com.garena.game.kgsam":
                return i < 4 ? String.valueOf(i + 1) : i == 4 ? "A" : "F";
            case "com.riotgames.league.wildrifttw":
            case "com.tencent.lolm":
            case "com.riotgames.league.wildrift":
                switch (i) {
                    case 0:
                        return "Q";
                    case 1:
                        return "W";
                    case 2:
                        return "E";
                    case 3:
                        return "R";
                    case 4:
                        return "A";
                    case 5:
                        return "F";
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Supported packages always have six anchor slots; any other package has none.
     */
    public static int getColumnCount(String str) {
        switch (str) {
            case "com.tencent.tmgp.sgame":
            case "com.riotgames.league.wildrifttw":
            case "com.tencent.lolm":
            case "com.garena.game.kgid":
            case "com.garena.game.kgth":
            case "com.garena.game.kgtw":
            case "com.garena.game.kgvn":
            case "com.garena.game.kgsam":
            case "com.riotgames.league.wildrift":
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Calling equals on the literals makes a null package return false instead of throwing.
     */
    public static boolean isSupportedPackage(String str) {
        return "com.tencent.tmgp.sgame".equals(str)
                || "com.garena.game.kgsam".equals(str)
                || "com.garena.game.kgvn".equals(str)
                || "com.garena.game.kgid".equals(str)
                || "com.garena.game.kgtw".equals(str)
                || "com.garena.game.kgth".equals(str)
                || "com.riotgames.league.wildrift".equals(str)
                || "com.riotgames.league.wildrifttw".equals(str)
                || "com.tencent.lolm".equals(str);
    }
}
