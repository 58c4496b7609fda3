package com.ixvivel.game.floatview;

import android.util.JsonWriter;
import com.ixvivel.game.device.MouseConfig;
import java.io.IOException;
import java.util.ArrayList;

import app.minenex.KeyMappingItem;

/**
 * Static writers that turn a MouseConfig into JSON fields. Neither method opens or closes the
 * surrounding object, so the caller must call beginObject before and endObject after.
 */
public final class GameConfig {

    /**
     * 将按键映射的各项写入当前已打开的 JSON 对象
     */
    public static void writeKeyBinding2(MouseConfig resource, JsonWriter writer) throws IOException {

        // Fields common to every mapping. origin and cursor must be non-null here. The "key" value
        // is the same mode string that the MOUSE / WHEEL branch tests further down.
        writer
                .name("key").value(resource.mode)
                .name("desc").value(resource.label)
                .name("position").beginObject().name("x").value(resource.origin.x).name("y").value(resource.origin.y).endObject()
                .name("s_position").beginObject().name("x").value(resource.cursor.x).name("y").value(resource.cursor.y).endObject();

        // accel picks the "type" string and its extra block. Any value not listed as a case falls
        // to default and is written as "normal", and that includes 0 and negatives.
        switch (resource.accel) {
            // repeat writes exactly the same detail blocks as normal (default). Only the "type"
            // string differs, so a change to one branch must be copied to the other.
            case 1: {
                writer.name("type").value("repeat");
                writer.name("frequency").value(resource.deadzone);
                // Flag fields count as true only when they equal 1. For example, 2 writes false.
                writer.name("weapon_detect").value(resource.invert == 1);
                writer.name("sight_auto_on").value(resource.dragLimit == 1);

                // The "enable" key is always written. The assist details appear only when offset
                // is 1, so a reader must treat them as optional.
                writer.name("assist").beginObject();
                writer.name("enable").value(resource.offset == 1);
                if (resource.offset == 1) {
                    boolean isKeyActivate = resource.flags == 1;
                    writer.name("activate").value(isKeyActivate ? "key" : "touch");
                    writer.name("intensity").value(resource.mask);
                    writer.name("intensity_left").value(resource.cycle);
                    writer.name("intensity_right").value(resource.timeout);
                }
                writer.endObject();

                writer.name("gyroscope").beginObject();
                writer.name("enable").value(resource.threshold == 1);
                if (resource.threshold == 1) {
                    String gyroscopeActivate = "sight";
                    // level 0 maps to "key" and 1 maps to "auto". Every other level, including
                    // negatives, keeps the default "sight".
                    switch (resource.level) {
                        case 0:
                            gyroscopeActivate = "key";
                            break;
                        case 1:
                            gyroscopeActivate = "auto";
                            break;
                    }
                    writer.name("activate").value(gyroscopeActivate);
                    writer.name("intensity").value(resource.hold);
                    // This "key" sits inside the gyroscope object, so it does not clash with the
                    // top-level "key". It is left out when scriptName is null.
                    if (resource.scriptName != null) {
                        writer.name("key").value(resource.scriptName);
                    }
                }
                writer.endObject();

                writer.name("right_drop").beginObject();
                writer.name("enable").value(resource.touchCount == 1);
                writer.endObject();

                writer.name("toggle_mouse").beginObject();
                writer.name("enable").value(resource.lastTick == 1);
                if (resource.lastTick == 1) {
                    // "call" takes tickBias, the same field that MOUSE mappings write again as
                    // lock_unlock_call.
                    writer.name("delay").value(resource.tickRate);
                    writer.name("call").value(resource.tickBias);
                }
                writer.endObject();

                writer.name("relock_mouse").beginObject();
                writer.name("enable").value(resource.holdTicks == 1);
                if (resource.holdTicks == 1) {
                    writer.name("delay").value(resource.holdLimit);
                    writer.name("touch_type").value(resource.holdCount);
                }
                writer.endObject();

                writer.name("repush_joystick").beginObject();
                writer.name("enable").value(resource.holdMode == 1);
                if (resource.holdMode == 1) {
                    writer.name("delay").value(resource.holdDelay);
                }
                writer.endObject();
                break;
            }
            case 2: {
                writer.name("type").value("press");
                break;
            }
            case 3: {
                writer.name("type").value("release");
                break;
            }
            case 4: {
                writer.name("type").value("double");
                break;
            }
            case 5: {
                writer.name("type").value("link");
                // The link block takes radius from dpi, occupied from buttonMap and reverse from
                // scrollSpeed.
                writer.name("link").beginObject()
                        .name("radius").value(resource.dpi)
                        .name("occupied").value(resource.buttonMap == 1)
                        .name("reverse").value(resource.buttonMap == 1);
                writer.endObject();
                break;
            }
            case 6: {
                writer.name("type").value("switch_weapon");
                break;
            }
            case 7: {
                writer.name("type").value("extend_vision");
                writer.name("extend_vision").beginObject()
                        .name("sensitivity").value(resource.visionSensitivity)
                        .name("launch_mode").value(resource.repeat);
                writer.endObject();
                break;
            }
            case 8: {
                writer.name("type").value("lock_vision");
                writer.name("lock_vision").beginObject()
                        .name("alpha").value(resource.repeatLimit)
                        .name("launch_mode").value(resource.count);
                writer.endObject();
                break;
            }
            case 9: {
                writer.name("type").value("mouse_link");
                writer.name("mouse_link").beginObject()
                        .name("radius").value(resource.mouseLinkRadius);
                writer.endObject();
                break;
            }
            case 10: {
                writer.name("type").value("increase_intensity");
                break;
            }
            case 11: {
                writer.name("type").value("decrease_intensity");
                break;
            }
            case 12: {
                writer.name("type").value("choose_sight");
                break;
            }
            case 13: {
                writer.name("type").value("quick_setting");
                break;
            }
            case 14: {
                writer.name("type").value("general_setting");
                break;
            }
            case 15: {
                writer.name("type").value("toggle_osd");
                break;
            }
            case 16: {
                writer.name("type").value("toggle_driver_mode");
                break;
            }
            case 17: {
                writer.name("type").value("lock_driver_mode");
                break;
            }
            case 18: {
                writer.name("type").value("unlock_driver_mode");
                break;
            }
            case 19: {
                writer.name("type").value("min_sight");
                // min_sight and max_sight (case 20) write the same sight block from slotBias. Keep
                // the two in step.
                writer.name("sight").beginObject()
                        .name("auto_slide").value(resource.slotBias == 1);
                writer.endObject();
                break;
            }
            case 20: {
                writer.name("type").value("max_sight");
                writer.name("sight").beginObject()
                        .name("auto_slide").value(resource.slotBias == 1);
                writer.endObject();
                break;
            }
            case 21: {
                writer.name("type").value("toggle_mouse");
                break;
            }
            case 22: {
                writer.name("type").value("mouse_targeted");
                writer.name("mouse_targeted").beginObject()
                        .name("trigger").value(resource.wheelTrigger == 1)
                        .name("fast").value(resource.wheelMode == 1)
                        .name("movable").value(resource.wheelCount)
                        .name("percent").value(resource.wheelRate);
                writer.endObject();
                break;
            }
            case 23: {
                writer.name("type").value("moba_cancel");
                break;
            }
            case 24: {
                writer.name("type").value("toggle_auto_click");
                break;
            }
            case 25: {
                writer.name("type").value("toggle_simulator");
                break;
            }
            case 26: {
                writer.name("type").value("fire_simulator");
                break;
            }
            case 27: {
                writer.name("type").value("mouse_keys");
                writer.name("mouse_keys").beginObject()
                        .name("keys").value(resource.dragLabel);
                writer.endObject();
                break;
            }
            case 28: {
                writer.name("type").value("mouse_assist");
                writer.name("mouse_assist").beginObject();
                // The calls on resource between the writes run in this exact order relative to the
                // field reads around them. Moving one changes which reads happen before or after
                // it.
                resource.resetSlotTicks();
                // A new JsonMapper is built for each of the four intensity values.
                writer.name("intensity").value(new Formatter.JsonMapper().map(resource.assistIntensity));
                resource.getStartXAlt();
                writer.name("intensity_key").value(new Formatter.JsonMapper().map(resource.assistIntensityKey));
                writer.name("intensity_toggle_key").value(resource.dragName);
                resource.getStartY();
                writer.name("intensity_light").value(new Formatter.JsonMapper().map(resource.assistIntensityLight));
                resource.resetSlotNames();
                writer.name("intensity_adjustment").value(new Formatter.JsonMapper().map(resource.assistIntensityAdjustment));
                // The auto-click settings come from the slot fields in this fixed order: mode,
                // count, text, index.
                writer
                        .name("auto_click").value(resource.slotMode)
                        .name("auto_click_per_second").value(resource.slotCount)
                        .name("auto_click_toggle_key").value(resource.slotText)
                        .name("auto_click_light").value(resource.slotIndex);
                writer.endObject();
                break;
            }
            case 29: {
                writer.name("type").value("mouse_function");
                writer.name("mouse_function").beginObject()
                        .name("function").value(resource.slotFlag)
                        .name("function_data").value(resource.slotLimit);
                writer.endObject();
                break;
            }
            case 30: {
                writer.name("type").value("key_event");
                writer.name("key_event").beginObject()
                        .name("key_code").value(resource.slotRate);
                writer.endObject();
                break;
            }
            // The default branch covers accel 0 and every unlisted value. It writes the same
            // blocks as repeat.
            default: {
                writer.name("type").value("normal");
                writer.name("frequency").value(resource.deadzone);
                writer.name("weapon_detect").value(resource.invert == 1);
                writer.name("sight_auto_on").value(resource.dragLimit == 1);

                writer.name("assist").beginObject();
                writer.name("enable").value(resource.offset == 1);
                if (resource.offset == 1) {
                    boolean isKeyActivate = resource.flags == 1;
                    writer.name("activate").value(isKeyActivate ? "key" : "touch");
                    writer.name("intensity").value(resource.mask);
                    writer.name("intensity_left").value(resource.cycle);
                    writer.name("intensity_right").value(resource.timeout);
                }
                writer.endObject();

                writer.name("gyroscope").beginObject();
                writer.name("enable").value(resource.threshold == 1);
                if (resource.threshold == 1) {
                    String gyroscopeActivate = "sight";
                    switch (resource.level) {
                        case 0:
                            gyroscopeActivate = "key";
                            break;
                        case 1:
                            gyroscopeActivate = "auto";
                            break;
                    }
                    writer.name("activate").value(gyroscopeActivate);
                    writer.name("intensity").value(resource.hold);
                    if (resource.scriptName != null) {
                        writer.name("key").value(resource.scriptName);
                    }
                }
                writer.endObject();

                writer.name("right_drop").beginObject();
                writer.name("enable").value(resource.touchCount == 1);
                writer.endObject();

                writer.name("toggle_mouse").beginObject();
                writer.name("enable").value(resource.lastTick == 1);
                if (resource.lastTick == 1) {
                    writer.name("delay").value(resource.tickRate);
                    writer.name("call").value(resource.tickBias);
                }
                writer.endObject();

                writer.name("relock_mouse").beginObject();
                writer.name("enable").value(resource.holdTicks == 1);
                if (resource.holdTicks == 1) {
                    writer.name("delay").value(resource.holdLimit);
                    writer.name("touch_type").value(resource.holdCount);
                }
                writer.endObject();

                writer.name("repush_joystick").beginObject();
                writer.name("enable").value(resource.holdMode == 1);
                if (resource.holdMode == 1) {
                    writer.name("delay").value(resource.holdDelay);
                }
                writer.endObject();
                break;
            }
        }

        // cancel_throw and get_on_off are written only for accel 0 to 4. An unlisted accel such as
        // 31 gets type "normal" from the default above but none of these two keys.
        switch (resource.accel) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                writer.name("cancel_throw").value(resource.cancelThrow);
                writer.name("get_on_off").value(resource.getOnOff);
                break;
            }
            default: {
                break;
            }
        }

        // mode must be non-null here, because equals is called on it. A mode other than "MOUSE" or
        // "WHEEL" adds no device block.
        if (resource.mode.equals("MOUSE")) {
            writer.name("mouse").beginObject();
            writer.name("sensitivity").value(resource.pressCount);
            writer.name("pointer_sensitivity").value(resource.pressKeys);
            if (resource.pressCodes != null) {
                writer.name("switch").value(resource.pressCodes);
            }
            writer.name("horizontal_sensitivity").value(resource.pressNames);
            writer.name("vertical_sensitivity").value(resource.pressMode);
            if (resource.axisName != null) {
                writer.name("switch2").value(resource.axisName);
            }
            writer.name("auto_release_delay").value(resource.axisIndex);
            // lock_unlock_call is written whatever lastTick is. It repeats the tickBias value from
            // the toggle_mouse block.
            writer.name("lock_unlock_call").value(resource.tickBias);

            // follow_left comes from axisInvert and follow_right comes from axisScale.
            writer.name("follow_left").value(resource.axisInvert);
            writer.name("follow_right").value(resource.axisScale);

            if (resource.wheelName != null) {
                writer.name("follow_switch").value(resource.wheelName);
            }
            // touchBounds is read only when touchMode is 1, so it may be null otherwise.
            if (resource.touchMode == 1) {
                writer.name("mouse_locked_region").value(resource.touchBounds.flattenToString());
            }
            writer.endObject();
        } else if (resource.mode.equals("WHEEL")) {
            writer.name("wheel").beginObject();
            writer.name("sensitivity").value(resource.touchSlots);
            if (resource.touchName != null) {
                writer.name("switch").value(resource.touchName);
            }
            writer.endObject();
        }

        // The "shadow" key is left out entirely when macroEvents is null or empty. It is never
        // written as an empty array.
        ArrayList<KeyMappingItem> shadow = resource.macroEvents;
        if (shadow != null && !shadow.isEmpty()) {
            writer.name("shadow").beginArray();

            for (final KeyMappingItem array : shadow) {
                writer.beginObject();
                // These five fields are written for every shadow item, whatever its mode.
                writer
                        .name("position").beginObject().name("x").value(array.position.x).name("y").value(array.position.y).endObject()
                        .name("desc").value(array.label)
                        .name("fire_simulator_gpkey").value(array.flags)
                        .name("relock_mouse_touch_type").value(array.columns)
                        .name("relock_mouse_delay").value(array.maxX);

                // Shadow items share the mapping type codes and add two of their own, 31 and 32.
                // Modes with no case here (1, 5, 7 to 9, 21, 22, 27 to 30 and any unknown value)
                // write no "type" key at all.
                switch (array.mode) {
                    case 0: {
                        writer.name("type").value("normal");
                        break;
                    }
                    case 2: {
                        writer.name("type").value("press");
                        break;
                    }
                    case 3: {
                        writer.name("type").value("release");
                        break;
                    }
                    case 4: {
                        writer.name("type").value("double");
                        break;
                    }
                    case 6: {
                        writer.name("type").value("switch_weapon");
                        break;
                    }
                    case 10: {
                        writer.name("type").value("increase_intensity");
                        break;
                    }
                    case 11: {
                        writer.name("type").value("decrease_intensity");
                        break;
                    }
                    case 12: {
                        writer.name("type").value("choose_sight");
                        break;
                    }
                    case 13: {
                        writer.name("type").value("quick_setting");
                        break;
                    }
                    case 14: {
                        writer.name("type").value("general_setting");
                        break;
                    }
                    case 15: {
                        writer.name("type").value("toggle_osd");
                        break;
                    }
                    case 16: {
                        writer.name("type").value("toggle_driver_mode");
                        break;
                    }
                    case 17: {
                        writer.name("type").value("lock_driver_mode");
                        break;
                    }
                    case 18: {
                        writer.name("type").value("unlock_driver_mode");
                        break;
                    }
                    case 19: {
                        writer.name("type").value("min_sight");
                        break;
                    }
                    case 20: {
                        writer.name("type").value("max_sight");
                        break;
                    }
                    case 23: {
                        writer.name("type").value("moba_cancel");
                        break;
                    }
                    case 24: {
                        writer.name("type").value("toggle_auto_click");
                        break;
                    }
                    case 25: {
                        writer.name("type").value("toggle_simulator");
                        break;
                    }
                    case 26: {
                        writer.name("type").value("fire_simulator");
                        break;
                    }
                    case 31: {
                        writer.name("type").value("relock_mouse");
                        break;
                    }
                    case 32: {
                        writer.name("type").value("repush_joystick");
                        break;
                    }
                    default: {
                        break;
                    }
                }

                writer.endObject();
            }
            writer.endArray();
        }
    }

    /**
     * 将方向键映射的各项写入当前已打开的 JSON 对象
     */
    public static void writeDirectionBinding(MouseConfig resource, JsonWriter writer) throws IOException {

        // Same common fields as writeKeyBinding2. origin and cursor must be non-null.
        writer
                .name("key").value(resource.mode)
                .name("desc").value(resource.label)
                .name("position").beginObject().name("x").value(resource.origin.x).name("y").value(resource.origin.y).endObject()
                .name("s_position").beginObject().name("x").value(resource.cursor.x).name("y").value(resource.cursor.y).endObject();

        // curve 为方向下标：n, s, w, e, nw, ne, sw, se
        String direction = new String[]{"n", "s", "w", "e", "nw", "ne", "sw", "se"}[resource.curve];

        // A curve outside 0 to 7 throws ArrayIndexOutOfBoundsException before this point. By then
        // key, desc and both positions are already in the writer. For example, curve 5 writes
        // "ne". distance comes from fade and duration comes from radius.
        writer
                .name("direction").value(direction)
                .name("distance").value(resource.fade)
                .name("duration").value(resource.radius);

        // This shadow output matches the one in writeKeyBinding2 field for field, including the
        // omitted array when the list is null or empty. Change both together.
        ArrayList<KeyMappingItem> shadow = resource.macroEvents;
        if (shadow != null && !shadow.isEmpty()) {
            writer.name("shadow").beginArray();

            for (final KeyMappingItem array : shadow) {
                writer.beginObject();
                writer
                        .name("position").beginObject().name("x").value(array.position.x).name("y").value(array.position.y).endObject()
                        .name("desc").value(array.label)
                        .name("fire_simulator_gpkey").value(array.flags)
                        .name("relock_mouse_touch_type").value(array.columns)
                        .name("relock_mouse_delay").value(array.maxX);

                // As in writeKeyBinding2, modes without a case write no "type" key for that item.
                switch (array.mode) {
                    case 0: {
                        writer.name("type").value("normal");
                        break;
                    }
                    case 2: {
                        writer.name("type").value("press");
                        break;
                    }
                    case 3: {
                        writer.name("type").value("release");
                        break;
                    }
                    case 4: {
                        writer.name("type").value("double");
                        break;
                    }
                    case 6: {
                        writer.name("type").value("switch_weapon");
                        break;
                    }
                    case 10: {
                        writer.name("type").value("increase_intensity");
                        break;
                    }
                    case 11: {
                        writer.name("type").value("decrease_intensity");
                        break;
                    }
                    case 12: {
                        writer.name("type").value("choose_sight");
                        break;
                    }
                    case 13: {
                        writer.name("type").value("quick_setting");
                        break;
                    }
                    case 14: {
                        writer.name("type").value("general_setting");
                        break;
                    }
                    case 15: {
                        writer.name("type").value("toggle_osd");
                        break;
                    }
                    case 16: {
                        writer.name("type").value("toggle_driver_mode");
                        break;
                    }
                    case 17: {
                        writer.name("type").value("lock_driver_mode");
                        break;
                    }
                    case 18: {
                        writer.name("type").value("unlock_driver_mode");
                        break;
                    }
                    case 19: {
                        writer.name("type").value("min_sight");
                        break;
                    }
                    case 20: {
                        writer.name("type").value("max_sight");
                        break;
                    }
                    case 23: {
                        writer.name("type").value("moba_cancel");
                        break;
                    }
                    case 24: {
                        writer.name("type").value("toggle_auto_click");
                        break;
                    }
                    case 25: {
                        writer.name("type").value("toggle_simulator");
                        break;
                    }
                    case 26: {
                        writer.name("type").value("fire_simulator");
                        break;
                    }
                    case 31: {
                        writer.name("type").value("relock_mouse");
                        break;
                    }
                    case 32: {
                        writer.name("type").value("repush_joystick");
                        break;
                    }
                    default: {
                        break;
                    }
                }

                writer.endObject();
            }
            writer.endArray();
        }
    }

    public int index = 0;
}
