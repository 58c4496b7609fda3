/*
 * Stores the app's key-mapping configs and macros and turns each mapped key into device packets.
 * It parses and writes the JSON form of a mapping and sends a parsed mapping through InputClient
 * as profile, touch, swipe or macro packets. It also caches configs, macros and favourite lists
 * read from encrypted files under FileStorage. loadMacros, loadConfigs and loadHotQuestions fill
 * the in-memory maps at construction and again after each download task saves new data, so the
 * files are what the maps are rebuilt from. applyPackageConfig and applyWeaponConfig load a game's
 * keys from DbManager, create a default config on first use, and push each key through
 * sendKeyEvents. Network work runs on AsyncTask's pool, and a boolean field per request kind
 * refuses a second request of that kind until the first one reports back.
 */
package com.ixvivel.game.floatview;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonWriter;
import android.util.TypedValue;
import androidx.appcompat.widget.AppHelpers;
import app.core.FileStorage;
import app.core.HttpHelper;
import app.core.PackedSize;
import app.minenex.DbManager;
import app.minenex.KeyMappingItem;
import app.minenex.MacroPoint;
import app.minenex.MacroSlot;
import app.minenex.OverlayManager;
import app.shared.EffectMode;
import app.shared.FeatureFlags;
import codec.QrCodeDecoder;
import com.ixvivel.game.R;
import com.ixvivel.game.device.DeviceNameNormalizer;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.KeyCodeTable;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.QuestionActivity;
import com.ixvivel.game.device.ScreenRectTask;
import com.ixvivel.game.device.StringPairSendTask;
import com.ixvivel.game.device.WeaponAimController;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;
import com.ixvivel.game.util.PcConnection;
import com.ixvivel.input.api.WeaponConfig;
import app.core.ServerUrls;
import filter.KalmanFilter;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import linalg.Matrix;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import strings.StringBuilders;

// Configuration store that keeps saved configs, macros, hot questions and favourites,
// and runs their background download, upload and save tasks.
public final class GameConfig {

    /**
     * MD5 strings of the favourite configs, read from the config directory's favorite.cfg; isAlias
     * checks against it, and loadConfigs and setConfigFavorite rewrite it.
     */
    public String[] aliases;

    /**
     * MD5 strings of the favourite macros, read from the macro directory's favorite.cfg;
     * isFavorite checks against it, and loadMacros and setMacroFavorite rewrite it.
     */
    public String[] favoriteKeys;

    /**
     * Package name of the current game, set by grabGame; applyConfig, hasGrabEnabled,
     * findWeaponByKey and applyWeaponConfig look up configs under this name, and getVersion
     * returns it.
     */
    public String currentName = "";

    /**
     * Sent together with the package name by grabGame's StringPairSendTask.
     */
    public String label = "";

    /**
     * Device type that grabGame takes from FeatureFlags for the current package; getIndex returns
     * it and sendKeyEvents passes it to FeatureFlags.isEnabled before the sight check.
     */
    public int index = 0;

    /**
     * True while a macro upload is running; saveMacro refuses to start a second upload until
     * MacroUploadTask clears it.
     */
    public boolean dirty = false;

    /**
     * Receives the result of the running macro upload.
     */
    public Callback listener = null;

    /**
     * True while DownloadMacroTask runs; loadConfigsAsync ignores calls while it is set.
     */
    public boolean downloadingMacro = false;

    /**
     * Receives the result of the running macro download.
     */
    public Callback loadCallback = null;

    /**
     * True while DownloadConfigTask runs; queryStatusAsync returns false instead of starting a
     * second download.
     */
    public boolean enabled = false;

    /**
     * Receives the result of the running config download.
     */
    public Callback checkCallback = null;

    /**
     * Time in milliseconds of the last non-empty download of the default config list.
     */
    public long timestamp = 0L;

    /**
     * Cleared by both question download tasks when they finish.
     */
    public boolean downloadingQuestions = false;

    /**
     * Receives the result of DownloadHotQuestionTask.
     */
    public Callback configCallback = null;

    /**
     * Receives the result of DownloadQuestionTask.
     */
    public Callback callback = null;

    /**
     * Time in milliseconds of the last non-empty hot question download.
     */
    public long duration = 0L;

    /**
     * Hot questions read from hotquestion.cfg by loadHotQuestions.
     */
    public HotQuestion[] hotQuestions = null;

    /**
     * Questions parsed straight from DownloadQuestionTask's reply; they are never written to a
     * file.
     */
    public HotQuestion[] downloadedQuestions = null;

    /**
     * Downloaded macros, keyed by file name without ".m"; loadMacros rebuilds the map and
     * getMacros searches it.
     */
    public final HashMap downloadedMacros = new HashMap();

    /**
     * Alias to time of the last non-empty macro download for it; needsRefresh compares against
     * these stamps.
     */
    public final HashMap cacheByPath = new HashMap();

    /**
     * Saved macros keyed by package or device name, which is also the file name without ".m";
     * saveMacro, removeMacro and saveMacros change it, and loadMacros rebuilds it.
     */
    public final HashMap cacheByDevice = new HashMap();

    /**
     * Downloaded configs, keyed by file name without ".c"; loadConfigs rebuilds it and findConfigs
     * searches it.
     */
    public final HashMap configsByAlias = new HashMap();

    /**
     * Alias to time of the last non-empty config download for it; isConfigStale compares against
     * these stamps.
     */
    public final HashMap cache = new HashMap();

    /**
     * Saved configs keyed by package name, which is also the file name without ".c"; saveConfig,
     * addConfig and removeConfig change it, and saveConfigs writes one entry per file.
     */
    public final HashMap configsByKey = new HashMap();

    /**
     * Default config list read from default.c; applyPackageConfig picks the first entry matching
     * the package and device when it creates a config.
     */
    public Config[] defaultConfigs = null;

    /**
     * True while a config upload is running; saveConfig refuses to start a second upload until
     * ConfigUploadTask clears it.
     */
    public boolean changed = false;

    /**
     * Receives the result of the running config upload.
     */
    public Callback downloadCallback = null;

    /**
     * Flipped on every applyConfig call to alternate between two joystick radii.
     */
    public boolean autoRepeat = false;

    /**
     * Offset type (-1, 0 or 1) stored by setSelectedIndex from sendKeyEvents' joystick branch.
     */
    public int mode = 0;

    /**
     * Lazily created single instance; see getInstance.
     */
    public static GameConfig instance;

    /**
     * Member names used by parseNavigate, parseSwipe and parseScript. parseConfig and the writers
     * spell the same names as literals, so a rename must be made in both places or saved files
     * stop round-tripping.
     */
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
     * Parses a whole config document into one MouseConfig per "keys" element. The document header
     * is read and discarded, and unknown top-level members are skipped. Any exception is printed
     * and makes the whole result null rather than a partial list, and applyPackageConfig treats
     * that null as having no keys.
     */
    public static ArrayList parseKeyList(String text) {
        try {
            JsonReader jsonReader = new JsonReader(new StringReader(text));
            // Lenient mode accepts relaxed syntax such as unquoted names or single-quoted strings,
            // which the strict reader would reject.
            jsonReader.setLenient(true);
            ArrayList keyList = new ArrayList();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                case "format":
                    // format must be a number: a string value makes nextInt throw, and the whole
                    // parse then returns null.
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
                    // Header strings go through readString, so a JSON null in them is accepted
                    // rather than failing the parse.
                    readString(jsonReader);
                    continue;
                case "keys":
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        // Each array element becomes one MouseConfig filled by every known member
                        // in it, so an element holding both "touch" and "swipe" is filled twice
                        // and ends with the later member's state.
                        MouseConfig mouseConfig = new MouseConfig();
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            String type = jsonReader.nextName();
                            // The member name is first turned into a 0 to 3 selector, and -1 marks
                            // an unknown name that falls to the default branch.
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
                                mouseConfig.state = 0;
                                parseConfig(mouseConfig, jsonReader);
                                break;
                            case 1:
                                // The joystick branch leaves state at MouseConfig's starting
                                // value; saveConfig and sendKeyEvents recognise a joystick by its
                                // single key byte 1, not by state.
                                jsonReader.beginObject();
                                parseNavigate(mouseConfig, jsonReader);
                                break;
                            case 2:
                                jsonReader.beginObject();
                                mouseConfig.state = 1;
                                parseSwipe(mouseConfig, jsonReader);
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
                            // Closes the member object that the chosen branch opened. The parse
                            // helpers stop as soon as hasNext is false, which leaves the end token
                            // for this call.
                            jsonReader.endObject();
                        }
                        jsonReader.endObject();
                        // An element with no recognised member is still added, giving a
                        // MouseConfig with all defaults.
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
     * Turns a mapping's shadow events (macroEvents) into EffectMode.KeyAction entries for the
     * packet senders. Each listed event mode gets a fixed key code and a copy of the event
     * position. Other modes are dropped and null events skipped. A null event list yields an empty
     * list, never null, so callers can pass the result straight on.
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
                KeyMappingItem item = (KeyMappingItem) macroEvents.get(i);
                if (item != null) {
                    keyAction = new EffectMode.KeyAction();
                    // The position is copied so that the mode 26 case can overwrite the
                    // coordinates without changing the stored event.
                    Point pointF = new Point(item.position);
                    keyAction.point = pointF;
                    switch (item.mode) {
                    // Modes 0, 2, 3 and 4 keep their own number as the key code, and every other
                    // listed mode maps to the code in its case; for example an event of mode 10
                    // becomes key code 78.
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
                        // Both actions carry data in the point instead of a position. With flags
                        // 5, the first action is (2, 5) with code 109 and the second is (3, 5)
                        // with code 111.
                        pointF.y = item.flags;
                        keyAction.keyCode = 109;
                        ret.add(keyAction);
                        keyAction = new EffectMode.KeyAction();
                        Point pointF1 = new Point(item.position);
                        keyAction.point = pointF1;
                        pointF1.x = 3;
                        pointF1.y = item.flags;
                        keyAction.keyCode = 111;
                        break;
                    default:
                        // Modes such as 31 and 32 add nothing here; the event loop at the end of
                        // sendKeyEvents sends those as their own profiles.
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
     * Parses a standalone macro document, the form saveMacro writes, into a MouseConfig with state
     * 2. Members are handled as for a "macro" element of a full config, header members are
     * ignored, and any error gives null.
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
     * Reports whether keyName resolves to exactly one key byte that is also the first byte of some
     * multi-byte mapping whose getSmoothing() is 1. A name that resolves to zero or several bytes
     * always gives false. applyWeaponConfig uses the answer to pick the deviceIndex for
     * sendKeyEvents.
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
            // Only combinations count: a mapping that resolves to a single byte never matches,
            // even for the same key. With keyName resolving to [4] and a mapping resolving to [4,
            // 5] with smoothing 1, the result is true.
            if (mappingKeys.size() > 1 && targetKey == mappingKeys.get(0) && config.smoothing == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pushes one key mapping to the input device with handle flag. The mapping name is resolved to
     * key bytes; a single byte 1 goes to the joystick touch packet, and any other result goes to
     * the family getState() selects. For those keys the shadow events of modes 31 and 32 follow as
     * extra profiles. deviceIndex fills the last byte of most packets and is 0 or 1 when
     * applyWeaponConfig calls.
     */
    public static void sendKeyEvents(Context context, MouseConfig mc, int deviceIndex, int flag) {
        // A mapping whose name equals this device's quick key name sends nothing.
        if (GameSettings.getInstance().getQuickKeyName(flag).equals(mc.getMode())) {
            return;
        }
        Device deviceService = Device.getInstance();

        // state is null when no device matches flag; the mouse2 lookup, simulator setup, joystick
        // navigation and mouse2 layout packets are then skipped.
        Device.DeviceState state = deviceService.findDevice(flag);
        // 获取 keyBytes
        List<java.lang.Byte> keyBytes = KeyUtils.getKeyBytes(flag, mc.getMode());
        // An empty byte list means the name is not a key of this device. Only mouse2 devices get a
        // second lookup, and for other devices keyBytes stays empty and nothing below runs.
        if (keyBytes.size() == 0) {
            // mouse2: ids inside the device's own id range are shifted to start at 233
            if (state != null && state.isMouse2()) {
                Device.DeviceConfig mouse2Config = state.getConfig();
                if (mouse2Config != null) {
                    int mouse2MinId = mouse2Config.getMinId();
                    int mouse2MaxId = mouse2Config.getMaxId();

                    for (KeyCodeTable.KeyCode key : KeyCodeTable.getInstance().getKeys()) {
                        // Every table entry with a one-byte code and this name is added, so
                        // duplicate names add several bytes. With a device range of 200 to 210,
                        // code 205 is added as 205 - 200 + 233 = 238, while the PC connection gets
                        // the unshifted 205.
                        if (key.code <= 0xFF && key.name.equals(mc.getMode())) {
                            int code = key.code;
                            if (code >= mouse2MinId && code <= mouse2MaxId) {
                                code = code - mouse2MinId + 233;
                            }
                            keyBytes.add((byte) code);
                            PcConnection.getInstance().sendKeyboardKey(key.code);
                        }
                    }
                }
            }
        }

        if (keyBytes.size() > 0) {
            InputClient client = InputClient.getInstance();
            Point cursor = mc.getOrigin();
            Point point = new Point(cursor);
            // Virtual-key setup runs only for a single-byte key on a known device whose config
            // marks this mapping name as simulated.
            if (state != null && keyBytes.size() == 1) {
                if (deviceService.getConfig(state.getName2()).isSimulated(mc.getMode())) {
                    int simulatorDelay = mc.getLastY();
                    // A simulator size (lastY) of 0 means "unset" and falls back to the global simulator size.
                    if (simulatorDelay == 0) {
                        simulatorDelay = GameSettings.getInstance().getSimulatorSize();
                    }
                    PackedSize size = new PackedSize(context, simulatorDelay);
                    client.addVirtual(flag, keyBytes.get(0), size.getFlags(), size.getHeightPx(), size.getWidthPx(),
                            point);

                    Point cursorAlt = mc.getCursor();
                    // A cursor with both coordinates negative, such as (-1, -1), counts as unset
                    // and keeps the origin. Otherwise every packet below uses the cursor position
                    // instead.
                    if (cursorAlt.x >= 0 || cursorAlt.y >= 0) {
                        point = new Point(cursorAlt);
                    }
                }
            }

            // A single key byte 1 is the joystick; saveConfig uses the same test to write the
            // mapping as a "joystick" entry.
            if (keyBytes.size() == 1 && keyBytes.get(0) == 1) {
                byte pickCode = KeyUtils.getKeyByte(flag, mc.getProfileName());
                float gain = mc.getGain();
                // The joystick radius is stored in dp and converted for this screen, so a gain of
                // 60 at density 3.0 becomes 180 px.
                int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gain, context.getResources().getDisplayMetrics());
                ArrayList<java.lang.Byte> navigate = new ArrayList<>();
                // offsetType ends as 1, 0 or -1 and is stored in GameConfig.mode through
                // setSelectedIndex; unless the step branch runs, it stays 0.
                int offsetType = 0;

                if (state != null) {
                    Device.DeviceConfig infoConfig = deviceService.getConfig(state.getName2());
                    // Navigate bytes are filled only when the device config supports the MOUSE
                    // key; otherwise the list goes out empty.
                    if (infoConfig != null && infoConfig.isKeySupported("MOUSE")) {
                        int mode = mc.getActive();
                        // Navigate modes other than 0 or 1 send four zero navigate bytes and switch
                        // to mouse navigation. A caption key byte of 0 skips the extra 0x25
                        // profile.
                        if (mode != 0 && mode != 1) {
                            navigate.add((byte) 0);
                            navigate.add((byte) 0);
                            navigate.add((byte) 0);
                            navigate.add((byte) 0);

                            client.setNavigateByMouse(flag, mc.getMaxTicks(), true);

                            String pickName = mc.getCaption();
                            byte aimByte = KeyUtils.getKeyByte(flag, pickName);
                            if (aimByte != 0) {
                                ArrayList<java.lang.Byte> pickGroup = new ArrayList<>();
                                pickGroup.add(aimByte);
                                client.sendProfile(flag, pickGroup, (byte) 2, (byte) 0x25, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                            }
                        } else {
                            // Modes 0 and 1 send one byte per name from the device config, and a
                            // null name is sent as 0 so the byte positions stay fixed.
                            List<String> names = infoConfig.getNavigateKeyNames(mode);
                            for (String name : names) {
                                byte left = (null == name) ? 0 : KeyUtils.getKeyByte(flag, name);
                                navigate.add(left);
                            }
                        }
                    }
                }

                // By default the pick key itself goes out as the group hint; the step branch
                // replaces it with 0.
                byte groupHint = pickCode;

                int stepMode = mc.getStep();
                // With step mode 1 the pick key is sent as its own 0x23 profile instead of as the
                // group hint, and the width sets offsetType: 150 gives 1, exactly 100 gives 0 and
                // 80 gives -1.
                if (stepMode == 1 && pickCode != 0) {
                    ArrayList<java.lang.Byte> nav = new ArrayList<>();
                    nav.add(pickCode);
                    client.sendProfile(flag, nav, (byte) 2, (byte) 0x23, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                    if (mc.getWidth() > 100) {
                        offsetType = 1;
                        groupHint = 0;
                    } else {
                        int width = mc.getWidth();
                        groupHint = 0;
                        if (width >= 100) {
                            offsetType = 0;
                        } else {
                            offsetType = -1;
                            groupHint = 0;
                        }
                    }
                }

                GameConfig.getInstance().setSelectedIndex(offsetType);
                int bottomInset = mc.getMinTicks();
                // Only a keep-pressing mode (minTicks) of exactly 1 enables auto move.
                boolean enableAutoMove = (bottomInset == 1);
                // Pace, wait and width are cast to bytes, so a value such as 200 keeps its low
                // eight bits but reads as negative in Java.
                client.sendTouchPacket(flag, keyBytes, point, radius, (byte) mc.getPace(),
                        (byte) mc.getWait(), groupHint, (byte) mc.getWidth(), navigate, enableAutoMove);

                int padding = radius;
                int centerX = point.x;
                int centerY = point.y;
                // The joystick region is a square centred on the touch point, with the pixel
                // radius as half its side. Point (500, 800) with radius 180 gives left 320, top
                // 620, right 680 and bottom 980.
                client.setJoyStickRegion(new Rect(centerX - padding, centerY - padding, centerX + padding, centerY + padding));
            } else {
                // The state selects the packet family: 0 for key actions, 1 for a swipe, 2 for an
                // effect macro. Any other value sends only the macro events at the end.
                int action = mc.getState();
                if (action == 0) {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

                    int settleDelay;
                    byte position;
                    byte lockMode;
                    int verticalPixels;
                    int modifierCode;
                    byte flags;
                    int flagValue;
                    int profileSelector;

                    // lockFlag comes from getAccel(). The numbers it is compared with below are
                    // the ones parseConfig assigns to type names, for example 5 for "link", 7 for
                    // "extend_vision" and 27 for "mouse_keys".
                    int lockFlag = mc.getAccel();
                    if (lockFlag == 0) {
                        // Only lockFlag 0 and 1 fill the lock fields from the mapping. The
                        // deadzone is divided by ten into one byte, so 85 is sent as 8.
                        position = (byte) (mc.getDeadzone() / 10);
                        lockMode = (byte) mc.invert;
                        modifierCode = (mc.getFlags() == 1) ? 1 : 0;

                        verticalPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.mask, metrics);
                        // The byte field is capped at 0xFF while the full pixel value travels
                        // separately as verticalPixels: 100 dp at density 3.0 is 300 px, sent as
                        // 0xFF and as 300.
                        flags = (verticalPixels > 0xFF) ? (byte) 0xFF : (byte) verticalPixels;
                        settleDelay = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getCycle(), metrics);
                        flagValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getTimeout(), metrics);
                        profileSelector = 0;
                    } else if (lockFlag == 1) {
                        position = (byte) (mc.getDeadzone() / 10);
                        lockMode = (byte) mc.invert;
                        modifierCode = (mc.getFlags() == 1) ? 1 : 0;

                        verticalPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.mask, metrics);
                        flags = (verticalPixels > 0xFF) ? (byte) 0xFF : (byte) verticalPixels;
                        settleDelay = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getCycle(), metrics);
                        flagValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getTimeout(), metrics);
                        profileSelector = 1;
                    } else if (lockFlag == 2) {
                        // lockFlag 2 to 5 send zero for every lock field and differ only in
                        // profileSelector; 5 uses selector 7, not 5.
                        position = 0;
                        lockMode = 0;
                        modifierCode = 0;
                        verticalPixels = 0;
                        flags = 0;
                        settleDelay = 0;
                        flagValue = 0;
                        profileSelector = 2;
                    } else if (lockFlag == 3) {
                        position = 0;
                        lockMode = 0;
                        modifierCode = 0;
                        verticalPixels = 0;
                        flags = 0;
                        settleDelay = 0;
                        flagValue = 0;
                        profileSelector = 3;
                    } else if (lockFlag == 4) {
                        position = 0;
                        lockMode = 0;
                        modifierCode = 0;
                        verticalPixels = 0;
                        flags = 0;
                        settleDelay = 0;
                        flagValue = 0;
                        profileSelector = 4;
                    } else if (lockFlag == 5) {
                        position = 0;
                        lockMode = 0;
                        modifierCode = 0;
                        verticalPixels = 0;
                        flags = 0;
                        settleDelay = 0;
                        flagValue = 0;
                        profileSelector = 7;
                    } else {
                        // Any value outside 0 to 5 also gets zeros and selector 0. These fields
                        // reach the device only through the final else branch below, which handles
                        // lockFlag 0 to 4, 9, 22, 26 and every value without a branch of its own.
                        position = 0;
                        lockMode = 0;
                        modifierCode = 0;
                        verticalPixels = 0;
                        flags = 0;
                        settleDelay = 0;
                        flagValue = 0;
                        profileSelector = 0;
                    }

                    if (lockFlag == 0 || lockFlag == 1) {
                        // For lockFlag 0 and 1 each enabled option adds its own profile before the
                        // main packet. The toggle delay is sent in tens, so 250 goes out as 25.
                        // With getTickBias() 1, a 0x1A profile and a mouse call at the touch point
                        // come first.
                        if (mc.getLastTick() == 1) {
                            if (mc.getTickBias() == 1) {
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x1A, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                                byte targetKey = keyBytes.get(0);
                                PointF location_3 = new PointF(point.x, point.y);
                                client.addCallMouse(false, flag, targetKey, location_3);
                            }
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x0B, (byte) (mc.getTickRate() / 10), new ArrayList<>(), (byte) deviceIndex);
                        }
                        // A right drop (touchCount) of 1 triggers both the 0x11 and the 0x10 profiles.
                        if (mc.getHoldTicks() == 1 || mc.getTouchCount() == 1) {
                            client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x11, (byte) (mc.getHoldLimit() / 10), new ArrayList<>(), (byte) deviceIndex);
                        }

                        // The 0x10 profile is sent when any of three flags is 1. Its third
                        // argument is getHoldCount() instead of the fixed 2 used elsewhere, and
                        // its delay is also sent in tens.
                        if (mc.getHoldMode() == 1 || mc.getTouchCount() == 1 || mc.getSmoothing() == 1) {
                            client.sendProfile(flag, keyBytes, (byte) mc.getHoldCount(), (byte) 0x10, (byte) (mc.getHoldDelay() / 10), new ArrayList<>(), (byte) deviceIndex);
                        }
                        if (mc.getDragLimit() == 1) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x28, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                    }

                    // navigateCode stays 0. It fills the argument slot where other profiles carry
                    // a delay or a rate.
                    byte navigateCode = 0;
                    if (lockFlag == 5) {
                        // lockFlag 5 sends a click packet with the link radius converted from dp.
                        // The key is then registered by addClickKey after the branches.
                        client.sendMouseClick(flag, keyBytes, point, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getDpi(), context.getResources().getDisplayMetrics()), (byte) mc.getScrollSpeed(), (byte) mc.getSensitivity(), buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 6 || lockFlag == 24 || lockFlag == 25 || lockFlag == 7 || lockFlag == 8 || lockFlag == 10 || lockFlag == 11 || lockFlag == 12) {
                        // Values 6, 24, 25, 10, 11 and 12 each map to one fixed profile code,
                        // while 7 and 8 choose their codes from a sub-setting.
                        if (lockFlag == 6) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x04, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        } else if (lockFlag == 24) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x27, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        } else if (lockFlag == 25) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x29, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        } else if (lockFlag == 7) {
                            // With getRepeat() 0 a pair is sent, the first with 2 and the second
                            // with 3 in the third argument. Any other value sends the single 0x18
                            // profile.
                            int boolValue = mc.getRepeat();
                            if (boolValue == 0) {
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x05, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                                client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x06, navigateCode, new ArrayList<>(), (byte) deviceIndex);
                            } else {
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x18, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                            }
                        } else if (lockFlag == 8) {
                            // getCount() 0 sends a 0x07/0x08 pair and 1 sends 0x19. Any other
                            // value stores a tap config and sends 0x2A for the fixed key byte 19
                            // instead of this mapping's bytes.
                            if (mc.getCount() == 0) {
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x07, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                                client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x08, navigateCode, new ArrayList<>(), (byte) deviceIndex);
                            } else if (mc.getCount() != 1) {
                                client.setTapConfig(flag, keyBytes.get(0), mc.getRepeatLimit());
                                ArrayList<java.lang.Byte> tapGroup = new ArrayList<>();
                                tapGroup.add((byte) 19);
                                client.sendProfile(flag, tapGroup, (byte) 2, (byte) 0x2A, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                            } else {
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x19, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                            }
                        } else if (lockFlag == 10) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x0E, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        } else if (lockFlag == 11) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x0F, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        } else if (lockFlag == 12) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x12, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        }
                    } else if (lockFlag == 19) {
                        // Sends the 0x1B profile and then, with getSlotBias() 1, a swipe of
                        // direction 4. Its distance is a quarter of the client width, cut to width
                        // minus point.y: with width 2400 and y 2000, the quarter 600 is cut to
                        // 400.
                        byte destId = (byte) deviceIndex;
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x1B, (byte) 0, buildKeyList(mc), destId);
                        if (mc.getSlotBias() == 1) {
                            int quarter = client.getWidth() / 4;
                            int distance = quarter > client.getWidth() - point.y ? client.getWidth() - point.y : quarter;
                            client.sendSwipe(flag, keyBytes, point, (byte) 4, distance, (byte) 30, (byte) 0, buildKeyList(mc), destId);
                        }
                    } else if (lockFlag == 20) {
                        // The mirror case swipes with direction 0 and cuts the quarter width to
                        // point.y, so width 2400 and y 300 give 300 instead of 600.
                        byte destId = (byte) deviceIndex;
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x1C, (byte) 0, buildKeyList(mc), destId);
                        if (mc.getSlotBias() == 1) {
                            int quarter = client.getWidth() / 4;
                            int y = point.y;
                            int distance = quarter > y ? y : quarter;
                            client.sendSwipe(flag, keyBytes, point, (byte) 0, distance, (byte) 30, (byte) 0, buildKeyList(mc), destId);
                        }
                    } else if (lockFlag == 13) {
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x03, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 14) {
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x13, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 15) {
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x02, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 16) {
                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x14, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 17) {
                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x15, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 18) {
                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x16, navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 21) {
                        // Same 0x1A profile and mouse call as the lockFlag 0/1 path, followed by a
                        // 0x0B pair that carries zero instead of a scaled delay.
                        if (mc.getTickBias() == 1) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x1A, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                            byte targetKey_4 = keyBytes.get(0);
                            PointF location_4 = new PointF(point.x, point.y);
                            client.addCallMouse(false, flag, targetKey_4, location_4);
                        }
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x0B, (byte) 0, buildKeyList(mc), (byte) deviceIndex);

                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x0B, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                    } else if (lockFlag == 23) {
                        // The cancel is also registered locally through mobaCancel. A key of
                        // several bytes passes 0 as the key there.
                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x24, (byte) 0, buildKeyList(mc), (byte) deviceIndex);

                        if (keyBytes.size() == 1) {
                            client.mobaCancel(-1, keyBytes.get(0), mc.getOrigin());
                        } else {
                            client.mobaCancel(-1, 0, mc.getOrigin());
                        }
                    } else if (lockFlag == 30) {
                        // The key code from getSlotRate() is the value byte of both the 0x31 and
                        // the 0x32 profile.
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x31, (byte) mc.getSlotRate(), buildKeyList(mc), (byte) deviceIndex);

                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x32, (byte) mc.getSlotRate(), buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 27) {
                        // 虚拟组合键
                        try {
                            // getDragLabel() must hold a JSON array whose first two items are the
                            // modifier code and the key code. Fewer items send nothing, and
                            // malformed text is only printed.
                            String modifierAndKey = mc.getDragLabel();
                            JSONArray jsonArray = new JSONArray(modifierAndKey);
                            if (jsonArray.length() >= 2) {
                                KeyCodeTable instance = KeyCodeTable.getInstance();
                                int modifierKeyCode = jsonArray.getInt(0);
                                switch (modifierKeyCode) {
                                    case 16: // 左右Shift修饰键统一为左键
                                        modifierKeyCode = instance.getMappedCode(160);
                                        break;
                                    case 17: // 左右Ctrl修饰键统一为左键
                                        modifierKeyCode = instance.getMappedCode(162);
                                        break;
                                    case 18: // 左右Alt修饰键统一为左键
                                        modifierKeyCode = instance.getMappedCode(164);
                                        break;
                                    default:
                                        break;
                                }
                                int keyCode = instance.getMappedCode(jsonArray.getInt(1));
                                // A mapped code above 0xFF is sent as the excess with flag byte 1,
                                // so a mapped 300 goes out as 45 with flag 1, while 90 goes out as
                                // 90 with flag 0.
                                boolean isLongLength = keyCode > 0xFF;
                                if (isLongLength) {
                                    keyCode -= 0xFF;
                                }
                                client.sendMouseMapping(
                                        flag, keyBytes,
                                        (byte) modifierKeyCode,
                                        (byte) (isLongLength ? 1 : 0),
                                        (byte) keyCode
                                );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (lockFlag == 28) {
                        // The assist packet takes five entries from each slot array, and each
                        // ensure call runs before its array is read.
                        int[] pressCodeArray = new int[5];
                        for (int i = 0; i < 5; i++) {
                            mc.ensureSlotTicks();
                            pressCodeArray[i] = mc.slotTicks[i];
                        }
                        byte[] pressKeyArray = new byte[5];
                        for (int i = 0; i < 5; i++) {
                            mc.ensureSlotNames();
                            pressKeyArray[i] = KeyUtils.getKeyByte(flag, mc.slotNames[i]);
                        }
                        byte[] openOperationsArray = new byte[5];
                        for (int i = 0; i < 5; i++) {
                            mc.ensureSlotCodes();
                            int oper = mc.slotCodes[i];
                            // Negative slot codes are sent as -1 (0xFF) rather than cast, so -5
                            // and -1 both arrive as 0xFF.
                            if (oper < 0) {
                                openOperationsArray[i] = -1;
                            } else {
                                openOperationsArray[i] = (byte) oper;
                            }
                        }
                        ArrayList<int[][]> blocksList = new ArrayList<>();
                        // Each slot label holds JSON text of an int matrix. Gson returns null for
                        // a null label, and invalid text throws out of sendKeyEvents.
                        for (int i = 0; i < 5; i++) {
                            Gson mapper = new Gson();
                            mc.ensureSlotLabels();
                            String rowJson = mc.slotLabels[i];
                            blocksList.add(mapper.fromJson(rowJson, int[][].class));
                        }

                        client.sendSimulatorConfig(flag, keyBytes, KeyUtils.getKeyByte(flag, mc.getDragName()),
                                pressCodeArray, pressKeyArray, openOperationsArray, blocksList,
                                mc.getSlotMode() == 1, (byte) mc.getSlotCount(),
                                KeyUtils.getKeyByte(flag, mc.getSlotText()), mc.getSlotIndex() == 1,
                                mc.getDragCount() == 1);
                    } else if (lockFlag == 29) {
                        // Function mappings use key layout packets on mouse2 devices and 0x36
                        // profiles elsewhere, and function 9 sends both phases. On mouse2,
                        // function 9's data is sent in hundreds, so 500 becomes 5 in the first
                        // packet and 0 in the second.
                        if (state != null && state.isMouse2()) {
                            if (mc.getSlotFlag() == 9) {
                                client.sendKeyLayout(flag, keyBytes, (byte) 0x02, (byte) mc.getSlotFlag(), (byte) (mc.getSlotLimit() / 100));
                                client.sendKeyLayout(flag, keyBytes, (byte) 0x03, (byte) mc.getSlotFlag(), (byte) 0);
                            } else {
                                client.sendKeyLayout(flag, keyBytes, (byte) 0x02, (byte) mc.getSlotFlag(), (byte) mc.getSlotLimit());
                            }
                        } else {
                            if (mc.getSlotFlag() == 9) {
                                client.sendProfile(flag, keyBytes, (byte) 0x02, (byte) 0x36, (byte) mc.getSlotFlag(), buildKeyList(mc), (byte) deviceIndex);

                                client.sendProfile(flag, keyBytes, (byte) 0x03, (byte) 0x36, (byte) mc.getSlotFlag(), buildKeyList(mc), (byte) deviceIndex);
                            } else {
                                client.sendProfile(flag, keyBytes, (byte) 0x02, (byte) 0x36, (byte) mc.getSlotFlag(), buildKeyList(mc), (byte) deviceIndex);
                            }
                        }
                    } else {
                        byte pressKey;
                        // Picks the key that the gyroscope option waits for when getThreshold() is
                        // 1. Level 1 uses this mapping's first key byte and level 0 the byte of
                        // the script name; any other level registers the mapping with the weapon
                        // detector and sends 0.
                        if (mc.getThreshold() == 1) {
                            if (mc.getLevel() == 1) {
                                pressKey = keyBytes.get(0);
                            } else if (mc.getLevel() != 0) {
                                WeaponDetectorClient.getInstance().callbackMap.put(flag, mc);
                                pressKey = 0x0;
                            } else {
                                pressKey = KeyUtils.getKeyByte(flag, mc.getScriptName());
                            }
                        } else {
                            pressKey = 0x0;
                        }

                        // A selector-1 mapping whose lockMode is not 1 gets the 0x30 pair when the
                        // current game index's feature flag is set and its point lies in the sight
                        // rectangle. A position of 1 to 24 is then raised to 25: 8 becomes 25,
                        // while 0 and 30 stay as they are.
                        if (lockMode != 1 && (profileSelector == 1
                                && FeatureFlags.isEnabled(GameConfig.getInstance().getIndex()))) {
                            WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
                            Rect sightRect = weaponDetectorClient.getSightRect(weaponDetectorClient.getPhoneInfoId(), -1.0F);
                            if (sightRect.contains(point.x, point.y)) {
                                byte destId = (byte) deviceIndex;
                                ArrayList toRelease = buildKeyList(mc);
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x30, (byte) 0, toRelease, destId);
                                client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x30, (byte) 0xFF, new ArrayList<>(), destId);
                                if (position > 0 && position < 25) {
                                    position = 25;
                                }
                            }
                        }

                        // All lock fields computed above go out in one packet together with the
                        // shadow actions from buildKeyList.
                        client.sendMouseLock(flag, keyBytes, point, (byte) profileSelector, position, lockMode,
                                (byte) modifierCode, flags, pressKey, buildKeyList(mc),
                                (byte) deviceIndex, verticalPixels, settleDelay, flagValue);
                    }

                    // A single key byte 56 carries extra settings: up to three further keys, each
                    // sent only when its name resolves to a non-zero byte, followed by axis,
                    // region and speed settings.
                    if (keyBytes.size() == 1 && keyBytes.get(0) == 56) {
                        byte primaryKey = KeyUtils.getKeyByte(flag, mc.getPressCodes());
                        if (primaryKey != 0) {
                            ArrayList<java.lang.Byte> group = new ArrayList<>();
                            group.add(primaryKey);
                            if (mc.getTickBias() == 1) {
                                client.sendProfile(flag, group, (byte) 2, (byte) 0x1A, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                                byte targetKey = group.get(0);
                                PointF location = new PointF(point.x, point.y);
                                client.addCallMouse(false, flag, targetKey, location);
                            }
                            client.sendProfile(flag, group, (byte) 2, (byte) 0x0B, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                        byte secondaryKey = KeyUtils.getKeyByte(flag, mc.getAxisName());
                        if (secondaryKey != 0) {
                            ArrayList<java.lang.Byte> group = new ArrayList<>();
                            group.add(secondaryKey);
                            client.sendProfile(flag, group, (byte) 2, (byte) 0x1D, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                            client.sendProfile(flag, group, (byte) 3, (byte) 0x1E, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                        byte tertiaryKey = KeyUtils.getKeyByte(flag, mc.getWheelName());
                        if (tertiaryKey != 0) {
                            ArrayList<java.lang.Byte> group = new ArrayList<>();
                            group.add(tertiaryKey);
                            client.sendProfile(flag, group, (byte) 2, (byte) 0x1F, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                            client.sendProfile(flag, group, (byte) 3, (byte) 0x20, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                        client.setAxisInvert(flag, mc.getAxisInvert() == 1, mc.getAxisScale() == 1);
                        Rect region;
                        if (mc.getTouchMode() == 1) {
                            // A touch mode of 1 confines the mouse to the stored bounds; any other
                            // value passes a null region.
                            region = mc.getTouchBounds();
                            if (region.width() == 0 || region.height() == 0) {
                                // empty region: use the whole screen minus a 10dp margin
                                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F,
                                        client.getContext().getResources().getDisplayMetrics());
                                region = new Rect(margin, margin, client.getWidth() - margin, client.getHeight() - margin);
                            }
                        } else {
                            region = null;
                        }
                        client.setMouseRegion(region);
                        client.setMouseSpeed(flag, mc.getPressCount(), mc.getPressCount(), mc.getPressNames(), mc.getPressMode(), point);
                    } else if (keyBytes.size() == 1 && keyBytes.get(0) == 57) {
                        byte wheelKey = KeyUtils.getKeyByte(flag, mc.getTouchName());
                        if (wheelKey != 0) {
                            ArrayList<java.lang.Byte> group = new ArrayList<>();
                            group.add(wheelKey);
                            client.sendProfile(flag, group, (byte) 0x02, (byte) 0x0C, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                            client.sendProfile(flag, group, (byte) 0x03, (byte) 0x0D, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                        client.setWheelFactor(flag, mc.getTouchSlots());
                    }
                    // These registrations run after the packet branches, only for lockFlag 5, 9
                    // and 22. Each uses keyBytes.get(0), so a key of several bytes registers only
                    // its first byte.
                    if (lockFlag == 5) {
                        client.addClickKey(keyBytes.get(0), flag);
                    }
                    if (lockFlag == 9) {
                        client.addMouseLink(flag, keyBytes.get(0), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getAxisStep(), metrics));
                    }
                    if (lockFlag == 22) {
                        client.addMouseTargeted(flag, keyBytes.get(0), mc.getWheelRate(), mc.getWheelStep() == 1, mc.getWheelMode() == 1, mc.getWheelCount());
                        if (mc.getWheelStep() == 1) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x22, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                    }
                } else if (action == 1) {
                    // Swipe: the distance is converted from dp to pixels, while speed and delay
                    // are cast straight to bytes.
                    int swipeDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getFade(),
                            context.getResources().getDisplayMetrics());
                    byte swipeSpeed = (byte) mc.getRadius();
                    byte swipeDelay = (byte) mc.getLockFlag();
                    int direction = mc.getCurve();
                    int directionCode;
                    // The stored direction code is translated to the packet's code, so 1 is sent
                    // as 4, 3 as 2, and 0 or any value above 7 as 0.
                    if (direction == 1) {
                        directionCode = 4;
                    } else if (direction == 2) {
                        directionCode = 6;
                    } else if (direction == 3) {
                        directionCode = 2;
                    } else if (direction == 4) {
                        directionCode = 7;
                    } else if (direction == 5) {
                        directionCode = 1;
                    } else if (direction == 6) {
                        directionCode = 5;
                    } else if (direction == 7) {
                        directionCode = 3;
                    } else {
                        directionCode = 0;
                    }
                    client.sendSwipe(flag, keyBytes, point, (byte) directionCode, swipeDistance, swipeSpeed, swipeDelay, buildKeyList(mc), (byte) deviceIndex);
                } else if (action == 2) {
                    // Effect macro: the save key and the title key are resolved to single key
                    // bytes for this device.
                    byte pickCode_5 = KeyUtils.getKeyByte(flag, mc.bindName);
                    byte randomCode_5 = KeyUtils.getKeyByte(flag, mc.getMacroTitle());
                    ArrayList<EffectMode.Effect> effects = new ArrayList<>();

                    int scrollMode_5 = mc.anchor;
                    byte modeCode_5 = 0;
                    // Anchor values 1 to 5 pass through unchanged and anything else, 0 included,
                    // becomes 0. These are the numbers parseScript assigns to the "activate"
                    // names.
                    if (scrollMode_5 == 1) {
                        modeCode_5 = 1;
                    } else if (scrollMode_5 == 2) {
                        modeCode_5 = 2;
                    } else if (scrollMode_5 == 3) {
                        modeCode_5 = 3;
                    } else if (scrollMode_5 == 4) {
                        modeCode_5 = 4;
                    } else if (scrollMode_5 == 5) {
                        modeCode_5 = 5;
                    }
                    ArrayList<MacroPoint> stepList = mc.getSteps();
                    if (stepList != null) {
                        for (int k = 0; k < stepList.size(); k++) {
                            MacroPoint point_6 = stepList.get(k);
                            // Null steps are skipped, so the effect list can be shorter than the
                            // step list.
                            if (point_6 == null) {
                                continue;
                            }
                            EffectMode.Effect effect = new EffectMode.Effect();
                            Point pos = point_6.getPosition();
                            effect.position = new Point(pos);
                            effect.kind = point_6.getWidth();
                            effect.size = point_6.getHeight();
                            int type = point_6.getType();
                            // Type 0 covers the "normal" and "link" steps, type 1 "swipe" and type
                            // 2 "key", as parseScript assigns them. With a non-zero getRepeat(), a
                            // type 0 step becomes value 7 with a pixel radius and a delay.
                            if (type == 0) {
                                effect.mode = 0;
                                if (point_6.getRepeat() == 0) {
                                    effect.value = 0;
                                } else {
                                    effect.value = 7;
                                    effect.amount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, point_6.offsetX,
                                            context.getResources().getDisplayMetrics());
                                    effect.delay = point_6.getDelay();
                                }
                            } else if (type == 1) {
                                effect.mode = 4;
                                int holdTime_6 = point_6.getHoldTime();
                                int subType;
                                // holdTime is a direction code from readDirection and is
                                // translated like the swipe branch, so "ne" (5) becomes subType 1.
                                if (holdTime_6 == 1) {
                                    subType = 4;
                                } else if (holdTime_6 == 2) {
                                    subType = 6;
                                } else if (holdTime_6 == 3) {
                                    subType = 2;
                                } else if (holdTime_6 == 4) {
                                    subType = 7;
                                } else if (holdTime_6 == 5) {
                                    subType = 1;
                                } else if (holdTime_6 == 6) {
                                    subType = 5;
                                } else if (holdTime_6 == 7) {
                                    subType = 3;
                                } else {
                                    subType = 0;
                                }
                                effect.subType = subType;
                                effect.span = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, point_6.getOffsetY(),
                                        context.getResources().getDisplayMetrics());
                            } else if (type == 2) {
                                effect.mode = 22;
                                // Two event codes pass getPressTime() through unmapped, with
                                // sub-modes 2 and 3. Every other code goes through KeyCodeTable,
                                // and a mapped code above 0xFF is split as for mouse keys, so 300
                                // is sent as 45 with sub-mode 1.
                                if (point_6.swipeX == 0x200) {
                                    effect.keyCode = point_6.getPressTime();
                                    effect.subMode = 2;
                                } else if (point_6.swipeX == 0x20A) {
                                    effect.keyCode = point_6.getPressTime();
                                    effect.subMode = 3;
                                } else {
                                    int code = KeyCodeTable.getInstance().getMappedCode(point_6.getPressTime());
                                    effect.keyCode = code;
                                    if (code <= 0xff) {
                                        effect.subMode = 0;
                                    } else {
                                        effect.subMode = 1;
                                        code -= 0xff;
                                        effect.keyCode = code;
                                    }
                                    // keyMode is 0 only for event 0x100 and 2 for every other
                                    // event.
                                    effect.keyMode = (point_6.swipeX != 0x100) ? 2 : 0;
                                }
                                effect.keyDelay = point_6.swipeY;
                            }

                            WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
                            int resId = detector.getPhoneInfoId();
                            String group_6 = point_6.getGroup();
                            Rect rect;
                            // A named touch target replaces the step's stored position with the
                            // centre of the matching screen rectangle from the weapon detector.
                            // "mapping" and unknown names keep the stored position.
                            switch (group_6) {
                                case "probe_left":
                                    rect = detector.getSteeringRect(resId, -1.0F, 0);
                                    effect.position = new Point(rect.centerX(), rect.centerY());
                                    break;
                                case "probe_right":
                                    rect = detector.getSteeringRect(resId, -1.0F, 1);
                                    effect.position = new Point(rect.centerX(), rect.centerY());
                                    break;
                                case "squat":
                                    rect = detector.getTriggerRect(resId, -1.0F);
                                    effect.position = new Point(rect.centerX(), rect.centerY());
                                    break;
                                case "voldemort":
                                    rect = detector.getAimRect(resId, -1.0F);
                                    effect.position = new Point(rect.centerX(), rect.centerY());
                                    break;
                                case "sight":
                                    rect = detector.getSightRect(resId, -1.0F);
                                    effect.position = new Point(rect.centerX(), rect.centerY());
                                    break;
                                case "fire": {
                                    // use the cursor of the profile's first fire key
                                    int configId = DbManager.getInstance().getConfigId(state.getName2(), state.getAddress(), GameConfig.getInstance().getVersion());
                                    if (configId >= 0) {
                                        ArrayList<MouseConfig> infos = DbManager.getInstance().loadKeyInfosByConfig(configId);
                                        if (infos.size() > 0) {
                                            for (MouseConfig keyInfo : infos) {
                                                // The first stored key with getSmoothing() 0, lock
                                                // flag 0 or 1 and getInvert() 1 supplies the
                                                // position; if none matches, the step keeps its own.
                                                if (keyInfo.getSmoothing() == 0 && (keyInfo.getLockFlag() == 0 || keyInfo.getLockFlag() == 1) && keyInfo.getInvert() == 1) {
                                                    Point cursor_6 = keyInfo.getCursor();
                                                    effect.position = new Point(cursor_6);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                case "bag":
                                    rect = detector.getWeaponRect(resId, -1.0F);
                                    effect.position = new Point(rect.centerX(), rect.centerY());
                                    break;
                                case "sight_chooser":
                                    rect = detector.getScopeRect(resId, -1.0F);
                                    effect.position = new Point(rect.centerX(), rect.centerY());
                                    // With the shoot-mode flag on, a swipe toward this target is
                                    // limited to a quarter of the client width. subType 4 is
                                    // further capped at width minus y and subType 0 at y, so width
                                    // 2400 and y 2200 cut a subType 4 span to 200.
                                    if (FeatureFlags.isEnabled(detector.getShootMode()) && effect.mode == 4) {
                                        if (effect.subType == 4) {
                                            effect.span = client.getWidth() / 4;
                                            if (effect.span > (client.getWidth() - effect.position.y)) {
                                                effect.span = client.getWidth() - effect.position.y;
                                            }
                                        } else if (effect.subType == 0) {
                                            effect.span = client.getWidth() / 4;
                                            if (effect.span > effect.position.y) {
                                                effect.span = effect.position.y;
                                            }
                                        }
                                    }
                                    break;
                                case "bag_sight1":
                                    if (FeatureFlags.isEnabled(detector.getShootMode())) {
                                        WeaponConfig.BagInfo[] bagInfo = detector.getBagInfos();
                                        if (bagInfo != null) {
                                            // The x offset from getShotMode() is added to the
                                            // centre of the first bag's first slot. A subType 4
                                            // swipe spans the vertical gap between the first and
                                            // second slot centres, for example 900 - 600 = 300.
                                            effect.position = new Point(detector.getShotMode() + bagInfo[0].first[0].position.centerX(), bagInfo[0].first[0].position.centerY());
                                            if (effect.mode == 4 && effect.subType == 4) {
                                                effect.span = bagInfo[0].second[0].position.centerY() - bagInfo[0].first[0].position.centerY();
                                            }
                                        }
                                    }
                                    break;
                                case "bag_sight2":
                                    if (FeatureFlags.isEnabled(detector.getShootMode())) {
                                        WeaponConfig.BagInfo[] bagInfo = detector.getBagInfos();
                                        if (bagInfo != null) {
                                            effect.position = new Point(detector.getShotMode() + bagInfo[0].second[0].position.centerX(), bagInfo[0].second[0].position.centerY());
                                        }
                                    }
                                    break;
                                case "mapping":
                                default:
                                    break;
                            }
                            // getCount() 1 sets the high bit of the effect mode, turning 4 into
                            // 0x84 and 22 into 0x96.
                            if (point_6.getCount() == 1) {
                                effect.mode |= 0x80;
                            }
                            effects.add(effect);
                        }
                    }
                    client.sendKeyMap(flag, keyBytes, modeCode_5, pickCode_5, randomCode_5, effects, buildKeyList(mc), (byte) deviceIndex);
                }

                // Runs for every non-joystick key after its packets. Mode 31 events send a 0x10
                // profile and mode 32 events a 0x11 profile, each with the delay in tens, so 120
                // goes out as 12.
                List list_1 = mc.getEvents();
                if (list_1 != null) {
                    for (int m = 0; m < list_1.size(); m++) {
                        KeyMappingItem keyConfig_1 = (KeyMappingItem) list_1.get(m);
                        if (keyConfig_1 == null) {
                            continue;
                        }
                        int category_3 = keyConfig_1.getMode();
                        switch (category_3) {
                            case 31: {
                                byte partP = (byte) keyConfig_1.getColumns();
                                byte limitPartP = (byte) (keyConfig_1.getMaxX() / 10);
                                client.sendProfile(flag, keyBytes, partP, (byte) 0x10, limitPartP, new ArrayList<>(), (byte) deviceIndex);
                                break;
                            }
                            case 32: {
                                byte groupP = (byte) keyConfig_1.getSpacing();
                                byte limitPartP = (byte) (keyConfig_1.getMaxY() / 10);
                                client.sendProfile(flag, keyBytes, groupP, (byte) 0x11, limitPartP, new ArrayList<>(), (byte) deviceIndex);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a joystick mapping's members into an object the caller has already opened, using the
     * names parseNavigate reads back. switch and switch_percent are written together only when
     * profileName is set, and navigate_stop only when caption is set.
     */
    public static void writeKeyBinding(MouseConfig config, JsonWriter out) throws IOException {
        out.name("key").value(config.mode);
        out.name("desc").value(config.label);
        out.name("position").beginObject().name("x").value(config.origin.x).name("y").value(config.origin.y).endObject();
        out.name("radius").value(config.gain);
        out.name("delay").value(config.pace);
        out.name("back").value(config.wait);
        // readString turns a JSON null into the text "null", so a profile read from a null member
        // is non-null here and is written back as that text.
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
     * Writes the macro members of a mapping into the caller's open object: activation, save key,
     * steps and shadow events. parseScript reads the same names back, and both saveMacro and
     * saveConfig's macro entries use this writer.
     */
    public static void writeKeyActions(MouseConfig config, JsonWriter out) throws IOException {
        ArrayList<MacroPoint> list;
        switch (config.anchor) {
            // Anchor values outside 1 to 5 are written as "press", which parseScript turns back
            // into 0.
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
        // A null step list leaves out "steps", while an empty list writes an empty array.
        list = config.macroSteps;
        if (list != null) {
            out.name("steps").beginArray();
            for (MacroPoint macroPoint : list) {
                out.beginObject();
                out.name("position").beginObject().name("x").value(macroPoint.position.x).name("y").value(macroPoint.position.y).endObject();
                out.name("wait").value(macroPoint.width);
                out.name("duration").value(macroPoint.height);
                out.name("desc").value(macroPoint.note);
                int index = macroPoint.type;
                // Type 0 is written as "normal" when pressTime is 0 and as "link" otherwise, the
                // reverse of parseScript setting pressTime to 0 or 1. A link step writes a radius
                // and a reverse flag but no touch target.
                if (index == 0) {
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
        // The shadow array is written only when there is at least one event. The nested switches
        // give a type name to modes 0, 2 to 4, 6, 10 to 20, 23 to 26, 31 and 32, and any other
        // mode writes no "type".
        if (list2 != null && !list2.isEmpty()) {
            out.name("shadow").beginArray();
            for (KeyMappingItem keyMappingItem : list2) {
                out.beginObject();
                out.name("position").beginObject().name("x").value(keyMappingItem.position.x).name("y").value(keyMappingItem.position.y).endObject();
                out.name("desc").value(keyMappingItem.label);
                out.name("fire_simulator_gpkey").value(keyMappingItem.flags);
                out.name("relock_mouse_touch_type").value(keyMappingItem.columns);
                out.name("relock_mouse_delay").value(keyMappingItem.maxX);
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

    /**
     * 将按键映射的各项写入当前已打开的 JSON 对象
     */
    public static void writeKeyBinding2(MouseConfig resource, JsonWriter writer) throws IOException {

        // origin is written as "position" and cursor as "s_position", the names parseConfig reads
        // into those two fields.
        writer
                .name("key").value(resource.mode)
                .name("desc").value(resource.label)
                .name("position").beginObject().name("x").value(resource.origin.x).name("y").value(resource.origin.y).endObject()
                .name("s_position").beginObject().name("x").value(resource.cursor.x).name("y").value(resource.cursor.y).endObject();

        // The type name comes from accel. Type 1 and the default branch write the same lock
        // sub-objects and differ only in the type name. Any value without its own case, 0
        // included, is written as "normal", which parseConfig reads back as 0.
        switch (resource.accel) {
            case 1: {
                writer.name("type").value("repeat");
                writer.name("frequency").value(resource.deadzone);
                writer.name("weapon_detect").value(resource.invert == 1);
                writer.name("sight_auto_on").value(resource.dragLimit == 1);

                writer.name("assist").beginObject();
                writer.name("enable").value(resource.offset == 1);
                // Assist details are written only when assist is enabled, so a disabled assist
                // reads back with mask, cycle and timeout at MouseConfig's defaults.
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
                    // Level 0 is written as "key", 1 as "auto" and any other level as "sight",
                    // which parseConfig reads as 2, so a level of 5 comes back as 2.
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
                // sensitivity.
                writer.name("link").beginObject()
                        .name("radius").value(resource.dpi)
                        .name("occupied").value(resource.buttonMap == 1)
                        .name("reverse").value(resource.sensitivity == 1);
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
                        .name("sensitivity").value(resource.delay)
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
                        .name("radius").value(resource.axisRate);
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
                        .name("trigger").value(resource.wheelStep == 1)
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
                // The slot arrays are stored as JSON text inside string members, and parseConfig
                // hands that text to the setSlot setters unparsed.
                writer.name("mouse_assist").beginObject();
                resource.ensureSlotTicks();
                // A new Gson is built for each of the four intensity values.
                writer.name("intensity").value(new Gson().toJson(resource.slotTicks));
                resource.ensureSlotNames();
                writer.name("intensity_key").value(new Gson().toJson(resource.slotNames));
                writer.name("intensity_toggle_key").value(resource.dragName);
                resource.ensureSlotCodes();
                writer.name("intensity_light").value(new Gson().toJson(resource.slotCodes));
                resource.ensureSlotLabels();
                writer.name("intensity_adjustment").value(new Gson().toJson(resource.slotLabels));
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

        // cancel_throw and get_on_off are written only for accel 0 to 4, although parseConfig
        // reads them for any type.
        switch (resource.accel) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                writer.name("cancel_throw").value(resource.startY);
                writer.name("get_on_off").value(resource.startX);
                break;
            }
            default: {
                break;
            }
        }

        // The mouse and wheel objects depend on the key name rather than the type: only the
        // literal names "MOUSE" and "WHEEL" add them.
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
            writer.name("lock_unlock_call").value(resource.tickBias);

            writer.name("follow_left").value(resource.axisInvert);
            writer.name("follow_right").value(resource.axisScale);

            if (resource.wheelName != null) {
                writer.name("follow_switch").value(resource.wheelName);
            }
            if (resource.touchMode == 1) {
                // The region is stored as Rect.flattenToString text, which parseConfig reads back
                // with Rect.unflattenFromString. touchMode 0 writes nothing, so no region is
                // restored.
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

        // Shadow events are written with the same mode names as in writeKeyActions, and any other
        // mode writes no type.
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

        // Writes the swipe members that parseSwipe reads: key, desc, both positions, direction,
        // distance from fade, duration from radius, then the shadow events.
        writer
                .name("key").value(resource.mode)
                .name("desc").value(resource.label)
                .name("position").beginObject().name("x").value(resource.origin.x).name("y").value(resource.origin.y).endObject()
                .name("s_position").beginObject().name("x").value(resource.cursor.x).name("y").value(resource.cursor.y).endObject();

        // curve 为方向下标：n, s, w, e, nw, ne, sw, se
        String direction = new String[]{"n", "s", "w", "e", "nw", "ne", "sw", "se"}[resource.curve];

        // curve indexes the eight names, so it must be 0 to 7. readDirection keeps string input in
        // that range but passes numeric input through as read.
        writer
                .name("direction").value(direction)
                .name("distance").value(resource.fade)
                .name("duration").value(resource.radius);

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
     * Reads the members of one mapping entry from the reader and stores the values it
     * finds in the given config. Unknown members are skipped.
     */
    public static void parseConfig(MouseConfig config, JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String type = reader.nextName();
            switch (type) {
                case "description":
                case "resolution":
                case "author":
                case "package":
                case "date":
                case "name":{
                    // Document header members may appear inside an element; they are read and
                    // dropped, and format must be a number.
                    readString(reader);
                } break;
                case "format":{
                    reader.nextInt();
                } break;
                case "type":{
                    String mappingType = readString(reader);
                    // unknown types leave the current value untouched
                    int mode = switch (mappingType) {
                        // These numeric codes are what config.accel holds for each mapping type.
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
                        // An unknown type string keeps the previous config.accel, so a later valid
                        // "type" member still overrides it.
                        default ->                       config.accel;
                    };
                    config.accel = mode;
                } break;
                case "key":{
                    String mouseEventKey = readString(reader);
                    config.mode = mouseEventKey;
                } break;
                case "position":{
                    // A missing x or y stays 0, and unknown members of the position object are
                    // skipped.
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
                // Sub-objects are read member by member, skipping unknown names, so a type's
                // settings may come before or after the entry's "type" member.
                case "mouse_link":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "radius":{
                                config.axisRate = reader.nextInt();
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
                                // readBoolean takes 1 as true and any other number as false, or a
                                // JSON boolean.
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
                                String activate = readString(reader);
                                // An unknown activation name keeps the current flags value.
                                int activateMode = switch (activate) {
                                    case "key" ->   1;
                                    case "touch" -> 0;
                                    default ->      config.flags;
                                };
                                config.flags = activateMode;
                            } break;
                            case "enable":{
                                config.offset = readBoolean(reader) ? 1 : 0;
                            } break;
                            case "intensity":{
                                config.mask = reader.nextInt();
                            } break;
                            case "intensity_right":{
                                config.timeout = reader.nextInt();
                            } break;
                            case "intensity_left":{
                                config.cycle = reader.nextInt();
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
                                String activate = readString(reader);
                                // The reverse of the writer: "auto" is 1, "key" 0 and "sight" 2,
                                // and an unknown name keeps the current level.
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
                                config.scriptName = readString(reader);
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
                                config.dragLabel = readString(reader);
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
                                config.wheelStep = readBoolean(reader) ? 1 : 0;
                            } break;
                            case "percent":{
                                config.wheelRate = reader.nextInt();
                            } break;
                            case "fast":{
                                config.wheelMode = readBoolean(reader) ? 1 : 0;
                            } break;
                            case "movable":{
                                config.wheelCount = reader.nextInt();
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
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Shadow events use their own table. It holds only names a shadow event
                        // can carry, including relock_mouse 31 and repush_joystick 32, which the
                        // entry table lacks.
                        KeyMappingItem event = new KeyMappingItem();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "type":{
                                    String mappingType = readString(reader);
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
                                        default ->                       event.mode;
                                    };
                                    event.mode = mappingMode;
                                } break;
                                case "desc":{
                                    event.label = readString(reader);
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
                        // The name combines config.mode as read so far with the event count after
                        // adding.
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
                                config.wheelName = readString(reader);
                            } break;
                            case "switch2":{
                                config.axisName = readString(reader);
                            } break;
                            case "auto_release_delay":{
                                config.axisIndex = reader.nextInt();
                            } break;
                            case "lock_unlock_call":{
                                config.lastTick = reader.nextInt();
                            } break;
                            case "switch":{
                                config.pressCodes = readString(reader);
                            } break;
                            case "mouse_locked_region":{
                                // unflattenFromString returns null for text it cannot parse, which
                                // leaves touchMode and the bounds unchanged.
                                Rect rect = Rect.unflattenFromString(readString(reader));
                                if (rect != null) {
                                    config.touchMode = 1;
                                    // all edges negative: use a default region derived from the screen size
                                    if (rect.left < 0 && rect.right < 0 && rect.top < 0 && rect.bottom < 0) {
                                        InputClient inputClient = InputClient.getInstance();
                                        int w = inputClient.getRotatedWidth();
                                        int h = inputClient.getRotatedHeight();
                                        // With a rotated size of 1080 x 2400, the default region
                                        // is left 648, top 1200, right 864 and bottom 1800.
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
                                config.touchName = readString(reader);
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
                    config.label = readString(reader);
                } break;
                case "mouse_assist":{
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "auto_click":{
                                config.slotMode = reader.nextInt();
                            } break;
                            case "auto_click_per_second":{
                                config.slotCount = reader.nextInt();
                            } break;
                            case "auto_click_light":{
                                config.slotIndex = reader.nextInt();
                            } break;
                            case "auto_click_toggle_key":{
                                config.slotText = readString(reader);
                            } break;
                            case "intensity":{
                                // The intensity arrays arrive as JSON text inside a string and
                                // reach the setters as that text.
                                config.setSlotTicks(readString(reader));
                            } break;
                            case "intensity_light":{
                                config.setSlotCodes(readString(reader));
                            } break;
                            case "intensity_key":{
                                config.setSlotNames(readString(reader));
                            } break;
                            case "intensity_adjustment":{
                                config.setSlotLabels(readString(reader));
                            } break;
                            case "intensity_toggle_key":{
                                config.dragName = readString(reader);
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
                                // toggle_mouse enable and the mouse object's lock_unlock_call both
                                // set lastTick, so whichever comes later in the element wins.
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
                                config.holdCount = reader.nextInt();
                            } break;
                            case "enable":{
                                config.holdTicks = readBoolean(reader) ? 1 : 0;
                            } break;
                            case "delay":{
                                config.holdLimit = reader.nextInt();
                            } break;
                            default:{
                                reader.skipValue();
                            } break;
                        }
                    }
                    reader.endObject();
                } break;
                // Any other member is skipped whole, nested objects included, so unknown names do
                // not stop the parse.
                default:{
                    reader.skipValue();
                }
            }
        }
    }

    /**
     * Reads a joystick element's members into cfg; it is the counterpart of writeKeyBinding. Each
     * value overwrites its field, so a repeated member keeps its last value, and a "shadow" member
     * is skipped here.
     */
    public static void parseNavigate(final MouseConfig cfg, final JsonReader reader) throws IOException {
        String name;
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
                case JSON_RESOLUTION:
                case JSON_AUTHOR:
                case JSON_PACKAGE:
                case JSON_DATE:
                case JSON_NAME:
                case JSON_DESCRIPTION:
                    readString(reader);
                    break;
                case JSON_FORMAT:
                    reader.nextInt();
                    break;
                case JSON_KEY:
                    cfg.mode = readString(reader);
                    break;
                case JSON_DESC:
                    cfg.label = readString(reader);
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
                case JSON_DELAY:
                    // delay, back and radius fill pace, wait and gain, the values applyConfig puts
                    // into the joystick touch packet.
                    cfg.pace = reader.nextInt();
                    break;
                case JSON_RADIUS:
                    cfg.gain = reader.nextInt();
                    break;
                case JSON_NAVIGATE_MODE:
                    // In applyConfig, navigate mode 0 or 1 uses the device's navigate keys, and
                    // any other value switches to mouse navigation for navigate_mouse_lasting.
                    cfg.active = reader.nextInt();
                    break;
                case JSON_SWITCH:
                    cfg.profileName = readString(reader);
                    break;
                case JSON_SWITCH_PERCENT:
                    cfg.width = reader.nextInt();
                    break;
                case JSON_NAVIGATE_MOUSE_LASTING:
                    cfg.maxTicks = reader.nextInt();
                    break;
                case JSON_NAVIGATE_STOP:
                    cfg.caption = readString(reader);
                    break;
                case JSON_KEEP_PRESSING_MODE:
                    // A keep-pressing mode of exactly 1 turns on auto move in the touch packet.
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
     * Reads a swipe element into cfg; it is the counterpart of writeDirectionBinding. duration
     * goes to radius, distance to fade and direction to curve, and shadow entries become
     * KeyMappingItems.
     */
    public static void parseSwipe(final MouseConfig cfg, final JsonReader reader) throws IOException {
        String name;
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
                case JSON_DURATION:
                    cfg.radius = reader.nextInt();
                    break;
                case JSON_RESOLUTION:
                case JSON_AUTHOR:
                case JSON_PACKAGE:
                case JSON_DATE:
                case JSON_NAME:
                case JSON_DESCRIPTION:
                    readString(reader);
                    break;
                case JSON_FORMAT:
                    reader.nextInt();
                    break;
                case JSON_DIRECTION:
                    // The direction may be a compass name or a number; readDirection handles both.
                    cfg.curve = readDirection(reader);
                    break;
                case JSON_SHADOW:
                    reader.beginArray();
                    while(reader.hasNext()) {
                        // Shadow events here use the same name table as in parseScript, and an
                        // unknown name leaves KeyMappingItem's default mode.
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
                                    item.label = readString(reader);
                                    break;
                                case "type":
                                    String type = readString(reader);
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
                        cfg.addEvent(item);
                        // This runs after addEvent, so the size counted includes any entry
                        // addEvent just added. The prefix is whatever cfg.mode holds at this
                        // moment, so a "key" field that appears after "shadow" in the JSON is not
                        // reflected in these names.
                        item.keyName = cfg.mode + ":" + cfg.macroEvents.size();
                    }

                    reader.endArray();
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
                case JSON_KEY:
                    cfg.mode = readString(reader);
                    break;
                case JSON_DESC:
                    cfg.label = readString(reader);
                    break;
                case JSON_DISTANCE:
                    cfg.fade = reader.nextInt();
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
     * Reads a macro element into cfg. Steps become MacroPoints added in order, shadow entries
     * become KeyMappingItems, and activate sets anchor. writeKeyActions and saveConfig's macro
     * entries produce these members.
     */
    public static void parseScript(final MouseConfig cfg, final JsonReader reader) throws IOException {
        String name;
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
                case JSON_SAVE_KEY:
                    cfg.bindName = readString(reader);
                    break;
                case JSON_RESOLUTION:
                case JSON_AUTHOR:
                case JSON_PACKAGE:
                case JSON_DATE:
                case JSON_NAME:
                case JSON_APP_NAME:
                case JSON_DESCRIPTION:
                    readString(reader);
                    break;
                case JSON_FORMAT:
                    reader.nextInt();
                    break;
                case JSON_KEY:
                    cfg.mode = readString(reader);
                    break;
                case JSON_DESC:
                    cfg.label = readString(reader);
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
                    reader.beginArray();
                    while(reader.hasNext()) {
                        // A fresh point per step, so members a step lacks keep MacroPoint's
                        // defaults.
                        MacroPoint pt = new MacroPoint();
                        reader.beginObject();
                        while(reader.hasNext()) {
                            name = reader.nextName();
                            switch (name) {
                                case "type":
                                    // A null type throws NullPointerException in the switch. An
                                    // unrecognised name leaves pt.type and pt.pressTime at their
                                    // defaults.
                                    String type = readString(reader);
                                    switch (type) {
                                        // "link" and "normal" share type 0 and differ only in
                                        // pressTime, which is 1 for link and 0 for normal.
                                        case "link":
                                            pt.type = 0;
                                            pt.pressTime = 1;
                                            break;
                                        case "normal":
                                            pt.type = 0;
                                            pt.pressTime = 0;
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
                                    // time and event fill swipeY and swipeX, which sendKeyEvents
                                    // reads directly for key steps.
                                    pt.swipeY = reader.nextInt();
                                    break;
                                case "event":
                                    pt.swipeX = reader.nextInt();
                                    break;
                                case "desc":
                                    pt.note = readString(reader);
                                    break;
                                case "duration":
                                    pt.height = reader.nextInt();
                                    break;
                                case "direction":
                                    pt.holdTime = readDirection(reader);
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
                                    pt.delay = readBoolean(reader) ? 1 : 0;
                                    break;
                                case "code":
                                    pt.repeat = reader.nextInt();
                                    break;
                                case "touch_target":
                                    pt.group = readString(reader);
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // Labels number the steps from 1, so with getStepListSize() at 2 the new
                        // step is labelled "3".
                        pt.label = String.valueOf(cfg.getStepListSize() + 1);
                        cfg.addStep(pt);
                    }
                    reader.endArray();
                    break;
                case JSON_ACTIVATE:
                    // An unknown activation name leaves anchor unchanged.
                    String active = readString(reader);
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
                        // Each shadow object becomes one item, and a member this loop does not
                        // name is skipped.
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
                                    item.label = readString(reader);
                                    break;
                                case "type":
                                    String type = readString(reader);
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
                        cfg.addEvent(item);
                        // Same naming rule as the swipe parser: the size is read after addEvent,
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

    /**
     * Resends the current game's JOYSTICK mapping to device id, alternating between two radii on
     * successive calls, and then asks the weapon detector to send its status. No joystick packet
     * is sent when the device, the config or a JOYSTICK mapping is missing, but sendStatus always
     * runs.
     */
    public final void applyConfig(Context ctx, int id) {
        // The flag flips on every call, so the scaled radius below is used every other call,
        // starting with the first call after construction because the flag starts false.
        autoRepeat = !autoRepeat;
        Device ds = Device.getInstance();
        Device.DeviceState dev = ds.findDevice(id);
        MouseConfig mcfg = null;
        if (dev != null) {
            String configName = GameConfig.getInstance().currentName;
            int confId = -1;
            // An unregistered game skips the config lookup, leaving confId at -1.
            boolean hasProfile = DbManager.getInstance().isGameRegistered(configName);
            if (hasProfile) {
                confId = DbManager.getInstance().getConfigId(dev.name, dev.macAddress, configName);
            }

            if (confId >= 0) {
                List<MouseConfig> mouseConfigs = DbManager.getInstance().loadKeyInfosByConfig(confId);
                // The first mapping named exactly "JOYSTICK" is used, and any later ones are
                // ignored.
                for (MouseConfig mc : mouseConfigs) {
                    if (mc.mode.equals("JOYSTICK")) {
                        mcfg = mc;
                        break;
                    }
                }
            }
        }

        if (mcfg != null) {
            InputClient ap = InputClient.getInstance();
            byte key = KeyUtils.getKeyByte(id, mcfg.profileName);
            int radius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mcfg.gain, ctx.getResources().getDisplayMetrics());
            Point center = mcfg.origin;
            ArrayList<Byte> dirKeys = new ArrayList<>();

            Device.DeviceConfig device = ds.getConfig(dev.name);
            if (device != null) {
                if (device.isKeySupported("MOUSE")) {
                    if (mcfg.active == 0 || mcfg.active == 1) {
                        for (String k : device.getNavigateKeyNames(mcfg.active)) {
                            if (k == null) {
                                dirKeys.add((byte)0);
                            } else {
                                dirKeys.add(KeyUtils.getKeyByte(id, k));
                            }
                        }
                    } else {
                        // For any other navigate mode, four zero bytes stand in for key codes and
                        // navigation is driven by the mouse for the configured time.
                        dirKeys.add((byte)0);
                        dirKeys.add((byte)0);
                        dirKeys.add((byte)0);
                        dirKeys.add((byte)0);
                        ap.setNavigateByMouse(id, mcfg.maxTicks, true);
                    }
                }
            }

            // With step 1 and a switch key, the key is not sent, and on alternate calls the radius
            // is scaled by width percent: 180 px at width 150 becomes 270 px.
            if (mcfg.step == 1 && key != 0) {
                key = 0;
                if (autoRepeat) {
                    radius = radius * mcfg.width / 100;
                }
            }
            // Key bytes are looked up again from the mapping name, and keep-pressing mode 1
            // enables auto move as in sendKeyEvents.
            ap.sendTouchPacket(id, KeyUtils.getKeyBytes(id, mcfg.mode), center, radius, (byte) mcfg.pace, (byte) mcfg.wait, key, (byte) mcfg.width, dirKeys, mcfg.minTicks == 1);
        }

        WeaponDetectorClient.getInstance().sendStatus();
    }

    /**
     * Returns true when any device in state 2 has a config for the current game containing a touch
     * mapping (state 0) of type 0 or 1 with invert 1. invert is the field writeKeyBinding2 writes
     * as weapon_detect. Configs are read from DbManager on each call, and the search stops at the
     * first hit.
     */
    public final boolean hasGrabEnabled() {
        String packageName = currentName;
        DbManager db = DbManager.getInstance();
        Iterator devices = AppHelpers.devicesByState(2, false);
        while (devices.hasNext()) {
            Device.DeviceState device = (Device.DeviceState) devices.next();
            String name = device.name;
            String mac = device.macAddress;
            int configId = db.getConfigId(name, mac, packageName);
            if (configId >= 0) {
                for (MouseConfig key : (List<MouseConfig>) db.loadKeyInfosByConfig(configId)) {
                    int state = key.state;
                    if (state == 0) {
                        int accel = key.accel;
                        if (accel == 0 || accel == 1) {
                            int invert = key.invert;
                            if (invert == 1) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes the saved configs of one package to "<package>.c" in the saved directory. Each
     * Config's data text is parsed back into a JSONObject, all of them are put into one array, and
     * the array is encrypted. A package without an entry writes nothing, and loadConfigs reads the
     * file back into configsByKey under the same package name.
     */
    public final void saveConfigs(String packageName) {
        Config[] configs = (Config[]) configsByKey.get(packageName);
        if (configs != null) {
            FileStorage files = FileStorage.getInstance();
            String fileName = AppHelpers.concat(packageName, ".c");
            File targetFile;
            if (fileName == null) {
                targetFile = files.configFile("saved");
            } else {
                targetFile = new File(files.configFile("saved"), fileName);
            }
            OutputStream out = null;
            try {
                // The file is opened, and so emptied, before the array is built, so a data string
                // that is not a JSON object leaves an empty file and only prints the error.
                out = new FileOutputStream(targetFile);
                JSONArray allConfigs = new JSONArray();
                for (int i = 0; i < configs.length; i++) {
                    allConfigs.put(new JSONObject(configs[i].data));
                }
                out.write(QrCodeDecoder.getKeyInstance().encrypt(allConfigs.toString()).getBytes());
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Loads or creates the key config for one device and game and applies it. If the game has a
     * config bound to this device, its keys come from DbManager. Otherwise a new config is
     * inserted and bound to this device, and its keys come from the first matching entry of
     * defaultConfigs, if any. The keys then go to applyWeaponConfig, which does nothing for null.
     */
    public final void applyPackageConfig(Context context, int handle, String packageName) {
        List keys;
        StringBuilder prefix;
        int scratch;
        if (packageName.isEmpty()) {
            return;
        }
        Device deviceManager = Device.getInstance();
        boolean isMouse2 = Device.getInstance().findDevice(handle).isMouse2();
        // mouse2 devices accept only the "MOUSE_GAME_PACKAGE_NAME" package; every other package
        // returns here.
        if (isMouse2 && !"MOUSE_GAME_PACKAGE_NAME".equals(packageName)) {
            return;
        }
        DbManager db = DbManager.getInstance();
        keys = null;
        int configId = -1;
        String deviceName = deviceManager.getConfigName(handle);
        if (db.isGameRegistered(packageName)) {
            configId = db.getConfigId(deviceName, deviceManager.getAddress(handle), packageName);
        } else {
            // A game seen for the first time is registered with its app label and falls through to
            // config creation, because configId stays -1.
            db.insertGame(packageName);
            db.insertGameAppInfo(packageName, AppUtils.getAppLabel(context, packageName));
        }
        if (configId >= 0) {
            keys = db.loadKeyInfosByConfig(configId);
        } else {
            Device.DeviceConfig defaultConfig = deviceManager.getConfig(deviceName);
            // The label is "<default name>-<device display name>". Mouse devices that support both
            // links add a Bluetooth suffix for kind 0 or a USB suffix for kind 1, and unbound
            // devices add the unbound suffix instead.
            String configLabel = context.getString(R.string.default_config) + '-' + defaultConfig.getDisplayMame();
            if (defaultConfig.isKeySupported("MOUSE") && defaultConfig.isBothBtUsbSupported()) {
                if (deviceManager.findDevice(handle).kind == 0) {
                    prefix = AppHelpers.newBuilder(configLabel, "-");
                    scratch = R.string.device_connection_bluetooth_s;
                    configLabel = prefix.append(context.getString(scratch)).toString();
                } else if (deviceManager.findDevice(handle).kind == 1) {
                    prefix = AppHelpers.newBuilder(configLabel, "-");
                    scratch = R.string.device_connection_usb_s;
                    configLabel = prefix.append(context.getString(scratch)).toString();
                }
            } else if (deviceManager.findDevice(handle).unbound) {
                prefix = AppHelpers.newBuilder(configLabel, "-");
                scratch = R.string.unbound_mode;
                configLabel = prefix.append(context.getString(scratch)).toString();
            }
            long insertedId = db.insertConfig(deviceName, packageName, configLabel, 0, "", "");
            configId = (int) insertedId;
            db.bindDevice(configId, deviceName, deviceManager.getAddress(handle), packageName);
            if (defaultConfigs != null) {
                for (Config candidate : defaultConfigs) {
                    // Package names must match exactly and device names ignoring case. Only the
                    // first match is used, and a parse failure leaves keys null.
                    if (candidate.packageName.equals(packageName) && deviceName.equalsIgnoreCase(candidate.deviceName)) {
                        keys = parseKeyList(candidate.data);
                        break;
                    }
                }
            }
            if (keys != null) {
                // One slot object serves every key: label and index are set once, and setMapping
                // swaps in each key before its insert.
                MacroSlot slot = new MacroSlot();
                slot.label = packageName;
                slot.index = configId;
                WeaponDetectorClient weaponClient = WeaponDetectorClient.getInstance();
                boolean isCurrentGame = packageName.equals(weaponClient.gameName);
                boolean hasPhone = weaponClient.hasPhoneInfo();
                for (MouseConfig key : (List<MouseConfig>) keys) {
                    // A repeating key takes its origin from the first stored key with the same
                    // package and name, when one exists.
                    if (key.isRepeating()) {
                        ArrayList<MouseConfig> cached = db.loadKeyInfos(packageName, key.mode);
                        if (!cached.isEmpty()) {
                            key.origin = cached.get(0).origin;
                        }
                    }
                    // Invert is cleared when this package is the weapon detector's current game
                    // but the detector has no phone info.
                    if (key.invert == 1 && isCurrentGame && !hasPhone) {
                        key.invert = 0;
                    }
                    slot.setMapping(key);
                    db.insertConfigKey(slot);
                }
            }
        }
        if (packageName.equals("MOUSE_GAME_PACKAGE_NAME")) {
            // The mouse package also applies its stored mouse resolution when that value is
            // positive.
            int resolution = db.getMouseResolution(configId);
            if (resolution > 0) {
                InputClient.getInstance().setMouseRegions(handle, resolution, 0, 0, null);
            }
        }
        applyWeaponConfig(context, keys, handle);
    }

    /**
     * Sends a config's keys to device handle and refreshes the related weapon, aim and region
     * state. Nothing happens when keys is null, or when a mouse is connected and this device is
     * cooler2. Key packets are sent only while the sight switch is off; weapon shortcuts, drive
     * keys, aim sensors and the screen-rect task are refreshed either way.
     */
    public final void applyWeaponConfig(Context context, List<MouseConfig> keys, int handle) {
        boolean accelEnabled;
        WeaponConfig.WeaponInfo weapon;
        Device deviceManager = Device.getInstance();
        if (!deviceManager.mouseConnected || !deviceManager.findDevice(handle).isCooler2()) {
            if (keys != null) {
                InputClient client = InputClient.getInstance();
                WeaponDetectorClient weaponClient = WeaponDetectorClient.getInstance();
                client.setParam();
                if (!weaponClient.isSightSwitchEnabled()) {
                    // resetTouch runs once before the key loop, and repeating keys are not sent in
                    // that loop.
                    client.resetTouch(handle, "NONE");
                    Rect mouseRegion = null;
                    int touchCircle = -1;
                    for (MouseConfig key : keys) {
                        if (!key.isRepeating()) {
                            // deviceIndex is 0 for a key that starts a smoothing combination found
                            // by matchesKey and 1 otherwise, and handle is passed as the flag
                            // argument.
                            sendKeyEvents(context, key, !matchesKey(key.mode, keys, handle) ? 1 : 0, handle);
                            String mode = key.mode;
                            // The last JOYSTICK key in the list sets the D-pad region and the
                            // navigate mode passed to refreshMouseLink. With no such key the
                            // region is null and the mode -1.
                            if ("JOYSTICK".equalsIgnoreCase(mode)) {
                                Point origin = key.origin;
                                float touchRadius = key.gain;
                                int radius = (int) TypedValue.applyDimension(1, touchRadius,
                                        context.getResources().getDisplayMetrics());
                                mouseRegion = new Rect(origin.x - radius, origin.y - radius, origin.x + radius, origin.y + radius);
                                touchCircle = key.active;
                            }
                        }
                    }
                    client.refreshMouseLink(handle, touchCircle);
                    // D-pad mode follows the "dpad_mode" preference, which defaults to false.
                    client.setDPadMode(mouseRegion, GameSettings.getInstance().preferences.getBoolean("dpad_mode", false));
                }
                weaponClient.setGrabEnabled(hasGrabEnabled());
                if (!weaponClient.isSightSwitchEnabled()) {
                    weaponClient.applyWeaponConfigs(context, handle);
                }
                weaponClient.bindDriveKeys(context, handle);
                InputClient profileClient = InputClient.getInstance();
                for (WeaponConfig.WeaponInfo info : weaponClient.getAvailableWeapons()) {
                    weapon = info;
                    if (!TextUtils.isEmpty(weapon.shortcut)) {
                        ArrayList keyBytes = new ArrayList();
                        // A shortcut is key names joined by "_". Names that resolve to byte 0 are
                        // dropped, and a shortcut with no remaining names sends nothing.
                        String[] parts = weapon.shortcut.split("_");
                        for (String part : parts) {
                            byte dpadKey = KeyUtils.getKeyByte(handle, part);
                            if (dpadKey != 0) {
                                keyBytes.add(Byte.valueOf(dpadKey));
                            }
                        }
                        if (!keyBytes.isEmpty()) {
                            int id = weapon.id;
                            int mouseId;
                            // Ids from 1000 up are sent relative to 1000 with the high bit set.
                            if (id >= 1000) {
                                mouseId = id - 1000;
                                // So 1005 becomes 5 | 0x80 = 0x85, while an id such as 37 is sent
                                // unchanged.
                                mouseId |= 0x80;
                            } else {
                                mouseId = id;
                            }
                            ArrayList data = new ArrayList();
                            profileClient.sendProfile(handle, keyBytes, (byte) 2, (byte) 0x26, (byte) mouseId, data, (byte) 0);
                        }
                    }
                }
                WeaponAimController aimController = WeaponAimController.getInstance();
                String packageName = currentName;
                DbManager db = DbManager.getInstance();
                accelEnabled = false;
                // The aim controller is turned on when any state-2 device has a touch mapping of
                // type 7, the number parseConfig gives "extend_vision", or with threshold 1. The
                // labelled break leaves both loops at the first hit.
                Iterator devices = AppHelpers.devicesByState(2, false);
                search:
                while (devices.hasNext()) {
                    Device.DeviceState device = (Device.DeviceState) devices.next();
                    int configId = db.getConfigId(device.name, device.macAddress, packageName);
                    if (configId < 0) {
                        continue;
                    }
                    for (MouseConfig key : (List<MouseConfig>) db.loadKeyInfosByConfig(configId)) {
                        int state = key.state;
                        if ((state == 0 && key.accel == 7) || (state == 0 && key.threshold == 1)) {
                            accelEnabled = true;
                            break search;
                        }
                    }
                }
                // The filter and sensors change only when the on/off state flips, so repeated
                // calls with the same result leave them alone.
                if (accelEnabled != aimController.enabled) {
                    aimController.enabled = accelEnabled;
                    if (aimController.enabled) {
                        WeaponAimController.FilterState filter = aimController.filterState;
                        try {
                            filter.kalman = new KalmanFilter();
                            filter.measurement = new Matrix(2, 1);
                            // The state matrix adds the third and fourth state entries to the
                            // first and second on each step, and the measurement matrix is 2 x 1.
                            // If building the filter throws, the error is logged and sensor
                            // registration still goes ahead.
                            double[][] stateInit = new double[][]{new double[]{1.0, 0.0, 1.0, 0.0}, new double[]{0.0, 1.0, 0.0, 1.0}, new double[]{0.0, 0.0, 1.0, 0.0}, new double[]{0.0, 0.0, 0.0, 1.0}};
                            filter.kalman.stateMatrix = new Matrix(stateInit);
                            KalmanFilter kalman = filter.kalman;
                            Matrix covarianceTemplate = kalman.covariance;
                            // Reset the covariance to an identity matrix of the same size.
                            Matrix identity = new Matrix(covarianceTemplate.rows, covarianceTemplate.cols);
                            double[][] identityData = identity.data;
                            for (int row = 0; row < covarianceTemplate.rows; row++) {
                                for (int col = 0; col < covarianceTemplate.cols; col++) {
                                    identityData[row][col] = row == col ? 1.0 : 0.0;
                                }
                            }
                            kalman.covariance = identity;
                        } catch (Exception e) {
                            AppUtils.logException("KalmanFilter initial error", e);
                        }
                        // The gyroscope is used when present; otherwise the accelerometer and the
                        // magnetometer are each registered if available. Turning off unregisters
                        // the same set, chosen by the same gyroscope check.
                        if (aimController.gyroscope != null) {
                            aimController.lastTimestamp = 0L;
                            aimController.initialized = new float[3];
                            Arrays.fill(aimController.initialized, 0f);
                            aimController.sensorManager.registerListener(aimController.gyroListener, aimController.gyroscope, 4, 1);
                        } else {
                            Sensor accel = aimController.accelerometer;
                            if (accel != null) {
                                aimController.sensorManager.registerListener(aimController.gravityListener, accel, 1, 1);
                            }
                            Sensor magnet = aimController.magnetometer;
                            if (magnet != null) {
                                aimController.sensorManager.registerListener(aimController.magneticListener, magnet, 2, 1);
                            }
                        }
                    } else {
                        if (aimController.gyroscope != null) {
                            aimController.sensorManager.unregisterListener(aimController.gyroListener);
                        } else {
                            aimController.sensorManager.unregisterListener(aimController.gravityListener);
                            aimController.sensorManager.unregisterListener(aimController.magneticListener);
                        }
                    }
                }
                StringBuilder message = StringBuilders.of("InputClient: setExtendVisionRegion, queue size = ");
                ThreadPoolExecutor executor = InputClient.executor;
                AppUtils.logLong(message.append(executor.getQueue().size()).toString());
                // The screen-rect task goes to InputClient's shared executor after the queue size
                // is logged.
                executor.submit(new ScreenRectTask(client));
            }
        }
    }

    /**
     * Applies the package's config to every device from devicesByState(2, false), one
     * applyPackageConfig call per device id.
     */
    public final void applyConfigToAllDevices(Context context, String packageName) {
        Iterator devices = AppHelpers.devicesByState(2, false);
        while (devices.hasNext()) {
            Device.DeviceState device = (Device.DeviceState) devices.next();
            applyPackageConfig(context, device.id, packageName);
        }
    }

    /**
     * Collects configs for a key and device name from the saved and the downloaded configs and
     * sorts them with the Chinese-locale collator. Map keys are compared after
     * DeviceNameNormalizer, and device names must match exactly.
     */
    public final Config[] findConfigs(String key, String deviceName) {
        ArrayList matches = new ArrayList();
        DeviceNameNormalizer normalizer = DeviceNameNormalizer.getInstance();
        String normalizedKey = normalizer.normalize(key);
        ArrayList keyMatches = new ArrayList();
        for (String existingKey : (Set<String>) configsByKey.keySet()) {
            if (normalizedKey.equals(normalizer.normalize(existingKey))) {
                Config[] entries = (Config[]) configsByKey.get(existingKey);
                if (entries != null) {
                    keyMatches.addAll(Arrays.asList(entries));
                }
            }
        }
        Config[] keyEntries = new Config[keyMatches.size()];
        keyMatches.toArray(keyEntries);
        // Saved configs (configsByKey) first contribute only entries with exactly this device
        // name.
        for (Config entry : keyEntries) {
            if (entry.deviceName.equals(deviceName)) {
                matches.add(entry);
            }
        }
        ArrayList deviceAliases = new ArrayList();
        // Some device names form groups that share saved configs. The requested name is removed
        // from its group so its own entries are not added twice, and entries for the other names
        // in the group are appended. A name outside every group adds nothing here.
        switch (deviceName) {
            case "RAWM Shell Lite":
            case "Anying GT2":
            case "RAWM Shell":
                deviceAliases.add("RAWM Shell");
                deviceAliases.add("RAWM Shell Lite");
                deviceAliases.add("Anying GT2");
                deviceAliases.remove(deviceName);
                break;
            case "M20":
                deviceAliases.add("RAWM Aeolus mini");
                deviceAliases.add("M20");
                deviceAliases.remove(deviceName);
                break;
            default:
                break;
        }
        // Group names are matched only against saved configs; downloaded configs below are
        // filtered by the exact device name alone.
        for (String alias : (ArrayList<String>) deviceAliases) {
            for (Config entry : keyEntries) {
                if (entry.deviceName.equals(alias)) {
                    matches.add(entry);
                }
            }
        }
        DeviceNameNormalizer aliasNormalizer = DeviceNameNormalizer.getInstance();
        String aliasKey = aliasNormalizer.normalize(key);
        ArrayList aliasMatches = new ArrayList();
        for (String existingAlias : (Set<String>) configsByAlias.keySet()) {
            if (aliasKey.equals(aliasNormalizer.normalize(existingAlias))) {
                Config[] entries = (Config[]) configsByAlias.get(existingAlias);
                if (entries != null) {
                    aliasMatches.addAll(Arrays.asList(entries));
                }
            }
        }
        Config[] aliasEntries = new Config[aliasMatches.size()];
        aliasMatches.toArray(aliasEntries);
        for (Config entry : aliasEntries) {
            if (entry.deviceName.equals(deviceName)) {
                matches.add(entry);
            }
        }
        // Collections.sort is stable, so entries the comparator ranks equal keep the order they
        // were added: saved, then group entries, then downloaded.
        Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(matches, new ConfigComparator(collator));
        Config[] results = new Config[matches.size()];
        matches.toArray(results);
        return results;
    }

    /**
     * Returns the first mapping of the current game's config on device handle whose name resolves
     * to exactly one key byte equal to keyCode. It returns null when the game is unregistered, has
     * no config, or has no matching mapping. byteValue() is signed, so key byte 0xC8 matches
     * keyCode -56, not 200.
     */
    public final MouseConfig findWeaponByKey(int keyCode, int handle) {
        DbManager db = DbManager.getInstance();
        String packageName = currentName;
        if (!db.isGameRegistered(packageName)) {
            return null;
        }
        Device deviceManager = Device.getInstance();
        int configId = db.getConfigId(deviceManager.getConfigName(handle), deviceManager.getAddress(handle), packageName);
        if (configId >= 0) {
            for (MouseConfig key : (List<MouseConfig>) db.loadKeyInfosByConfig(configId)) {
                List<Byte> codes = KeyUtils.getKeyBytes(handle, key.mode);
                if (codes.size() == 1 && codes.get(0).byteValue() == keyCode) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Marks packageName as the current game. It queues a send of the package name and label, and
     * reloads the weapon config only when the name differs from the previous one ignoring case. It
     * then stores the name in currentName and its device type in index.
     */
    public final void grabGame(String packageName) {
        InputClient client = InputClient.getInstance();
        ThreadPoolExecutor executor = InputClient.executor;
        AppUtils.logLong("InputClient: autoGrabGame, queue size = " + executor.getQueue().size());
        executor.submit(new StringPairSendTask(client, packageName, label));
        if (!packageName.equalsIgnoreCase(this.currentName)) {
            WeaponDetectorClient.getInstance().loadWeaponConfig(packageName, false, false);
        }
        // currentName changes only after the comparison above, so that check sees the previous
        // game.
        this.currentName = packageName;
        int deviceType = FeatureFlags.getDeviceType(packageName);
        this.index = deviceType;
    }

    /**
     * Starts one macro download for packageName unless one is already running; a call made during
     * a download is ignored and its callback is not stored. DownloadMacroTask saves the reply as
     * "<package>.m", reloads macros, stamps cacheByPath and reports through loadCallback.
     */
    public final void loadConfigsAsync(Context context, String packageName, Callback callback) {
        if (!downloadingMacro) {
            downloadingMacro = true;
            this.loadCallback = callback;
            InputClient client = InputClient.getInstance();
            new DownloadMacroTask(context, this, packageName)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{ServerUrls.macroUrl(client.screenWidth, client.screenHeight, packageName, false, null, false)});
        }
    }

    /**
     * Starts a config download unless one is running and returns whether it started. A null
     * package is sent as an empty query, which DownloadConfigTask stores as default.c and stamps
     * in timestamp. A named package is stored as "<package>.c" and stamped in cache.
     */
    public final boolean queryStatusAsync(Context context, String packageName, Callback callback) {
        if (!enabled) {
            enabled = true;
            this.checkCallback = callback;
            String query;
            if (packageName == null) {
                query = "";
            } else {
                query = packageName;
            }
            InputClient client = InputClient.getInstance();
            new DownloadConfigTask(context, this, query)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{ServerUrls.configUrl(context, null, client.screenWidth, client.screenHeight, query, false, null, false,
                    false)});
            return true;
        }
        return false;
    }

    /* ── Config building ───────────────────────────────────────────── */

    /**
     * Write a full config (all key bindings) for the given device and package.
     */
    public final boolean saveConfig(Context context, String packageName,
                                    ArrayList keyBindings, String name, String author,
                                    String description, String boundAddress, String tool, boolean privateCfg,
                                    boolean autoLoad, boolean obfuscate, boolean locked,
                                    boolean checkDuplicate, Callback callback) {
        // An empty key list writes nothing and returns false. A write error or a second upload
        // while one is running also returns false.
        if (keyBindings.isEmpty()) return false;
        InputClient screen = InputClient.getInstance();
        Date now = new Date();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            JsonWriter web = new JsonWriter(new OutputStreamWriter(buf));
            web.setIndent("  ");
            web.beginObject();
            web.name("name").value(name);
            web.name("author").value(author);
            web.name("description").value(description);
            web.name("boundAddress").value(boundAddress);
            web.name("deviceName").value(tool);
            web.name("format").value(1L);
            web.name("package").value(packageName);
            web.name("app_name").value(AppUtils.getAppLabel(context, packageName));
            // The screen size is recorded as width x height, for example "1080x2400".
            web.name("resolution").value("" + screen.screenWidth + "x" + screen.screenHeight);
            // A fixed US locale keeps the date digits and pattern independent of the device
            // language.
            web.name("date").value(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            web.name("locked").value(locked ? 1L : 0L);
            web.name("keys").beginArray();

            GameSettings gs = GameSettings.getInstance();
            WeaponDetectorClient weaponDetector = WeaponDetectorClient.getInstance();
            Iterator iter = keyBindings.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    web.endArray();
                    web.endObject();
                    web.flush();
                    web.close();
                    break;
                }
                MouseConfig mc = (MouseConfig) iter.next();

                // Skip repeating bindings when the weapon detector lacks support for them
                if (mc.isRepeating() && !weaponDetector.hasPhoneInfo()) continue;

                // Skip key bindings for disabled features
                String mode = mc.mode;
                // Each of these key names is written only while its GameSettings feature is on,
                // and the smart-detect names also depend on the package.
                switch (mode) {
                    case "V3":
                        gs.getClass();
                        if (!GameSettings.isSightMode()) continue;
                        break;
                    case "V4":
                    case "V5":
                        gs.getClass();
                        if (!GameSettings.isFigureMode()) continue;
                        break;
                    case "V6":
                        gs.getClass();
                        if (!GameSettings.isMultiFingerMode()) continue;
                        break;
                    case "V7":
                    case "V8":
                        gs.getClass();
                        if (!GameSettings.isProbeSightMode()) continue;
                        break;
                    case "V9":
                        gs.getClass();
                        if (!GameSettings.isSightSwitcherMode()) continue;
                        break;
                    case "V10":
                    case "V11":
                    case "V12":
                        gs.getClass();
                        if (!GameSettings.isSmartDetect(packageName)) continue;
                        break;
                }

                web.beginObject();

                // Joystick detection uses the protocol keys of the named tool rather than a
                // connected device, and it matches the single byte 1 as sendKeyEvents does.
                List protocolKeys = KeyUtils.getProtocolKeys(tool, mc.mode);
                if (protocolKeys.size() == 1 && ((Byte) protocolKeys.get(0)).byteValue() == 1) {
                    web.name("joystick").beginObject();
                    writeKeyBinding(mc, web);
                    web.endObject();
                } else {
                    // Other mappings are wrapped by state: 0 as touch, 1 as swipe and 2 as macro.
                    // Any other state writes an empty object, which parseKeyList reads back as a
                    // default MouseConfig.
                    int state = mc.state;
                    if (state == 0) {
                        web.name("touch").beginObject();
                        writeKeyBinding2(mc, web);
                        web.endObject();
                    } else if (state == 1) {
                        web.name("swipe").beginObject();
                        writeDirectionBinding(mc, web);
                        web.endObject();
                    } else if (state == 2) {
                        // A macro element writes key, desc and both positions itself, because
                        // writeKeyActions writes only the macro members.
                        web.name("macro").beginObject();
                        web.name("key").value(mc.mode);
                        web.name("desc").value(mc.label);
                        web.name("position").beginObject()
                                .name("x").value(mc.origin.x)
                                .name("y").value(mc.origin.y)
                                .endObject();
                        web.name("s_position").beginObject()
                                .name("x").value(mc.cursor.x)
                                .name("y").value(mc.cursor.y)
                                .endObject();
                        writeKeyActions(mc, web);
                        web.endObject();
                    }
                }
                web.endObject();
            }

            if (!privateCfg) {
                // Local-only: parse JSON and add to cache immediately
                Config g = new Gson().fromJson(buf.toString(), Config.class);
                g.data = buf.toString();
                g.downloaded = false;
                g.md5 = AppUtils.md5String(g.data);
                g.favorite = isAlias(g.md5);

                // The config is appended to the package's saved configs without the md5 check that
                // addConfig makes, the package file is rewritten, and success is reported with a
                // null result.
                Config[] prev = (Config[]) configsByKey.get(packageName);
                if (prev == null) prev = new Config[0];
                Config[] merged = new Config[prev.length + 1];
                System.arraycopy(prev, 0, merged, 0, prev.length);
                merged[prev.length] = g;
                configsByKey.put(packageName, merged);
                saveConfigs(packageName);
                callback.onResult(null, true);
                return true;
            }

            // changed blocks a second upload until ConfigUploadTask clears it. The POST gets the
            // URL, a session cookie header line and the JSON body, and the callback later receives
            // the address after "OK|".
            if (!changed) {
                changed = true;
                downloadCallback = callback;
                ConfigUploadTask task = new ConfigUploadTask(this);
                String url = ServerUrls.configUrl(context, tool, screen.screenWidth, screen.screenHeight,
                        packageName, autoLoad, null, obfuscate, checkDuplicate);
                AccountManager account = AccountManager.getInstance();
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{url, "Cookie: PHPSESSID=" + account.sessionId, buf.toString()});
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Write a macro for the given package.
     */
    public final boolean saveMacro(Context context, String packageName, MouseConfig keyBinding,
                                   String name, String author, String description, String boundAddress,
                                   String anchored, boolean privateCfg, boolean autoLoad,
                                   boolean obfuscate, boolean locked, Callback callback) {
        // Only a macro mapping (state 2) can be saved; null or any other state returns false.
        if (keyBinding == null || keyBinding.state != 2) return false;
        InputClient screen = InputClient.getInstance();
        Date now = new Date();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            JsonWriter web = new JsonWriter(new OutputStreamWriter(buf));
            web.setIndent("  ");
            web.beginObject();
            web.name("name").value(name);
            web.name("author").value(author);
            web.name("description").value(description);
            web.name("boundAddress").value(boundAddress);
            web.name("format").value(1L);
            web.name("package").value(packageName);
            web.name("app_name").value(AppUtils.getAppLabel(context, packageName));
            web.name("resolution").value("" + screen.screenWidth + "x" + screen.screenHeight);
            web.name("date").value(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            web.name("locked").value(locked ? 1L : 0L);
            // anchored is stored as given; parseScript skips it when the macro is read back.
            web.name("anchored").value(anchored);
            writeKeyActions(keyBinding, web);
            web.endObject();
            web.flush();
            web.close();

            if (!privateCfg) {
                // The local path mirrors saveConfig: the macro goes into cacheByDevice under the
                // package name and saveMacros writes it. Its favourite flag is checked against the
                // macro favourites, not the config ones.
                Macro m = new Gson().fromJson(buf.toString(), Macro.class);
                m.data = buf.toString();
                m.downloaded = false;
                m.md5 = AppUtils.md5String(m.data);
                m.favorite = isFavorite(m.md5);

                Macro[] prev = (Macro[]) cacheByDevice.get(packageName);
                if (prev == null) prev = new Macro[0];
                Macro[] merged = new Macro[prev.length + 1];
                System.arraycopy(prev, 0, merged, 0, prev.length);
                merged[prev.length] = m;
                cacheByDevice.put(packageName, merged);
                saveMacros(packageName);
                callback.onResult(null, true);
                return true;
            }

            // dirty blocks a second macro upload until MacroUploadTask clears it, and listener
            // gets the result.
            if (!dirty) {
                dirty = true;
                listener = callback;
                MacroUploadTask task = new MacroUploadTask(this);
                String url = ServerUrls.macroUrl(screen.screenWidth, screen.screenHeight,
                        packageName, autoLoad, null, obfuscate);
                AccountManager account = AccountManager.getInstance();
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{url, "Cookie: PHPSESSID=" + account.sessionId, buf.toString()});
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /* ── Config loading ────────────────────────────────────────────── */

    /**
     * Reload the favorite list, the default configs, the downloaded configs and the saved configs.
     */
    public final void loadConfigs() {
        try {
            FileStorage store = FileStorage.getInstance();
            InputStream stream = null;
            File dir = store.configFile(null);
            // A missing directory is created. If that fails it is only logged, and the loads below
            // then find no files.
            if (!dir.exists() && !dir.mkdirs()) {
                AppUtils.logMessage("cannot create download config directory");
            }
            // The list is reset first, so a missing or unreadable favourite file leaves an empty
            // list rather than the previous one.
            aliases = new String[0];

            // Favorite md5 list
            try {
                File favoriteFile = store.configFile("favorite.cfg");
                if (favoriteFile.exists()) {
                    stream = new FileInputStream(favoriteFile);
                    // The file is read with one read sized by available(). The favourite list is
                    // plain JSON, unlike the encrypted config files.
                    byte[] bytes = new byte[stream.available()];
                    int read = stream.read(bytes);
                    String text = new String(bytes, 0, read, StandardCharsets.UTF_8);
                    JsonReader reader = new JsonReader(new StringReader(text));
                    reader.setLenient(true);
                    aliases = new Gson().fromJson(reader, String[].class);
                } else {
                    stream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Default configs
            try {
                File defaultFile = store.configFile("default.c");
                if (defaultFile.exists()) {
                    stream = new FileInputStream(defaultFile);
                    byte[] bytes = new byte[stream.available()];
                    int read = stream.read(bytes);
                    String text = new String(bytes, 0, read, StandardCharsets.UTF_8);
                    String json = QrCodeDecoder.getKeyInstance().decrypt(text);
                    JsonReader reader = new JsonReader(new StringReader(json));
                    reader.setLenient(true);
                    // Gson supplies the header fields, and a second parse with JSONArray recovers
                    // each element's own JSON text for data and md5; index i refers to the same
                    // element in both parses.
                    if ((defaultConfigs = new Gson().fromJson(reader, Config[].class)) != null) {
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < defaultConfigs.length; i++) {
                            defaultConfigs[i].data = array.getJSONObject(i).toString();
                            // Default configs are marked as downloaded.
                            defaultConfigs[i].downloaded = true;
                            defaultConfigs[i].md5 = AppUtils.md5String(defaultConfigs[i].data);
                            defaultConfigs[i].favorite = isAlias(defaultConfigs[i].md5);
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logException("load default configs error", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            ArrayList list = new ArrayList<>();

            // Downloaded configs, keyed by file name without its extension
            configsByAlias.clear();
            // Only names ending in ".c" are read. A file that fails to read, decrypt or parse is
            // skipped with a printed trace, and the rest still load.
            File[] files = dir.listFiles((parent, fileName) -> fileName.endsWith(".c"));
            if (files != null) {
                for (File file : files) {
                    InputStream fileStream = null;
                    try {
                        fileStream = new FileInputStream(file);
                        byte[] bytes = new byte[fileStream.available()];
                        int read = fileStream.read(bytes);
                        String text = new String(bytes, 0, read, StandardCharsets.UTF_8);
                        String json = QrCodeDecoder.getKeyInstance().decrypt(text);
                        JsonReader reader = new JsonReader(new StringReader(json));
                        reader.setLenient(true);
                        Config[] configs = new Gson().fromJson(reader, Config[].class);
                        if (configs != null) {
                            JSONArray array = new JSONArray(json);
                            for (int i = 0; i < configs.length; i++) {
                                configs[i].data = array.getJSONObject(i).toString();
                                configs[i].downloaded = true;
                                configs[i].md5 = AppUtils.md5String(configs[i].data);
                                configs[i].favorite = isAlias(configs[i].md5);
                                // Every loaded md5 found in the favourite list is collected so
                                // that the list can be rebuilt below.
                                if (configs[i].favorite) {
                                    list.add(configs[i].md5);
                                }
                            }
                            String name = file.getName();
                            // The map key drops the two-character ".c" suffix, so "game.c" is
                            // stored as "game".
                            configsByAlias.put(name.substring(0, name.length() - 2), configs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileStream != null) {
                            try {
                                fileStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Saved configs, keyed by file name without its extension
            File savedDir = store.configFile("saved");
            if (!savedDir.exists() && !savedDir.mkdirs()) {
                AppUtils.logMessage("cannot create saved config directory");
            }
            configsByKey.clear();
            File[] savedFiles = savedDir.listFiles((parent, fileName) -> fileName.endsWith(".c"));
            if (savedFiles != null) {
                for (File file : savedFiles) {
                    InputStream fileStream = null;
                    try {
                        fileStream = new FileInputStream(file);
                        byte[] bytes = new byte[fileStream.available()];
                        int read = fileStream.read(bytes);
                        String text = new String(bytes, 0, read, StandardCharsets.UTF_8);
                        String json = QrCodeDecoder.getKeyInstance().decrypt(text);
                        JsonReader reader = new JsonReader(new StringReader(json));
                        reader.setLenient(true);
                        Config[] configs = new Gson().fromJson(reader, Config[].class);
                        if (configs != null) {
                            JSONArray array = new JSONArray(json);
                            for (int i = 0; i < configs.length; i++) {
                                configs[i].data = array.getJSONObject(i).toString();
                                // Saved configs are marked not downloaded, which is what tells
                                // them apart from downloaded ones once findConfigs combines both
                                // sets.
                                configs[i].downloaded = false;
                                configs[i].md5 = AppUtils.md5String(configs[i].data);
                                configs[i].favorite = isAlias(configs[i].md5);
                                if (configs[i].favorite) {
                                    list.add(configs[i].md5);
                                }
                            }
                            String name = file.getName();
                            configsByKey.put(name.substring(0, name.length() - 2), configs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileStream != null) {
                            try {
                                fileStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Rewrite the favorite list when it no longer matches the loaded configs
            if (aliases.length != list.size()) {
                // Only the counts are compared. With three stored favourites of which two still
                // match a loaded config, the list shrinks to those two and is saved.
                list.toArray(aliases = new String[list.size()]);
                saveFavoriteConfigs();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Throws the caught Throwable on unchanged, checked or not.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Reads either an integer (1 means true) or a boolean token.
    public static Boolean readBoolean(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NUMBER) {
            // Any other number, such as 0 or 2, reads as false, and a string token makes
            // nextBoolean throw.
            return reader.nextInt() == 1;
        }
        return reader.nextBoolean();
    }

    /**
     * Loads the saved hot question list from the encrypted hotquestion.cfg into hotQuestions. A
     * missing file leaves the field as it was, and a read or decrypt error is logged without
     * clearing it.
     */
    public final void loadHotQuestions() {
        FileStorage fs = FileStorage.getInstance();
        InputStream in = null;
        File configDir = fs.configFile(null);
        if (!configDir.exists()) {
            if (!configDir.mkdirs()) {
                AppUtils.logLong("cannot create download config directory");
            }
        }
        File sourceFile;
        try {
            sourceFile = fs.configFile("hotquestion.cfg");
            if (sourceFile.exists()) {
                in = new FileInputStream(sourceFile);
                byte[] buf = new byte[in.available()];
                int k2 = in.read(buf);
                String raw = new String(buf, 0, k2, StandardCharsets.UTF_8);
                String decrypted = QrCodeDecoder.getKeyInstance().decrypt(raw);
                JsonReader jr = new JsonReader(new StringReader(decrypted));
                jr.setLenient(true);
                hotQuestions = (HotQuestion[]) new Gson().fromJson(jr, HotQuestion[].class);
            }
        }
        catch (Exception e2) {
            AppUtils.logException("load hot question error", e2);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the given Config object, compared by identity, from the package's saved configs and
     * rewrites the file. It returns false when the package has no entry or the object is not in
     * it, so an equal but distinct Config is never removed.
     */
    public final boolean removeConfig(String key, Config config) {
        Config[] configs = (Config[]) configsByKey.get(key);
        if (configs != null) {
            ArrayList list = new ArrayList();
            for (Config c : configs) {
                if (c != config) {
                    list.add(c);
                }
            }
            if (list.size() < configs.length) {
                Config[] array = new Config[list.size()];
                list.toArray(array);
                configsByKey.put(key, array);
                saveConfigs(key);
                return true;
            }
        }
        return false;
    }

    /**
     * Loads macros, configs and hot questions from storage. Each loader sets its own favourite
     * list before using it, so the order between them does not change the result.
     */
    public GameConfig() {
        loadMacros();
        loadConfigs();
        loadHotQuestions();
    }

    /**
     * The first call creates the store, which runs every file load on the calling thread; later
     * calls return the same object.
     */
    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    // True when the path has no timestamp yet or its timestamp is older than one day.
    public final boolean needsRefresh(String path) {
        if (!cacheByPath.containsKey(path)) {
            return true;
        }
        long timestamp = (long) cacheByPath.get(path);
        // 86400000 ms is 24 hours, so a stamp taken at time t counts as fresh until t + 24 h.
        return System.currentTimeMillis() > timestamp + 86400000L;
    }

    /**
     * Rebuilds the macro caches from storage. It first moves plain ".m" files from the base macro
     * directory and its "saved" subdirectory into the macro store. It then reads the macro
     * favourite list, the downloaded macros into downloadedMacros and the saved macros into
     * cacheByDevice, and finally rewrites the favourite list if its size changed. Each file is
     * handled on its own, so one bad file does not stop the rest.
     */
    public final void loadMacros() {
        FileStorage fs = FileStorage.getInstance();
        File macroDir = fs.macroFile(null);
        InputStream in = null;
        if (!macroDir.exists()) {
            if (!macroDir.mkdirs()) {
                AppUtils.logLong("cannot create download macro directory");
            }
        }
        // Plain ".m" files in the base "macro" directory are copied into the macro store
        // directory, and each source is deleted after a successful copy. Names starting with "." are skipped
        // here and in every later scan.
        File[] plainFiles = fs.baseDir("macro").listFiles(f -> {
            String name = f.getName();
            return name.endsWith(".m") && !name.startsWith(".");
        });
        if (plainFiles != null) {
            for(File plainFile : plainFiles) {
                File targetFile = fs.macroFile(plainFile.getName());
                InputStream is = null;
                OutputStream os = null;
                boolean copied = false;
                try {
                    is = new FileInputStream(plainFile);
                    os = new FileOutputStream(targetFile);
                    // Copies in 1024-byte chunks until read returns -1.
                    byte[] buf = new byte[1024];
                    int read;
                    while((read = is.read(buf)) != -1){
                        os.write(buf, 0, read);
                    }
                    os.flush();
                    copied = true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if(is!=null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (copied) {
                        plainFile.delete();
                    }
                }
            }
        }
        // The list is reset before reading, so a missing favourite file gives an empty list.
        favoriteKeys = new String[0];
        try {
            File savedDir = fs.macroFile("favorite.cfg");
            if (savedDir.exists()) {
                in = new FileInputStream(savedDir);
                byte[] buf = new byte[in.available()];
                int k2 = in.read(buf);
                String raw = new String(buf, 0, k2, StandardCharsets.UTF_8);
                JsonReader jr = new JsonReader(new StringReader(raw));
                jr.setLenient(true);
                favoriteKeys = (String[]) new Gson().fromJson(jr, String[].class);
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        ArrayList favs = new ArrayList();
        // The map is cleared before the scan, so macros whose files are gone disappear from memory
        // as well.
        downloadedMacros.clear();

        File[] mFiles = macroDir.listFiles(f -> {
            String name = f.getName();
            return name.endsWith(".m") && !name.startsWith(".");
        });
        if (mFiles != null) {
            int j2 = mFiles.length;
            for (int i2 = 0; i2 < j2; ++i2) {
                File file = mFiles[i2];
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    byte[] buf = new byte[is.available()];
                    int k3 = is.read(buf);
                    String raw = new String(buf, 0, k3, StandardCharsets.UTF_8);
                    String decrypted = QrCodeDecoder.getKeyInstance().decrypt(raw);
                    JsonReader jr = new JsonReader(new StringReader(decrypted));
                    jr.setLenient(true);
                    Macro[] macros = (Macro[]) new Gson().fromJson(jr, Macro[].class);
                    if (macros != null) {
                        JSONArray jsonArray = new JSONArray(decrypted);
                        for (int l = 0; l < macros.length; ++l) {
                            macros[l].data = jsonArray.getJSONObject(l).toString();
                            macros[l].downloaded = true;
                            macros[l].md5 = AppUtils.md5String(macros[l].data);
                            macros[l].favorite = isFavorite(macros[l].md5);
                            if (macros[l].favorite) {
                                favs.add(macros[l].md5);
                            }
                        }
                        String fileName = file.getName();
                        downloadedMacros.put(fileName.substring(0, fileName.length() - 2), macros);
                    }
                }
                catch (Exception e4) {
                    e4.printStackTrace();
                }
                finally {
                    if (is != null) {
                        try {
                            is.close();
                        }
                        catch (IOException e5) {
                            e5.printStackTrace();
                        }
                    }
                }
            }
        }

        File saveDir = fs.savedFile(null);
        if (!saveDir.exists()) {
            if (!saveDir.mkdirs()) {
                AppUtils.logLong("cannot create saved macro directory");
            }
        }
        // Plain files in the base "saved" directory are copied into the saved macro store, and
        // each source is deleted in the finally block.
        File[] savedFilesPlain = (new File(fs.baseDir("macro"), "saved")).listFiles(f -> {
            String name = f.getName();
            return name.endsWith(".m") && !name.startsWith(".");
        });
        if (savedFilesPlain != null) {
            int j2 = savedFilesPlain.length;
            for (int i2 = 0; i2 < j2; ++i2) {
                File file = savedFilesPlain[i2];
                File targetFile = fs.savedFile(file.getName());
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = new FileInputStream(file);
                    os = new FileOutputStream(targetFile);
                    byte[] buf = new byte[1024];
                    int k3;
                    while ((k3 = is.read(buf)) != -1) {
                        os.write(buf, 0, k3);
                    }
                    os.flush();
                }
                catch (Exception e6) {
                    e6.printStackTrace();
                }
                finally {
                    if(is!=null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        }
                        catch (IOException e7) {
                            e7.printStackTrace();
                        }
                    }
                    file.delete();
                }
            }
        }
        // The same rebuild is done for saved macros, keyed by file name without ".m".
        cacheByDevice.clear();
        File[] savedFiles = saveDir.listFiles(f -> {
            String name = f.getName();
            return name.endsWith(".m") && !name.startsWith(".");
        });
        if (savedFiles != null) {
            int j2 = savedFiles.length;
            for (int i2 = 0; i2 < j2; ++i2) {
                File file = savedFiles[i2];
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    byte[] buf = new byte[is.available()];
                    int k4 = is.read(buf);
                    String raw = new String(buf, 0, k4, StandardCharsets.UTF_8);
                    String decrypted = QrCodeDecoder.getKeyInstance().decrypt(raw);
                    JsonReader jr = new JsonReader(new StringReader(decrypted));
                    jr.setLenient(true);
                    Macro[] macros = (Macro[]) new Gson().fromJson(jr, Macro[].class);
                    if (macros != null) {
                        JSONArray jsonArray = new JSONArray(decrypted);
                        for (int l = 0; l < macros.length; ++l) {
                            macros[l].data = jsonArray.getJSONObject(l).toString();
                            // Saved macros are marked not downloaded. This is the only flag that
                            // separates them from the downloaded set once getMacros merges
                            // both.
                            macros[l].downloaded = false;
                            macros[l].md5 = AppUtils.md5String(macros[l].data);
                            macros[l].favorite = isFavorite(macros[l].md5);
                            if (macros[l].favorite) {
                                favs.add(macros[l].md5);
                            }
                        }
                        String fileName = file.getName();
                        cacheByDevice.put(fileName.substring(0, fileName.length() - 2), macros);
                    }
                }
                catch (Exception e10) {
                    e10.printStackTrace();
                }
                finally {
                    if (is != null) {
                        try {
                            is.close();
                        }
                        catch (IOException e11) {
                            e11.printStackTrace();
                        }
                    }
                }
            }
        }
        // As in loadConfigs, the favourite list is rewritten only when the count of matched md5s
        // differs from the stored count.
        if (favoriteKeys.length != favs.size()) {
            favoriteKeys = new String[favs.size()];
            favs.toArray(favoriteKeys);
            saveFavoriteMacros();
        }
    }

    // Maps a compass direction string to its code; numeric tokens are read as is.
    public static int readDirection(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.STRING) {
            String s = readString(reader);
            // The codes are the indexes of the names in the writers' array n, s, w, e, nw, ne, sw,
            // se; "n" and any unknown string give 0.
            switch (s) {
                case "e":
                    return 3;
                case "s":
                    return 1;
                case "w":
                    return 2;
                case "ne":
                    return 5;
                case "nw":
                    return 4;
                case "se":
                    return 7;
                case "sw":
                    return 6;
                default:
                    return 0;
            }
        }
        return reader.nextInt();
    }

    // A JSON null is consumed and returned as the text "null".
    public static String readString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return "null";
        }
        // nextString also returns a number token as text, but a boolean or an object makes it
        // throw.
        return reader.nextString();
    }

    /**
     * Linear scan of the macro favourite MD5s. A null md5 never matches because equals is called
     * on the stored entry.
     */
    public final boolean isFavorite(String md5) {
        String[] keys = favoriteKeys;
        for (String key : keys) {
            if (key.equals(md5)) {
                return true;
            }
        }
        return false;
    }

    // Collects saved and downloaded macros whose device key matches, sorted by the Chinese collator.
    public final Macro[] getMacros(String deviceName) {
        ArrayList list = new ArrayList();
        DeviceNameNormalizer normalizer = DeviceNameNormalizer.getInstance();
        String normalized = normalizer.normalize(deviceName);
        ArrayList savedList = new ArrayList();
        // Saved macros are matched by normalized map key, then downloaded macros the same way, so
        // a macro under two keys that normalize alike appears once per key.
        for (String key : (Set<String>) cacheByDevice.keySet()) {
            if (normalized.equals(normalizer.normalize(key))) {
                Macro[] macros = (Macro[]) cacheByDevice.get(key);
                if (macros != null) {
                    savedList.addAll(Arrays.asList(macros));
                }
            }
        }
        Macro[] savedMacros = new Macro[savedList.size()];
        savedList.toArray(savedMacros);
        list.addAll(Arrays.asList(savedMacros));
        DeviceNameNormalizer normalizer1 = DeviceNameNormalizer.getInstance();
        String normalized1 = normalizer1.normalize(deviceName);
        ArrayList downloadedList = new ArrayList();
        for (String key : (Set<String>) downloadedMacros.keySet()) {
            if (normalized1.equals(normalizer1.normalize(key))) {
                Macro[] macros = (Macro[]) downloadedMacros.get(key);
                if (macros != null) {
                    downloadedList.addAll(Arrays.asList(macros));
                }
            }
        }
        Macro[] downloaded = new Macro[downloadedList.size()];
        downloadedList.toArray(downloaded);
        list.addAll(Arrays.asList(downloaded));
        Collator collator = Collator.getInstance(Locale.CHINA);
        // The sort is stable, so macros the comparator ranks equal keep saved-before-downloaded
        // order.
        Collections.sort(list, new MacroComparator(collator));
        Macro[] result = new Macro[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * The same check as isFavorite, made against the config favourites in aliases.
     */
    public final boolean isAlias(String name) {
        String[] names = aliases;
        for (String alias : names) {
            if (alias.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes cacheByDevice's macros for key to "<key>.m" in the saved macro store as one encrypted
     * JSON array built from each macro's data; loadMacros reads it back under the same key. A key
     * without an entry writes nothing.
     */
    public final void saveMacros(String key) {
        Macro[] macros = (Macro[]) cacheByDevice.get(key);
        if (macros != null) {
            File file = FileStorage.getInstance().savedFile(key + ".m");
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                JSONArray array = new JSONArray();
                for (int i = 0; i < macros.length; i++) {
                    array.put(new JSONObject(macros[i].data));
                }
                out.write(QrCodeDecoder.getKeyInstance().encrypt(array.toString()).getBytes());
                out.flush();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adds a config to the saved set for alias unless one with the same md5 is already there, and
     * rewrites the file only when something was added. The md5 is recomputed from data, so two
     * configs with identical data text count as duplicates whatever their other fields hold.
     */
    public final void addConfig(String alias, Config config) {
        config.md5 = AppUtils.md5String(config.data);
        config.downloaded = false;
        config.favorite = this.isAlias(config.md5);
        Config[] configs = (Config[]) this.configsByKey.get(alias);
        if (configs == null) {
            configs = new Config[0];
        }
        Config[] array = configs;
        boolean found = false;
        int i = 0;
        int n = array.length;
        while (i < n) {
            if (array[i].md5.equals(config.md5)) {
                found = true;
                break;
            }
            i++;
        }
        if (!found) {
            Object[] dst = Arrays.copyOf(configs, configs.length + 1);
            configs = (Config[]) dst;
            configs[configs.length - 1] = config;
            this.configsByKey.put(alias, configs);
            this.saveConfigs(alias);
        }
    }

    /**
     * Returns the device type stored by grabGame, which sendKeyEvents passes to
     * FeatureFlags.isEnabled.
     */
    public final int getIndex() {
        return this.index;
    }

    /**
     * Adds or removes the macro's md5 in the macro favourite list, saves the list and resets this
     * macro's flag from it. A null md5 is never added, and other Macro objects with the same md5
     * keep their old flag until the next load.
     */
    public final void setMacroFavorite(Macro macro, boolean favorite) {
        List keys = new ArrayList(Arrays.asList(this.favoriteKeys));
        if (!favorite) {
            keys.remove(macro.md5);
        } else if (!keys.contains(macro.md5) && macro.md5 != null) {
            keys.add(macro.md5);
        }
        String[] arr = new String[keys.size()];
        keys.toArray(arr);
        this.favoriteKeys = arr;
        this.saveFavoriteMacros();
        macro.favorite = this.isFavorite(macro.md5);
    }

    /**
     * Returns currentName; the "fire" target in sendKeyEvents uses it as the package for the
     * config lookup.
     */
    public final String getVersion() {
        return this.currentName;
    }

    /**
     * Same 24-hour rule as needsRefresh, applied to the config download stamps in cache; an alias
     * without a stamp counts as stale.
     */
    public final boolean isConfigStale(String alias) {
        return !this.cache.containsKey(alias) || System.currentTimeMillis() > (Long) this.cache.get(alias) + 86400000L;
    }

    /**
     * Writes favoriteKeys as a plain JSON string array to the macro favorite.cfg, which loadMacros
     * reads without decryption.
     */
    public final void saveFavoriteMacros() {
        OutputStream os = null;
        try {
            os = new FileOutputStream(FileStorage.getInstance().macroFile("favorite.cfg"));
            Gson mapper = new Gson();
            byte[] data = mapper.toJson(this.favoriteKeys, String[].class).getBytes();
            os.write(data);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes aliases as a plain JSON string array to the config favorite.cfg, which loadConfigs
     * reads without decryption.
     */
    public final void saveFavoriteConfigs() {
        OutputStream os = null;
        try {
            os = new FileOutputStream(FileStorage.getInstance().configFile("favorite.cfg"));
            Gson mapper = new Gson();
            byte[] data = mapper.toJson(this.aliases, String[].class).getBytes();
            os.write(data);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the -1, 0 or 1 offset type chosen in sendKeyEvents' joystick branch.
     */
    public final void setSelectedIndex(int v) {
        this.mode = v;
    }

    /**
     * Adds or removes the config's md5 in the config favourite list, saves the list and resets
     * this config's flag from it. A null md5 is never added, and other Config objects with the
     * same md5 keep their old flag until the next load.
     */
    public final void setConfigFavorite(Config cfg, boolean favorite) {
        List list = new ArrayList(Arrays.asList(this.aliases));
        if (favorite) {
            if (!list.contains(cfg.md5) && cfg.md5 != null) {
                list.add(cfg.md5);
            }
        } else {
            list.remove(cfg.md5);
        }
        String[] arr = new String[list.size()];
        list.toArray(arr);
        this.aliases = arr;
        this.saveFavoriteConfigs();
        cfg.favorite = this.isAlias(cfg.md5);
    }

    /**
     * Removes the given Macro object, compared by identity, from the saved macros under device and
     * rewrites that file. It returns false when the key is missing or the object is not in its
     * array.
     */
    public final boolean removeMacro(String device, Macro macro) {
        Macro[] arr = (Macro[]) this.cacheByDevice.get(device);
        if (arr == null)
            return false;
        List list = new ArrayList();
        for (Macro m : arr) {
            if (m == macro)
                continue;
            list.add(m);
        }
        if (list.size() >= arr.length)
            return false;
        Macro[] newArr = new Macro[list.size()];
        list.toArray(newArr);
        this.cacheByDevice.put(device, newArr);
        this.saveMacros(device);
        return true;
    }

    /**
     * Header of one config document as Gson reads it, with app_name and package mapped to Java
     * field names. The loaders and saveConfig set data, md5, downloaded and favorite after
     * parsing.
     */
    public static class Config {
        @SerializedName("app_name")
        public String appName;
        public String author;
        public String boundAddress;
        /**
         * The element's full JSON text. saveConfigs writes this text back, so the other fields are
         * only a parsed view of it.
         */
        public String data;
        public String date;
        public String description;
        public String deviceName;
        public boolean downloaded;
        public boolean favorite;
        public int format;
        public String icon;
        /**
         * Written as 0 or 1 by saveConfig from its locked flag.
         */
        public int locked;
        public String md5;
        public String name;
        @SerializedName("package")
        public String packageName;
        public String resolution;
    }

    /**
     * Header of one macro document as Gson reads it. As with Config, the loaders and saveMacro
     * fill data, md5, downloaded and favorite after parsing.
     */
    public static class Macro {
        public String anchored;
        @SerializedName("app_name")
        public String appName;
        public String author;
        public String boundAddress;
        /**
         * The macro's full JSON text, which saveMacros writes back and parseKeyBinding can read.
         */
        public String data;
        public String date;
        public String description;
        public boolean downloaded;
        public boolean favorite;
        public int format;
        public int locked;
        public String md5;
        public String name;
        @SerializedName("package")
        public String packageName;
        public String resolution;
    }

    /** A question of the FAQ as faq/api.php lists it (no_answer=1: the title alone). */
    public static final class HotQuestion {
        public String title;
    }

    /**
     * Downloads a config document on AsyncTask's pool, then on the main thread saves it encrypted
     * and reloads every config file. An empty alias stores default.c and stamps
     * GameConfig.timestamp, while any other alias stores "<alias>.c" and stamps cache. An empty or
     * failed download saves nothing and may show a storage permission message. In every case
     * enabled is cleared and checkCallback hears success only for non-empty data.
     */
    public static final class DownloadConfigTask extends AsyncTask {

        public final Context context;

        public final GameConfig owner;

        public final String alias;

        @Override
        public final Object doInBackground(Object[] params) {
            return HttpHelper.get(((String[]) params)[0], null);
        }

        @Override
        public final void onPostExecute(Object result) {
            String data = (String) result;
            AppUtils.logLong("downloaded config: " + data);
            // Cleared first, so a new request can start even if the save below fails.
            this.owner.enabled = false;
            if (!TextUtils.isEmpty(data)) {
                FileStorage storage = FileStorage.getInstance();
                File dir = storage.configFile(null);
                if (!dir.exists() && !dir.mkdirs()) {
                    AppUtils.logLong("cannot create download config directory");
                }
                OutputStream os = null;
                try {
                    File target;
                    if (this.alias.isEmpty()) {
                        target = storage.configFile("default.c");
                        this.owner.timestamp = System.currentTimeMillis();
                    } else {
                        target = storage.configFile(this.alias + ".c");
                        this.owner.cache.put(this.alias, System.currentTimeMillis());
                    }
                    os = new FileOutputStream(target);
                    String enc = QrCodeDecoder.getKeyInstance().encrypt(data);
                    byte[] bytes = enc.getBytes();
                    os.write(bytes);
                    os.flush();
                } catch (Exception ignored) {
                    // a failed write is not reported; the stream is still closed below
                } finally {
                    if (os != null) {
                        try {
                            os.flush();
                            os.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Every config file is reloaded, not only the one just written.
                this.owner.loadConfigs();
            } else {
                FileStorage storage = FileStorage.getInstance();
                File path = storage.macroFile(null);
                // With no data, storage permission is checked only when the macro directory is not
                // both readable and writable, and a message appears only while the game is in the
                // foreground.
                if (!path.canWrite() || !path.canRead()) {
                    String[] perms = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    // Below API 30, or with all-files access granted, the runtime storage
                    // permissions are checked and the first missing one (checkSelfPermission not
                    // 0) shows a message. On API 30 and above without all-files access, the
                    // all-files message is shown instead.
                    if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                        for (String perm : perms) {
                            if (ContextCompat.checkSelfPermission(this.context, perm) != 0) {
                                if (InputClient.getInstance().isGameInForeground()) {
                                    OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_permission_required), false);
                                }
                                break;
                            }
                        }
                    } else if (InputClient.getInstance().isGameInForeground()) {
                        OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_manager_permission_required), false);
                    }
                }
            }
            Callback cb = this.owner.checkCallback;
            if (cb != null) {
                cb.onResult(null, !TextUtils.isEmpty(data));
            }
        }

        public DownloadConfigTask(Context ctx, GameConfig owner, String alias) {
            this.context = ctx;
            this.owner = owner;
            this.alias = alias;
        }
    }

    /**
     * Posts a config with its cookie header and reports the reply. "OK|address" gives success with
     * the text after the bar, any other reply starting with "OK" gives success with an empty
     * address, and null or other text gives failure.
     */
    public static final class ConfigUploadTask extends AsyncTask {

        public final GameConfig owner;

        @Override
        public final Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            return HttpHelper.post(args[0], args[1], args[2]);
        }

        @Override
        public final void onPostExecute(Object result) {
            String str = (String) result;
            // changed is cleared even when no callback is set, so the next upload can start.
            this.owner.changed = false;
            if (this.owner.downloadCallback != null) {
                boolean ok = str != null && str.startsWith("OK");
                String addr = "";
                if (ok && str.startsWith("OK|")) {
                    addr = str.substring(3);
                }
                this.owner.downloadCallback.onResult(addr, ok);
            }
        }

        public ConfigUploadTask(GameConfig config) {
            this.owner = config;
        }
    }

    /**
     * Same reply handling as ConfigUploadTask, for macros: it clears dirty and reports through
     * listener.
     */
    public static final class MacroUploadTask extends AsyncTask {

        public final GameConfig owner;

        @Override
        public final Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            return HttpHelper.post(args[0], args[1], args[2]);
        }

        @Override
        public final void onPostExecute(Object result) {
            String str = (String) result;
            this.owner.dirty = false;
            if (this.owner.listener != null) {
                boolean ok = str != null && str.startsWith("OK");
                String addr = "";
                if (ok && str.startsWith("OK|")) {
                    addr = str.substring(3);
                }
                this.owner.listener.onResult(addr, ok);
            }
        }

        public MacroUploadTask(GameConfig config) {
            this.owner = config;
        }
    }

    /**
     * Downloads the hot question list, saves it encrypted to hotquestion.cfg with the time in
     * duration, and reloads hotQuestions. On failure it runs the storage permission check against
     * the config directory. It clears downloadingQuestions and reports through configCallback.
     */
    public static final class DownloadHotQuestionTask extends AsyncTask {

        public final Context context;

        public final GameConfig owner;

        public DownloadHotQuestionTask(QuestionActivity context, GameConfig config) {
            this.context = context;
            this.owner = config;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            return HttpHelper.get(((String[]) params)[0], null);
        }

        @Override
        public final void onPostExecute(Object result) {
            String data = (String) result;
            AppUtils.logLong("AsyncDownloadHotQuestionRequest: " + data);
            this.owner.downloadingQuestions = false;
            if (!TextUtils.isEmpty(data)) {
                OutputStream os = null;
                try {
                    File target = FileStorage.getInstance().configFile("hotquestion.cfg");
                    this.owner.duration = System.currentTimeMillis();
                    os = new FileOutputStream(target);
                    String enc = QrCodeDecoder.getKeyInstance().encrypt(data);
                    byte[] bytes = enc.getBytes();
                    os.write(bytes);
                    os.flush();
                } catch (Exception ignored) {
                    // a failed write is not reported; the stream is still closed below
                } finally {
                    if (os != null) {
                        try {
                            os.flush();
                            os.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                this.owner.loadHotQuestions();
            } else {
                FileStorage storage = FileStorage.getInstance();
                File path = storage.configFile(null);
                if (!path.canWrite() || !path.canRead()) {
                    String[] perms = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                        for (String perm : perms) {
                            if (ContextCompat.checkSelfPermission(this.context, perm) != 0) {
                                if (InputClient.getInstance().isGameInForeground()) {
                                    OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_permission_required), false);
                                }
                                break;
                            }
                        }
                    } else if (InputClient.getInstance().isGameInForeground()) {
                        OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_manager_permission_required), false);
                    }
                }
            }
            Callback cb = this.owner.configCallback;
            if (cb != null) {
                cb.onResult(null, !TextUtils.isEmpty(data));
            }
        }
    }

    /**
     * Downloads the macros for alias into "<alias>.m", reloads all macros and stamps cacheByPath,
     * so needsRefresh treats the alias as fresh for 24 hours. The stamp is set after any non-empty
     * reply; an empty reply runs the storage permission check instead.
     */
    public static final class DownloadMacroTask extends AsyncTask {

        public final Context context;

        public final GameConfig owner;

        public final String alias;

        @Override
        public final Object doInBackground(Object[] params) {
            return HttpHelper.get(((String[]) params)[0], null);
        }

        @Override
        public final void onPostExecute(Object result) {
            String data = (String) result;
            // Cleared first, so loadConfigsAsync accepts a new request once this one ends,
            // whatever the outcome.
            this.owner.downloadingMacro = false;
            if (!TextUtils.isEmpty(data)) {
                OutputStream os = null;
                try {
                    File target = FileStorage.getInstance().macroFile(this.alias + ".m");
                    os = new FileOutputStream(target);
                    String enc = QrCodeDecoder.getKeyInstance().encrypt(data);
                    byte[] bytes = enc.getBytes();
                    os.write(bytes);
                    os.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.flush();
                            os.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                this.owner.loadMacros();
                this.owner.cacheByPath.put(this.alias, System.currentTimeMillis());
            } else {
                FileStorage storage = FileStorage.getInstance();
                File path = storage.macroFile(null);
                if (!path.canWrite() || !path.canRead()) {
                    String[] perms = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                        for (String perm : perms) {
                            if (ContextCompat.checkSelfPermission(this.context, perm) != 0) {
                                if (InputClient.getInstance().isGameInForeground()) {
                                    OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_permission_required), false);
                                }
                                break;
                            }
                        }
                    } else if (InputClient.getInstance().isGameInForeground()) {
                        OverlayManager.getInstance().showMessage(this.context, this.context.getString(R.string.external_storage_manager_permission_required), false);
                    }
                }
            }
            Callback cb = this.owner.loadCallback;
            if (cb != null) {
                cb.onResult(null, !TextUtils.isEmpty(data));
            }
        }

        public DownloadMacroTask(Context ctx, GameConfig owner, String alias) {
            this.context = ctx;
            this.owner = owner;
            this.alias = alias;
        }
    }

    /**
     * Downloads questions and parses them straight into downloadedQuestions without saving them. A
     * parse error is logged and keeps the previous array. It clears downloadingQuestions and
     * reports through callback.
     */
    public static final class DownloadQuestionTask extends AsyncTask {

        public final GameConfig owner;

        @Override
        public final Object doInBackground(Object[] params) {
            return HttpHelper.get(((String[]) params)[0], null);
        }

        @Override
        public final void onPostExecute(Object result) {
            String data = (String) result;
            AppUtils.logLong("AsyncDownloadQuestionRequest: " + data);
            this.owner.downloadingQuestions = false;
            if (!TextUtils.isEmpty(data)) {
                try {
                    JsonReader reader = new JsonReader(new StringReader(data));
                    reader.setLenient(true);
                    Gson mapper = new Gson();
                    this.owner.downloadedQuestions = (HotQuestion[]) mapper.fromJson(reader, HotQuestion[].class);
                } catch (Exception e) {
                    AppUtils.logException("load downloaded hot question error", e);
                }
            }
            Callback cb = this.owner.callback;
            if (cb != null) {
                cb.onResult(null, !TextUtils.isEmpty(data));
            }
        }

        public DownloadQuestionTask(GameConfig owner) {
            this.owner = owner;
        }
    }

    /**
     * Result hook for the async tasks and the local saves. The upload tasks pass the address from
     * the reply, while downloads and local saves pass null. success tells whether data arrived or
     * the server replied OK.
     */
    public interface Callback {
        void onResult(String result, boolean success);
    }
}
