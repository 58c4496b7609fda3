package com.ixvivel.game.floatview;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import com.ixvivel.game.device.AdbPoller;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.KeyUtils;
import app.minenex.KeyMappingItem;
import app.minenex.MacroPoint;
import app.minenex.DbManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the game selection state (current profile name, label, favorites, auto-repeat toggle) and
 * the static parsers that turn key-mapping JSON into MouseConfig objects.
 */
public final class GameConfig {
    public static GameConfig instance;

    public int index = 0;
    public String currentName = "";
    public String label = "";
    public String[] favoriteKeys;
    public boolean autoRepeat = false;

    /**
     * Fills cfg from the fields of one JSON object. The reader must already be inside the object,
     * because the loop starts with nextName and never calls beginObject or endObject; the caller
     * closes the object. Unknown fields are skipped and a repeated field overwrites the earlier
     * value.
     */
    public static void parseNavigate(final MouseConfig cfg, final JsonStream.JsonReader reader) {
        String name;
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
                // These metadata fields are read and discarded. They still have to be consumed so
                // that the reader moves on to the next name.
                case JSON_RESOLUTION:
                case JSON_AUTHOR:
                case JSON_PACKAGE:
                case JSON_DATE:
                case JSON_NAME:
                case JSON_DESCRIPTION:
                    readNullableString(reader);
                    break;
                case JSON_FORMAT:
                    // The format number is consumed and ignored. It has no effect on how the
                    // remaining fields are parsed.
                    reader.nextInt();
                    break;
                case JSON_KEY:
                    cfg.mode = readNullableString(reader);
                    break;
                case JSON_DESC:
                    cfg.label = readNullableString(reader);
                    break;
                case JSON_POSITION:
                    // A missing x or y stays 0, the Point default. Unknown members are skipped so
                    // that extra keys inside the object do not stop the parse.
                    Point pos = new Point();
                    reader.beginObject();
                    while(reader.hasNext()) {
                        name = reader.nextName();
                        switch (name) {
                            case "x":
                                pos.x = reader.nextInt();
                                break;
                            case "y":
                                pos.y = reader.nextInt();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    cfg.origin = pos;
                    break;
                case JSON_DELAY:
                    cfg.pace = reader.nextInt();
                    break;
                case JSON_RADIUS:
                    cfg.gain = reader.nextInt();
                    break;
                case JSON_NAVIGATE_MODE:
                    cfg.active = reader.nextInt();
                    break;
                case JSON_SWITCH:
                    cfg.profileName = readNullableString(reader);
                    break;
                case JSON_SWITCH_PERCENT:
                    cfg.width = reader.nextInt();
                    break;
                case JSON_NAVIGATE_MOUSE_LASTING:
                    cfg.smoothing = reader.nextInt();
                    break;
                case JSON_NAVIGATE_STOP:
                    cfg.caption = readNullableString(reader);
                    break;
                case JSON_KEEP_PRESSING_MODE:
                    cfg.minTicks = reader.nextInt();
                    break;
                case JSON_BACK:
                    cfg.wait = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
            }
        }
    }

    /**
     * Same contract as parseNavigate: the reader must already be inside the object and the caller
     * closes it. Each "shadow" entry becomes a KeyMappingItem added to cfg in array order.
     */
    public static void parseSwipe(final MouseConfig cfg, final JsonStream.JsonReader reader) {
        String name;
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
                case JSON_DURATION:
                    cfg.duration = reader.nextInt();
                    break;
                case JSON_RESOLUTION:
                case JSON_AUTHOR:
                case JSON_PACKAGE:
                case JSON_DATE:
                case JSON_NAME:
                case JSON_DESCRIPTION:
                    readNullableString(reader);
                    break;
                case JSON_FORMAT:
                    reader.nextInt();
                    break;
                case JSON_DIRECTION:
                    cfg.direction = readResizeHandle(reader);
                    break;
                case JSON_SHADOW:
                    // Each array element must be an object. The inner loop reads its fields until
                    // it is exhausted, and endObject closes it before the item is stored.
                    reader.beginArray();
                    while(reader.hasNext()) {
                        KeyMappingItem item = new KeyMappingItem();
                        reader.beginObject();

                        while(reader.hasNext()) {
                            name = reader.nextName();

                            switch (name) {
                                case "position":
                                    // The item position is built the same way as the top-level
                                    // one: missing coordinates default to 0.
                                    Point pos4 = new Point();
                                    reader.beginObject();
                                    while(reader.hasNext()) {
                                        name = reader.nextName();
                                        switch (name) {
                                            case "x":
                                                pos4.x = reader.nextInt();
                                                break;
                                            case "y":
                                                pos4.y = reader.nextInt();
                                                break;
                                            default:
                                                reader.skipValue();
                                                break;
                                        }
                                    }
                                    reader.endObject();
                                    item.position = pos4;
                                    break;
                                case "desc":
                                    item.label = readNullableString(reader);
                                    break;
                                case "type":
                                    // The type value must be present and non-null, because a
                                    // switch on a null String throws NullPointerException. A name
                                    // not listed below leaves item.mode at its default.
                                    String type = readNullableString(reader);
                                    // map the action name to its key type code
                                    switch (type) {
                                        case "max_sight":
                                            item.mode = 20;
                                            break;
                                        case "min_sight":
                                            item.mode = 19;
                                            break;
                                        case "increase_intensity":
                                            item.mode = 10;
                                            break;
                                        case "decrease_intensity":
                                            item.mode = 11;
                                            break;
                                        case "switch_weapon":
                                            item.mode = 6;
                                            break;
                                        case "general_setting":
                                            item.mode = 14;
                                            break;
                                        case "quick_setting":
                                            item.mode = 13;
                                            break;
                                        case "press":
                                            item.mode = 2;
                                            break;
                                        case "release":
                                            item.mode = 3;
                                            break;
                                        case "double":
                                            item.mode = 4;
                                            break;
                                        case "choose_sight":
                                            item.mode = 12;
                                            break;
                                        case "moba_cancel":
                                            item.mode = 23;
                                            break;
                                        case "normal":
                                            item.mode = 0;
                                            break;
                                        case "toggle_driver_mode":
                                            item.mode = 16;
                                            break;
                                        case "lock_driver_mode":
                                            item.mode = 17;
                                            break;
                                        case "unlock_driver_mode":
                                            item.mode = 18;
                                            break;
                                        case "toggle_osd":
                                            item.mode = 15;
                                            break;
                                        case "toggle_auto_click":
                                            item.mode = 24;
                                            break;
                                        case "toggle_simulator":
                                            item.mode = 25;
                                            break;
                                        case "fire_simulator":
                                            item.mode = 26;
                                            break;
                                        case "repush_joystick":
                                            item.mode = 32;
                                            break;
                                        case "relock_mouse":
                                            item.mode = 31;
                                            break;
                                    }
                                    break;
                                case "repush_joystick_delay":
                                    item.maxY = reader.nextInt();
                                    break;
                                case "repush_joystick_touch_type":
                                    item.spacing = reader.nextInt();
                                    break;
                                case "relock_mouse_delay":
                                    item.maxX = reader.nextInt();
                                    break;
                                case "relock_mouse_touch_type":
                                    item.columns = reader.nextInt();
                                    break;
                                case "fire_simulator_gpkey":
                                    item.flags = reader.nextInt();
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }

                        reader.endObject();
                        cfg.addPoint(item);
                        // This runs after addPoint, so the size counted includes any entry
                        // addPoint just added. The prefix is whatever cfg.mode holds at this
                        // moment, so a "key" field that appears after "shadow" in the JSON is not
                        // reflected in these names.
                        item.keyName = cfg.mode + ":" + cfg.macroEvents.size();
                    }

                    reader.endArray();
                    break;
                // "s_position" fills cfg.cursor, while "position" fills cfg.origin; the two must
                // not be swapped.
                case JSON_S_POSITION:
                    Point pos2 = new Point();
                    reader.beginObject();
                    while(reader.hasNext()) {
                        name = reader.nextName();
                        switch (name) {
                            case "x":
                                pos2.x = reader.nextInt();
                                break;
                            case "y":
                                pos2.y = reader.nextInt();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    cfg.cursor = pos2;
                    break;
                case JSON_KEY:
                    cfg.mode = readNullableString(reader);
                    break;
                case JSON_DESC:
                    cfg.label = readNullableString(reader);
                    break;
                case JSON_DISTANCE:
                    cfg.distance = reader.nextInt();
                    break;
                case JSON_POSITION:
                    Point pos = new Point();
                    reader.beginObject();
                    while(reader.hasNext()) {
                        name = reader.nextName();
                        switch (name) {
                            case "x":
                                pos.x = reader.nextInt();
                                break;
                            case "y":
                                pos.y = reader.nextInt();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    cfg.origin = pos;
                    break;
                default:
                    reader.skipValue();
            }
        }
    }

    /**
     * Same contract as parseNavigate. "steps" entries become MacroPoints added in array order, and
     * "shadow" entries are handled exactly as in parseSwipe.
     */
    public static void parseScript(final MouseConfig cfg, final JsonStream.JsonReader reader) {
        String name;
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
                case JSON_SAVE_KEY:
                    cfg.saveKey = readNullableString(reader);
                    break;
                case JSON_RESOLUTION:
                case JSON_AUTHOR:
                case JSON_PACKAGE:
                case JSON_DATE:
                case JSON_NAME:
                case JSON_APP_NAME:
                case JSON_DESCRIPTION:
                    readNullableString(reader);
                    break;
                case JSON_FORMAT:
                    reader.nextInt();
                    break;
                case JSON_KEY:
                    cfg.mode = readNullableString(reader);
                    break;
                case JSON_DESC:
                    cfg.label = readNullableString(reader);
                    break;
                case JSON_POSITION:
                    Point pos = new Point();
                    reader.beginObject();
                    while(reader.hasNext()) {
                        name = reader.nextName();
                        switch (name) {
                            case "x":
                                pos.x = reader.nextInt();
                                break;
                            case "y":
                                pos.y = reader.nextInt();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    cfg.origin = pos;
                    break;
                case JSON_S_POSITION:
                    Point pos2 = new Point();
                    reader.beginObject();
                    while(reader.hasNext()) {
                        name = reader.nextName();
                        switch (name) {
                            case "x":
                                pos2.x = reader.nextInt();
                                break;
                            case "y":
                                pos2.y = reader.nextInt();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    cfg.cursor = pos2;
                    break;
                case JSON_STEPS:
                    // Steps are appended in the order they appear, and that order is what the
                    // numeric labels below reflect.
                    reader.beginArray();
                    while(reader.hasNext()) {
                        MacroPoint pt = new MacroPoint();
                        reader.beginObject();
                        while(reader.hasNext()) {
                            name = reader.nextName();
                            switch (name) {
                                case "type":
                                    // A null type throws NullPointerException in the switch. An
                                    // unrecognised name leaves pt.type and pt.holdTime at their
                                    // defaults.
                                    String type = readNullableString(reader);
                                    switch (type) {
                                        // "link" and "normal" share type 0 and differ only in
                                        // holdTime, which is 1 for link and 0 for normal.
                                        case "link":
                                            pt.type = 0;
                                            pt.holdTime = 1;
                                            break;
                                        case "normal":
                                            pt.type = 0;
                                            pt.holdTime = 0;
                                            break;
                                        case "key":
                                            pt.type = 2;
                                            break;
                                        case "swipe":
                                            pt.type = 1;
                                            break;
                                    }
                                    break;
                                case "position":
                                    // A step without a position object keeps whatever position
                                    // MacroPoint starts with.
                                    Point pos3 = new Point();
                                    reader.beginObject();
                                    while(reader.hasNext()) {
                                        name = reader.nextName();
                                        switch (name) {
                                            case "x":
                                                pos3.x = reader.nextInt();
                                                break;
                                            case "y":
                                                pos3.y = reader.nextInt();
                                                break;
                                            default:
                                                reader.skipValue();
                                                break;
                                        }
                                    }
                                    reader.endObject();
                                    pt.position = pos3;
                                    break;
                                case "time":
                                    pt.swipeY = reader.nextInt();
                                    break;
                                case "event":
                                    pt.swipeX = reader.nextInt();
                                    break;
                                case "desc":
                                    pt.note = readNullableString(reader);
                                    break;
                                case "duration":
                                    pt.height = reader.nextInt();
                                    break;
                                case "direction":
                                    pt.direction = readResizeHandle(reader);
                                    break;
                                case "distance":
                                    pt.offsetY = reader.nextInt();
                                    break;
                                case "wait":
                                    pt.width = reader.nextInt();
                                    break;
                                case "radius":
                                    pt.offsetX = reader.nextInt();
                                    break;
                                case "reverse":
                                    // The JSON boolean is stored as an int: true becomes 1 and
                                    // false becomes 0.
                                    pt.delay = readBoolean(reader) ? 1 : 0;
                                    break;
                                case "code":
                                    pt.repeat = reader.nextInt();
                                    break;
                                case "touch_target":
                                    pt.group = readNullableString(reader);
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // The label is computed before addStep, so steps are numbered from 1 in
                        // file order: the first step gets "1", the second "2".
                        pt.label = String.valueOf(cfg.getStepListSize() + 1);
                        cfg.addStep(pt);
                    }
                    reader.endArray();
                    break;
                case JSON_ACTIVATE:
                    // A null value throws NullPointerException in the switch. An unknown
                    // activation name leaves cfg.anchor unchanged.
                    String active = readNullableString(reader);
                    // map the activation name to its trigger code
                    switch (active) {
                        case "release":
                            cfg.anchor = 1;
                            break;
                        case "press":
                            cfg.anchor = 0;
                            break;
                        case "long_press":
                            cfg.anchor = 3;
                            break;
                        case "repeat":
                            cfg.anchor = 2;
                            break;
                        case "long_press_repeat":
                            cfg.anchor = 4;
                            break;
                        case "long_press_release":
                            cfg.anchor = 5;
                            break;
                    }
                    break;
                case JSON_SHADOW:
                    reader.beginArray();
                    while(reader.hasNext()) {
                        KeyMappingItem item = new KeyMappingItem();
                        reader.beginObject();

                        while(reader.hasNext()) {
                            name = reader.nextName();

                            switch (name) {
                                case "position":
                                    Point pos4 = new Point();
                                    reader.beginObject();
                                    while(reader.hasNext()) {
                                        name = reader.nextName();
                                        switch (name) {
                                            case "x":
                                                pos4.x = reader.nextInt();
                                                break;
                                            case "y":
                                                pos4.y = reader.nextInt();
                                                break;
                                            default:
                                                reader.skipValue();
                                                break;
                                        }
                                    }
                                    reader.endObject();
                                    item.position = pos4;
                                    break;
                                case "desc":
                                    item.label = readNullableString(reader);
                                    break;
                                case "type":
                                    // Same rule as in parseSwipe: a null type throws
                                    // NullPointerException in the switch, and an unknown name
                                    // leaves item.mode unchanged.
                                    String type = readNullableString(reader);
                                    // map the action name to its key type code
                                    switch (type) {
                                        case "max_sight":
                                            item.mode = 20;
                                            break;
                                        case "min_sight":
                                            item.mode = 19;
                                            break;
                                        case "increase_intensity":
                                            item.mode = 10;
                                            break;
                                        case "decrease_intensity":
                                            item.mode = 11;
                                            break;
                                        case "switch_weapon":
                                            item.mode = 6;
                                            break;
                                        case "general_setting":
                                            item.mode = 14;
                                            break;
                                        case "quick_setting":
                                            item.mode = 13;
                                            break;
                                        case "press":
                                            item.mode = 2;
                                            break;
                                        case "release":
                                            item.mode = 3;
                                            break;
                                        case "double":
                                            item.mode = 4;
                                            break;
                                        case "choose_sight":
                                            item.mode = 12;
                                            break;
                                        case "moba_cancel":
                                            item.mode = 23;
                                            break;
                                        case "normal":
                                            item.mode = 0;
                                            break;
                                        case "toggle_driver_mode":
                                            item.mode = 16;
                                            break;
                                        case "lock_driver_mode":
                                            item.mode = 17;
                                            break;
                                        case "unlock_driver_mode":
                                            item.mode = 18;
                                            break;
                                        case "toggle_osd":
                                            item.mode = 15;
                                            break;
                                        case "toggle_auto_click":
                                            item.mode = 24;
                                            break;
                                        case "toggle_simulator":
                                            item.mode = 25;
                                            break;
                                        case "fire_simulator":
                                            item.mode = 26;
                                            break;
                                        case "repush_joystick":
                                            item.mode = 32;
                                            break;
                                        case "relock_mouse":
                                            item.mode = 31;
                                            break;
                                    }
                                    break;
                                case "repush_joystick_delay":
                                    item.maxY = reader.nextInt();
                                    break;
                                case "repush_joystick_touch_type":
                                    item.spacing = reader.nextInt();
                                    break;
                                case "relock_mouse_delay":
                                    item.maxX = reader.nextInt();
                                    break;
                                case "relock_mouse_touch_type":
                                    item.columns = reader.nextInt();
                                    break;
                                case "fire_simulator_gpkey":
                                    item.flags = reader.nextInt();
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }

                        reader.endObject();
                        cfg.addPoint(item);
                        // Same naming rule as the swipe parser: the size is read after addPoint,
                        // and cfg.mode must already have been read from an earlier "key" field to
                        // appear in the name.
                        item.keyName = cfg.mode + ":" + cfg.macroEvents.size();
                    }

                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
        }
    }

    private static final String JSON_FORMAT = "format";
    private static final String JSON_AUTHOR = "author";
    private static final String JSON_DATE = "date";
    private static final String JSON_PACKAGE = "package";
    private static final String JSON_APP_NAME = "app_name";
    private static final String JSON_NAME = "name";
    private static final String JSON_RESOLUTION = "resolution";
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_DESC = "desc";
    private static final String JSON_KEY = "key";
    private static final String JSON_SAVE_KEY = "save_key";
    private static final String JSON_STEPS = "steps";
    private static final String JSON_SHADOW = "shadow";
    private static final String JSON_ACTIVATE = "activate";
    private static final String JSON_S_POSITION = "s_position";
    private static final String JSON_POSITION = "position";
    private static final String JSON_RADIUS = "radius";
    private static final String JSON_DIRECTION = "direction";
    private static final String JSON_DURATION = "duration";
    private static final String JSON_DELAY = "delay";
    private static final String JSON_SWITCH = "switch";
    private static final String JSON_NAVIGATE_MODE = "navigate_mode";
    private static final String JSON_NAVIGATE_STOP = "navigate_stop";
    private static final String JSON_SWITCH_PERCENT = "switch_percent";
    private static final String JSON_NAVIGATE_MOUSE_LASTING = "navigate_mouse_lasting";
    private static final String JSON_KEEP_PRESSING_MODE = "keep_pressing_mode";
    private static final String JSON_BACK = "back";
    private static final String JSON_DISTANCE = "distance";

    /**
     * Looks up the joystick mapping for the device with this id under the current profile,
     * converts it into a touch packet, and always ends by sending the weapon detector status, even
     * when nothing is found.
     */
    public final void applyConfig(Context ctx, int id) {
        // This flips on every call, so when step is 1 and a key is bound, successive calls
        // alternate between the full radius and the width-scaled radius.
        autoRepeat = !autoRepeat;
        Device ds = Device.getInstance();
        Device.DeviceState dev = ds.findDevice(id);
        MouseConfig mcfg = null;
        if (dev != null) {
            // The profile name comes from the shared instance rather than from this object's own
            // field.
            String configName = GameConfig.getInstance().currentName;
            int confId = -1;
            // The config id is only looked up for a registered game. Otherwise it stays -1 and no
            // mappings are loaded.
            boolean hasProfile = DbManager.getInstance().isGameRegistered(configName);
            if (hasProfile) {
                confId = DbManager.getInstance().getConfigId(dev.name, dev.macAddress, configName);
            }

            if (confId >= 0) {
                List<MouseConfig> mouseConfigs = DbManager.getInstance().loadKeyInfosByConfig(confId);
                for (MouseConfig mc : mouseConfigs) {
                    // The first config whose mode is "JOYSTICK" wins, and later ones are ignored.
                    // Every loaded config needs a non-null mode, or equals throws
                    // NullPointerException.
                    if (mc.mode.equals("JOYSTICK")) {
                        mcfg = mc;
                        break;
                    }
                }
            }
        }

        // mcfg is only non-null when dev was found, so dev can be dereferenced safely inside this
        // block.
        if (mcfg != null) {
            AdbPoller ap = AdbPoller.getInstance();
            byte key = KeyUtils.getKeyByte(id, mcfg.profileName);
            // gain is treated as density-independent pixels and converted to physical pixels; for
            // example, 50 dp at density 2.0 gives a radius of 100.
            int radius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mcfg.gain, ctx.getResources().getDisplayMetrics());
            Point center = mcfg.origin;
            ArrayList<Byte> dirKeys = new ArrayList<>();

            // If no device config exists or it does not support "MOUSE", dirKeys stays empty and
            // mouse navigation is not switched on.
            Device.DeviceConfig device = ds.getConfig(dev.name);
            if (device != null) {
                if (device.isKeySupported("MOUSE")) {
                    if (mcfg.active == 0 || mcfg.active == 1) {
                        for (String k : device.getNavigateKeyNames(mcfg.active)) {
                            // A null key name is sent as byte 0, so each entry keeps its position
                            // in the list.
                            if (k == null) {
                                dirKeys.add((byte)0);
                            } else {
                                dirKeys.add(KeyUtils.getKeyByte(id, k));
                            }
                        }
                    } else {
                        // For any other navigate mode, four zero bytes stand in for key codes and
                        // navigation is driven by the mouse with the configured smoothing.
                        dirKeys.add((byte)0);
                        dirKeys.add((byte)0);
                        dirKeys.add((byte)0);
                        dirKeys.add((byte)0);
                        ap.setNavigateByMouse(id, mcfg.smoothing, true);
                    }
                }
            }

            // With step 1 and a bound switch key, the key is sent as 0 and the radius may be
            // scaled down instead.
            if (mcfg.step == 1 && key != 0) {
                key = 0;
                if (autoRepeat) {
                    // Multiplying before dividing keeps integer precision: radius 100 with width
                    // 60 gives 6000 / 100 = 60, whereas dividing first would give 60 / 100 = 0.
                    radius = radius * mcfg.width / 100;
                }
            }
            // The casts to byte keep only the low 8 bits, so pace, wait and width above 127 arrive
            // as negative bytes and values above 255 wrap; for example 300 is sent as 44. minTicks
            // is reduced to a flag that is true only when it equals 1.
            ap.sendTouchPacket(id, KeyUtils.getKeyBytes(id, mcfg.mode), center, radius, (byte) mcfg.pace, (byte) mcfg.wait, key, (byte) mcfg.width, dirKeys, mcfg.minTicks == 1);
        }

        // This runs whether or not a joystick config was applied.
        WeaponDetectorClient.getInstance().sendStatus();
    }
}
