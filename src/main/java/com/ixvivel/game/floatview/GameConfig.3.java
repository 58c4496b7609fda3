package com.ixvivel.game.floatview;

import android.util.JsonWriter;
import com.ixvivel.game.device.MouseConfig;
import app.minenex.KeyMappingItem;
import app.minenex.MacroPoint;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes a MouseConfig as named JSON fields into an object that the caller owns.
 */
public final class GameConfig {

    public int index = 0;

    /**
     * The caller must already have begun a JSON object, because JsonWriter.name fails outside one.
     * This method neither opens nor closes that object.
     */
    public static void writeKeyBinding(MouseConfig config, JsonWriter out) throws IOException {
        out.name("key").value(config.mode);
        out.name("desc").value(config.label);
        out.name("position").beginObject().name("x").value(config.origin.x).name("y").value(config.origin.y).endObject();
        out.name("radius").value(config.gain);
        out.name("delay").value(config.pace);
        out.name("back").value(config.wait);
        // The "switch" and "switch_percent" keys appear together or not at all, so width is
        // written only when profileName is set. A null caption likewise drops "navigate_stop"
        // instead of writing a null value.
        if (config.profileName != null) {
            out.name("switch").value(config.profileName);
            out.name("switch_percent").value(config.width);
        }
        out.name("navigate_mode").value(config.active);
        if (config.caption != null) {
            out.name("navigate_stop").value(config.caption);
        }
        out.name("navigate_mouse_lasting").value(config.maxTicks);
        out.name("keep_pressing_mode").value(config.minTicks);
    }

    /**
     * Writes into the same open object as writeKeyBinding. The macro steps and shadow entries each
     * become one nested object per list element, in list order.
     */
    public static void writeKeyActions(MouseConfig config, JsonWriter out) throws IOException {
        ArrayList<MacroPoint> list;
        // Any anchor outside 1 to 5, including negative values, is written as "press", so an
        // unknown value is not kept as it was.
        switch (config.anchor) {
            case 0:
            default:
                out.name("activate").value("press");
                break;
            case 1:
                out.name("activate").value("release");
                break;
            case 2:
                out.name("activate").value("repeat");
                break;
            case 3:
                out.name("activate").value("long_press");
                break;
            case 4:
                out.name("activate").value("long_press_repeat");
                break;
            case 5:
                out.name("activate").value("long_press_release");
                break;
        }
        if (config.bindName != null) {
            out.name("save_key").value(config.bindName);
        }
        list = config.macroSteps;
        // A non-null but empty list still writes "steps": [], whereas "shadow" below is left out
        // when its list is empty.
        if (list != null) {
            out.name("steps").beginArray();
            for (MacroPoint macroPoint : list) {
                out.beginObject();
                out.name("position").beginObject().name("x").value(macroPoint.position.x).name("y").value(macroPoint.position.y).endObject();
                out.name("wait").value(macroPoint.width);
                out.name("duration").value(macroPoint.height);
                out.name("desc").value(macroPoint.note);
                // A step type other than 0, 1 or 2 still writes position, wait, duration and desc,
                // but no "type" key.
                int index = macroPoint.type;
                if (index == 0) {
                    // Any nonzero pressTime turns a type 0 step into a "link". The reverse flag is
                    // true only when delay is exactly 1, so a delay of 2 writes false.
                    if (macroPoint.pressTime == 0) {
                        out.name("type").value("normal");
                        out.name("touch_target").value(macroPoint.group);
                    } else {
                        out.name("type").value("link");
                        out.name("radius").value(macroPoint.offsetX);
                        out.name("reverse").value(macroPoint.delay == 1);
                    }
                } else if (index == 1) {
                    out.name("type").value("swipe");
                    // A holdTime outside 0 to 7 throws ArrayIndexOutOfBoundsException only after
                    // the "direction" name has been emitted, so the writer is left partway through
                    // the step object.
                    out.name("touch_target").value(macroPoint.group);
                    // holdTime indexes the compass direction of the swipe
                    out.name("direction").value(new String[]{"n", "s", "w", "e", "nw", "ne", "sw", "se"}[macroPoint.holdTime]);
                    out.name("distance").value(macroPoint.offsetY);
                } else if (index == 2) {
                    out.name("type").value("key");
                    out.name("code").value(macroPoint.repeat);
                    out.name("event").value(macroPoint.swipeX);
                    out.name("time").value(macroPoint.swipeY);
                }
                out.endObject();
            }
            out.endArray();
        }
        ArrayList<KeyMappingItem> list2 = config.macroEvents;
        // A null list and an empty list both omit the "shadow" key entirely.
        if (list2 != null && !list2.isEmpty()) {
            out.name("shadow").beginArray();
            for (KeyMappingItem keyMappingItem : list2) {
                out.beginObject();
                out.name("position").beginObject().name("x").value(keyMappingItem.position.x).name("y").value(keyMappingItem.position.y).endObject();
                out.name("desc").value(keyMappingItem.label);
                // These three fields are written for every mode, not only for the modes whose
                // names they share.
                out.name("fire_simulator_gpkey").value(keyMappingItem.flags);
                out.name("relock_mouse_touch_type").value(keyMappingItem.columns);
                out.name("relock_mouse_delay").value(keyMappingItem.maxX);
                // The nested switches only chain through their defaults, and their case sets don't
                // overlap, so each mode maps to at most one name. Modes with no case, such as 1,
                // 5, 7 to 9, 21, 22, 27 to 30 or anything above 32, write no "type" key at all.
                switch (keyMappingItem.mode) {
                    case 0:
                        out.name("type").value("normal");
                        break;
                    case 2:
                        out.name("type").value("press");
                        break;
                    case 3:
                        out.name("type").value("release");
                        break;
                    case 4:
                        out.name("type").value("double");
                        break;
                    case 6:
                        out.name("type").value("switch_weapon");
                        break;
                    default:
                        switch (keyMappingItem.mode) {
                            case 10:
                                out.name("type").value("increase_intensity");
                                break;
                            case 11:
                                out.name("type").value("decrease_intensity");
                                break;
                            case 12:
                                out.name("type").value("choose_sight");
                                break;
                            case 13:
                                out.name("type").value("quick_setting");
                                break;
                            case 14:
                                out.name("type").value("general_setting");
                                break;
                            case 15:
                                out.name("type").value("toggle_osd");
                                break;
                            default:
                                switch (keyMappingItem.mode) {
                                    case 19:
                                        out.name("type").value("min_sight");
                                        break;
                                    case 20:
                                        out.name("type").value("max_sight");
                                        break;
                                    default:
                                        switch (keyMappingItem.mode) {
                                            case 23:
                                                out.name("type").value("moba_cancel");
                                                break;
                                            case 24:
                                                out.name("type").value("toggle_auto_click");
                                                break;
                                            case 25:
                                                out.name("type").value("toggle_simulator");
                                                break;
                                            case 26:
                                                out.name("type").value("fire_simulator");
                                                break;
                                            case 31:
                                                out.name("type").value("relock_mouse");
                                                break;
                                            case 32:
                                                out.name("type").value("repush_joystick");
                                                break;
                                            default:
                                                switch (keyMappingItem.mode) {
                                                    case 16:
                                                        out.name("type").value("toggle_driver_mode");
                                                        break;
                                                    case 17:
                                                        out.name("type").value("lock_driver_mode");
                                                        break;
                                                    case 18:
                                                        out.name("type").value("unlock_driver_mode");
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
                out.endObject();
            }
            out.endArray();
        }
    }
}
