package com.ixvivel.game.floatview;

import android.graphics.Point;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.KeyUtils;
import minenex.MappingPoint;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.shared.EffectMode;
import com.google.gson.stream.JsonReader;

public final class GameConfig {

    public static final class HotQuestion {
    }

    public static class Config {
        /**
         * These two fields use JSON names that differ from the field names.
         */
        @JsonFields.Key("app_name")
        public String appName;
        public String author;
        public String boundAddress;
        public String data;
        public String date;
        public String description;
        public String deviceName;
        public boolean downloaded;
        public boolean favorite;
        public int format;
        public String icon;
        public int locked;
        public String md5;
        public String name;
        @JsonFields.Key("package")
        public String packageName;
        public String resolution;
    }

    public interface Callback {
        void onResult(String result, boolean success);
    }

    public static GameConfig instance;
    public String[] primaryValues;
    public String[] secondaryValues;
    public String primaryText = "";
    public String secondaryText = "";
    public int status = 0;
    public boolean firstBusy = false;
    public Callback firstCallback = null;
    public boolean secondBusy = false;
    public Callback secondCallback = null;
    public boolean thirdBusy = false;
    public Callback thirdCallback = null;
    public long firstTimestamp = 0L;
    public boolean fourthBusy = false;
    public Callback fourthCallback = null;
    public Callback fifthCallback = null;
    public long secondTimestamp = 0L;
    public HotQuestion[] hotQuestions = null;
    public HotQuestion[] secondaryHotQuestions = null;
    public final HashMap firstCache = new HashMap<>();
    public final HashMap secondCache = new HashMap<>();
    public final HashMap thirdCache = new HashMap<>();
    public final HashMap fourthCache = new HashMap<>();
    public final HashMap fifthCache = new HashMap<>();
    public final HashMap sixthCache = new HashMap<>();
    public Config[] configs = null;
    public boolean fifthBusy = false;
    public Callback sixthCallback = null;
    public boolean sixthBusy = false;
    public int counter = 0;

    /**
     * Parses a layout document into one MouseConfig per element of "keys". Any failure returns
     * null, never a partial list. Header fields are read only to move past them.
     */
    public static ArrayList parseKeyList(String text) {
        try {
            JsonReader jsonReader = new JsonReader(new StringReader(text));
            // Lenient mode accepts input that strict JSON parsing would reject.
            jsonReader.setLenient(true);
            ArrayList keyList = new ArrayList();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                case "format":
                    jsonReader.nextInt();
                    continue;
                case "name":
                case "author":
                case "description":
                case "deviceName":
                case "date":
                case "package":
                case "app_name":
                case "resolution":
                    readNullableString(jsonReader);
                    continue;
                case "keys":
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        // A key object can hold several typed entries, and all of them fill this
                        // same MouseConfig, so a later entry can overwrite the state set by an
                        // earlier one.
                        MouseConfig mouseConfig = new MouseConfig();
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            String type = jsonReader.nextName();
                            // -1 marks any name not listed below and sends it to the default
                            // branch.
                            int state = -1;
                            switch (type) {
                            case "touch":
                                state = 0;
                                break;
                            case "joystick":
                                state = 1;
                                break;
                            case "swipe":
                                state = 2;
                                break;
                            case "macro":
                                state = 3;
                                break;
                            }
                            switch (state) {
                            case 0:
                                jsonReader.beginObject();
                                // Touch, swipe and macro store states 0, 1 and 2; joystick leaves
                                // state to parseNavigate.
                                mouseConfig.state = 0;
                                parseConfig(mouseConfig, jsonReader);
                                break;
                            case 1:
                                jsonReader.beginObject();
                                parseNavigate(mouseConfig, jsonReader);
                                break;
                            case 2:
                                jsonReader.beginObject();
                                mouseConfig.state = 1;
                                parseAction(mouseConfig, jsonReader);
                                break;
                            case 3:
                                jsonReader.beginObject();
                                mouseConfig.state = 2;
                                parseScript(mouseConfig, jsonReader);
                                break;
                            default:
                                // Unknown entry: skip its value, there is no object to close
                                jsonReader.skipValue();
                                continue;
                            }
                            // Closes the entry's own object opened in the case above, so the
                            // helpers must stop before its closing brace.
                            jsonReader.endObject();
                        }
                        jsonReader.endObject();
                        // Added even when the object held no known entry.
                        keyList.add(mouseConfig);
                    }
                    jsonReader.endArray();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
                }
            }
            jsonReader.endObject();
            jsonReader.close();
            return keyList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts macro events into key actions in event order. Null events and modes without a case
     * are dropped, and a null event list gives an empty list.
     */
    public static ArrayList buildKeyList(MouseConfig mouseConfig) {
        ArrayList ret;
        int i;
        EffectMode.KeyAction keyAction;
        ret = new ArrayList();
        ArrayList macroEvents = mouseConfig.macroEvents;
        if (macroEvents != null) {
            for (i = 0; i < macroEvents.size(); i++) {
                boolean add = true;
                MappingPoint item = (MappingPoint) macroEvents.get(i);
                if (item != null) {
                    keyAction = new EffectMode.KeyAction();
                    // Each action gets its own copy of the position, so the edits below leave the
                    // event untouched.
                    Point pointF = new Point(item.position);
                    keyAction.point = pointF;
                    switch (item.mode) {
                    case 0:
                        keyAction.keyCode = 0;
                        break;
                    case 2:
                        keyAction.keyCode = 2;
                        break;
                    case 3:
                        keyAction.keyCode = 3;
                        break;
                    case 4:
                        keyAction.keyCode = 4;
                        break;
                    case 6:
                        keyAction.keyCode = 68;
                        break;
                    case 10:
                        keyAction.keyCode = 78;
                        break;
                    case 11:
                        keyAction.keyCode = 79;
                        break;
                    case 12:
                        keyAction.keyCode = 82;
                        break;
                    case 13:
                        keyAction.keyCode = 67;
                        break;
                    case 14:
                        keyAction.keyCode = 83;
                        break;
                    case 15:
                        keyAction.keyCode = 66;
                        break;
                    case 16:
                        keyAction.keyCode = 84;
                        break;
                    case 17:
                        keyAction.keyCode = 85;
                        break;
                    case 18:
                        keyAction.keyCode = 86;
                        break;
                    case 19:
                        keyAction.keyCode = 91;
                        break;
                    case 20:
                        keyAction.keyCode = 92;
                        break;
                    case 23:
                        keyAction.keyCode = 100;
                        break;
                    case 24:
                        keyAction.keyCode = 103;
                        break;
                    case 26:
                        // This mode expands into two actions (109 and 111)
                        pointF.x = 2;
                        pointF.y = item.flags;
                        keyAction.keyCode = 109;
                        ret.add(keyAction);
                        keyAction = new EffectMode.KeyAction();
                        Point pointF1 = new Point(item.position);
                        keyAction.point = pointF1;
                        pointF1.x = 3;
                        pointF1.y = item.flags;
                        // The break leads to the add below, which adds this second action after
                        // the first.
                        keyAction.keyCode = 111;
                        break;
                    default:
                        add = false;
                        break;
                    }
                    if (add) {
                        ret.add(keyAction);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Parses one script object the same way as a macro entry in parseKeyList, with state 2. Any
     * failure returns null.
     */
    public static MouseConfig parseKeyBinding(String text) {
        try {
            JsonReader jsonReader = new JsonReader(new StringReader(text));
            jsonReader.setLenient(true);
            MouseConfig mouseConfig = new MouseConfig();
            mouseConfig.state = 2;
            jsonReader.beginObject();
            parseScript(mouseConfig, jsonReader);
            jsonReader.endObject();
            jsonReader.close();
            return mouseConfig;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only if keyName resolves to exactly one key byte and some mapping with smoothing 1
     * resolves to two or more bytes whose first equals it. An empty mapping list gives false.
     */
    public static boolean matchesKey(String keyName, List<MouseConfig> keyMappings, int keySystem) {
        List<Byte> validKeys = KeyUtils.getKeyBytes(keySystem, keyName);
        if (validKeys.size() != 1) {
            return false;
        }

        byte targetKey = validKeys.get(0);

        for (int i = 0; i < keyMappings.size(); i++) {
            MouseConfig config = keyMappings.get(i);
            List<Byte> mappingKeys = KeyUtils.getKeyBytes(keySystem, config.mode);
            // A mapping that resolves to a single byte never matches here.
            if (mappingKeys.size() > 1 && targetKey == mappingKeys.get(0) && config.smoothing == 1) {
                return true;
            }
        }
        return false;
    }
}
