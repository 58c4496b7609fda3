package com.ixvivel.game.floatview;

import android.graphics.Point;
import android.graphics.Rect;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import app.minenex.KeyMappingItem;
import com.google.gson.stream.JsonReader;

public final class GameConfig {

    public String currentName = "";
    public int index = 0;

    /**
     * Reads the members of one mapping entry from the reader and stores the values it
     * finds in the given config. Unknown members are skipped.
     */
    public static void parseConfig(MouseConfig config, JsonReader reader) {
        // This loop only walks members of an object the caller has already opened. It neither
        // begins nor ends that object, so the caller must call endObject after it returns.
        // Repeated members overwrite earlier values, so the last occurrence wins.
        while (reader.hasNext()) {
            String type = reader.nextName();
            switch (type) {
                case "description":
                case "resolution":
                case "author":
                case "package":
                case "date":
                case "name":{
                    // Descriptive metadata is read only to advance the reader; nothing is stored.
                    readNullableString(reader);
                } break;
                case "format":{
                    // The format number is consumed and discarded.
                    reader.nextInt();
                } break;
                case "type":{
                    String mappingType = readNullableString(reader);
                    // unknown types leave the current value untouched
                    int mode = switch (mappingType) {
                        // These numeric codes are what config.type holds for each mapping type.
                        // Names shared with the "shadow" item table carry the same number in both
                        // tables, so change both together.
                        case "key_event" ->              30;
                        case "double" ->                 4;
                        case "mouse_function" ->         29;
                        case "moba_cancel" ->            23;
                        case "normal" ->                 0;
                        case "repeat" ->                 1;
                        case "toggle_osd" ->             15;
                        case "unlock_driver_mode" ->     18;
                        case "choose_sight" ->           12;
                        case "lock_vision" ->            8;
                        case "max_sight" ->              20;
                        case "increase_intensity" ->     10;
                        case "link" ->                   5;
                        case "press" ->                  2;
                        case "min_sight" ->              19;
                        case "fire_simulator" ->         26;
                        case "toggle_simulator" ->       25;
                        case "general_setting" ->        14;
                        case "mouse_keys" ->             27;
                        case "mouse_link" ->             9;
                        case "release" ->                3;
                        case "extend_vision" ->          7;
                        case "toggle_auto_click" ->      24;
                        case "mouse_targeted" ->         22;
                        case "lock_driver_mode" ->       17;
                        case "decrease_intensity" ->     11;
                        case "quick_setting" ->          13;
                        case "toggle_mouse" ->           21;
                        case "mouse_assist" ->           28;
                        case "switch_weapon" ->          6;
                        case "toggle_driver_mode" ->     16;
                        // An unknown type string keeps the previous config.type, so a later valid
                        // "type" member still overrides it.
                        default ->                       config.type;
                    };
                    config.type = mode;
                } break;
                case "key":{
                    String mouseEventKey = readNullableString(reader);
                    // The key string is stored before or after "shadow" depending on stream order,
                    // and shadow item names depend on it.
                    config.mode = mouseEventKey;
                } break;
                case "position":{
                    // A new Point starts at (0, 0), so a missing "x" or "y" leaves that coordinate
                    // 0 and the whole origin is replaced, not merged.
                    Point point = new Point();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "x":{
                                point.x = reader.nextInt();
                            } break;
                            case "y":{
                                point.y = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                    config.origin = point;
                } break;
                case "s_position":{
                    // The same rules as "position" apply: a missing coordinate is 0 and the
                    // previous cursor is replaced entirely.
                    Point point = new Point();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "x":{
                                point.x = reader.nextInt();
                            } break;
                            case "y":{
                                point.y = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                    config.cursor = point;
                } break;
                case "frequency":{
                    config.deadzone = reader.nextInt();
                } break;
                case "mouse_link":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "radius":{
                                config.slotText = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "link":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "occupied":{
                                // JSON booleans are stored as int flags, with 1 for true and 0 for
                                // false; the same convention holds for every readBoolean below.
                                config.buttonMap = readBoolean(reader) ? 1 : 0;
                            } break;
                            case "radius":{
                                config.dpi = reader.nextInt();
                            } break;
                            case "reverse":{
                                config.sensitivity = readBoolean(reader) ? 1 : 0;
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "extend_vision":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "launch_mode":{
                                config.repeat = reader.nextInt();
                            } break;
                            case "sensitivity":{
                                config.delay = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "get_on_off":{
                    config.startX = reader.nextInt();
                } break;
                case "cancel_throw":{
                    config.startY = reader.nextInt();
                } break;
                case "repush_joystick":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "delay":{
                                config.holdDelay = reader.nextInt();
                            } break;
                            case "enable":{
                                config.holdMode = readBoolean(reader) ? 1 : 0;
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "right_drop":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "enable":{
                                config.touchCount = readBoolean(reader) ? 1 : 0;
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "assist":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "activate":{
                                String activate = readNullableString(reader);
                                // Only "key" (1) and "touch" (0) are recognised. Other strings
                                // keep the existing assistActivate.
                                int activateMode = switch (activate) {
                                    case "key" ->   1;
                                    case "touch" -> 0;
                                    default ->      config.assistActivate;
                                };
                                config.assistActivate = activateMode;
                            } break;
                            case "enable":{
                                config.assistEnabled = readBoolean(reader) ? 1 : 0;
                            } break;
                            case "intensity":{
                                config.assistIntensity = reader.nextInt();
                            } break;
                            case "intensity_right":{
                                config.assistIntensityRight = reader.nextInt();
                            } break;
                            case "intensity_left":{
                                config.assistIntensityLeft = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "gyroscope":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "activate":{
                                String activate = readNullableString(reader);
                                // Only "auto" (1), "key" (0) and "sight" (2) are recognised. Other
                                // strings keep the existing level.
                                int level = switch (activate) {
                                    case "auto" ->  1;
                                    case "key" -> 0;
                                    case "sight" ->  2;
                                    default -> config.level;
                                };
                                config.level = level;
                            } break;
                            case "enable":{
                                config.threshold = readBoolean(reader) ? 1 : 0;
                            } break;
                            case "intensity":{
                                config.hold = reader.nextInt();
                            } break;
                            case "key":{
                                config.scriptName = readNullableString(reader);
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "sight":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "auto_slide":{
                                config.slotBias = readBoolean(reader) ? 1 : 0;
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "sight_auto_on":{
                    config.dragLimit = readBoolean(reader) ? 1 : 0;
                } break;
                case "weapon_detect":{
                    config.invert = readBoolean(reader) ? 1 : 0;
                } break;
                case "mouse_keys":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "keys":{
                                config.dragLabel = readNullableString(reader);
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "mouse_targeted":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "trigger":{
                                config.targetedTrigger = readBoolean(reader) ? 1 : 0;
                            } break;
                            case "percent":{
                                config.targetedPercent = reader.nextInt();
                            } break;
                            case "fast":{
                                config.targetedFast = readBoolean(reader) ? 1 : 0;
                            } break;
                            case "movable":{
                                config.targetedMovable = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "mouse_function":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "function":{
                                config.slotFlag = reader.nextInt();
                            } break;
                            case "function_data":{
                                config.slotLimit = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "key_event":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "key_code":{
                                config.slotRate = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "lock_vision":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "launch_mode":{
                                config.count = reader.nextInt();
                            } break;
                            case "alpha":{
                                config.repeatLimit = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "shadow":{
                    // Each array element becomes one KeyMappingItem added to this config in array
                    // order. Members omitted from an element keep the item's initial values.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        KeyMappingItem event = new KeyMappingItem();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "type":{
                                    String mappingType = readNullableString(reader);
                                    // unknown types leave the current value untouched
                                    int mappingMode = switch (mappingType) {
                                        case "double" ->                 4;
                                        case "moba_cancel" ->            23;
                                        case "normal" ->                 0;
                                        case "toggle_osd" ->             15;
                                        case "unlock_driver_mode" ->     18;
                                        case "choose_sight" ->           12;
                                        case "repush_joystick" ->        32;
                                        case "max_sight" ->              20;
                                        case "increase_intensity" ->     10;
                                        case "press" ->                  2;
                                        case "min_sight" ->              19;
                                        case "fire_simulator" ->         26;
                                        case "toggle_simulator" ->       25;
                                        case "general_setting" ->        14;
                                        case "release" ->                3;
                                        case "toggle_auto_click" ->      24;
                                        case "lock_driver_mode" ->       17;
                                        case "decrease_intensity" ->     11;
                                        case "quick_setting" ->          13;
                                        case "relock_mouse" ->           31;
                                        case "switch_weapon" ->          6;
                                        case "toggle_driver_mode" ->     16;
                                        // A fresh KeyMappingItem keeps its initial mode when the
                                        // type is unknown.
                                        default ->                       event.mode;
                                    };
                                    event.mode = mappingMode;
                                } break;
                                case "desc":{
                                    event.label = readNullableString(reader);
                                } break;
                                case "position":{
                                    Point point = new Point();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "x":{
                                                point.x = reader.nextInt();
                                            } break;
                                            case "y":{
                                                point.y = reader.nextInt();
                                            } break;
                                            default:{
                                                reader.skipValue();
                                            } break;
                                        }
                                    }
                                    reader.endObject();
                                    // As with the top-level position, a missing coordinate is 0.
                                    event.position = point;
                                } break;
                                case "fire_simulator_gpkey":{
                                    event.flags = reader.nextInt();
                                } break;
                                case "relock_mouse_delay":{
                                    event.maxX = reader.nextInt();
                                } break;
                                case "relock_mouse_touch_type":{
                                    event.columns = reader.nextInt();
                                } break;
                                case "repush_joystick_delay":{
                                    event.maxY = reader.nextInt();
                                } break;
                                case "repush_joystick_touch_type":{
                                    event.spacing = reader.nextInt();
                                } break;
                                default:{
                                    reader.skipValue();
                                } break;
                            }
                        }
                        reader.endObject();
                        config.addEvent(event);
                        // The key name is built after addEvent, so the count includes this item.
                        // If addEvent appends to macroEvents, the first shadow entry is numbered
                        // 1; for example, a key of "F" gives "F:1", then "F:2". It uses whatever
                        // config.mode holds at this moment, so a "key" member that appears after
                        // "shadow" in the stream does not affect names already assigned.
                        event.keyName = config.mode + ":" + config.macroEvents.size();
                    }
                    reader.endArray();
                } break;
                case "mouse":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "horizontal_sensitivity":{
                                config.pressNames = reader.nextInt();
                            } break;
                            case "vertical_sensitivity":{
                                config.pressMode = reader.nextInt();
                            } break;
                            case "sensitivity":{
                                config.pressCount = reader.nextInt();
                            } break;
                            case "pointer_sensitivity":{
                                config.pressKeys = reader.nextInt();
                            } break;
                            case "follow_left":{
                                config.axisInvert = reader.nextInt();
                            } break;
                            case "follow_right":{
                                config.axisScale = reader.nextInt();
                            } break;
                            case "follow_switch":{
                                config.wheelName = readNullableString(reader);
                            } break;
                            case "switch2":{
                                config.axisName = readNullableString(reader);
                            } break;
                            case "auto_release_delay":{
                                config.axisIndex = reader.nextInt();
                            } break;
                            case "lock_unlock_call":{
                                // lastTick is also written by "toggle_mouse"/"enable", so
                                // whichever of the two members comes later in the stream wins.
                                config.lastTick = reader.nextInt();
                            } break;
                            case "switch":{
                                config.pressCodes = readNullableString(reader);
                            } break;
                            case "mouse_locked_region":{
                                // unflattenFromString accepts only the "left top right bottom"
                                // form produced by Rect.flattenToString. Any other text yields
                                // null, which leaves touchMode and touchBounds as they were.
                                Rect rect = Rect.unflattenFromString(readNullableString(reader));
                                if (rect != null) {
                                    // touchMode becomes 1 whenever a region parses, including when
                                    // the default region replaces it.
                                    config.touchMode = 1;
                                    // all edges negative: use a default region derived from the screen size
                                    if (rect.left < 0 && rect.right < 0 && rect.top < 0 && rect.bottom < 0) {
                                        InputClient inputClient = InputClient.getInstance();
                                        int w = inputClient.getRotatedWidth();
                                        int h = inputClient.getRotatedHeight();
                                        // Multiplying before dividing keeps integer truncation to
                                        // one step. For example, w=2400 and h=1080 give left 1440,
                                        // top 540, right 1920, bottom 810.
                                        rect = new Rect(w * 3 / 5, h * 2 / 4, w * 4 / 5, h * 3 / 4);
                                    }
                                    config.touchBounds = rect;
                                }
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "wheel":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "switch":{
                                config.touchName = readNullableString(reader);
                            } break;
                            case "sensitivity":{
                                config.touchSlots = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "desc":{
                    config.label = readNullableString(reader);
                } break;
                case "mouse_assist":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "auto_click":{
                                config.autoClick = reader.nextInt();
                            } break;
                            case "auto_click_per_second":{
                                config.slotCount = reader.nextInt();
                            } break;
                            case "auto_click_light":{
                                config.slotIndex = reader.nextInt();
                            } break;
                            case "auto_click_toggle_key":{
                                config.autoClickToggleKey = readNullableString(reader);
                            } break;
                            case "intensity":{
                                // The intensity members are handed to setters as raw strings; any
                                // interpretation happens there.
                                config.setIntensity(readNullableString(reader));
                            } break;
                            case "intensity_light":{
                                config.setIntensityLight(readNullableString(reader));
                            } break;
                            case "intensity_key":{
                                config.setIntensityKey(readNullableString(reader));
                            } break;
                            case "intensity_adjustment":{
                                config.setIntensityAdjustment(readNullableString(reader));
                            } break;
                            case "intensity_toggle_key":{
                                config.dragName = readNullableString(reader);
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "toggle_mouse":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "call":{
                                config.tickBias = reader.nextInt();
                            } break;
                            case "delay":{
                                config.tickRate = reader.nextInt();
                            } break;
                            case "enable":{
                                // This shares lastTick with "mouse"/"lock_unlock_call"; the later
                                // member in the stream overwrites the earlier one.
                                config.lastTick = readBoolean(reader) ? 1 : 0;
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                case "relock_mouse":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "touch_type":{
                                config.relockTouchType = reader.nextInt();
                            } break;
                            case "enable":{
                                config.relockEnabled = readBoolean(reader) ? 1 : 0;
                            } break;
                            case "delay":{
                                config.relockDelay = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                default:{
                    // Skipping the whole value, including nested objects and arrays, keeps the
                    // reader aligned on the next member name when the input carries members this
                    // parser does not know.
                    reader.skipValue();
                }
            }
        }
    }
}
