package com.ixvivel.game.floatview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.KeyCodeTable;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;
import com.ixvivel.game.util.PcConnection;
import com.ixvivel.input.api.WeaponConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.core.PackedSize;
import app.minenex.DbManager;
import minenex.KeyConfig;
import app.minenex.MacroPoint;
import parser.JsonMapper;
import app.shared.EffectMode;
import app.shared.FeatureFlags;

/**
 * Holds per-session mapping state, plus the static translator that turns one MouseConfig binding
 * into the packets InputClient sends for it.
 */
public final class GameConfig {
    public String[] entries;
    public String primaryText = "";
    public String secondaryText = "";
    public int currentMode = 0;
    public ConfigListener listener = null;
    public boolean enabled = false;
    public long timestamp = 0L;
    public ConfigListener pendingListener = null;
    public final HashMap cache = new HashMap<>();

    /**
     * Builds and sends every packet for one binding. Packets go out strictly in call order, so
     * press steps always come before their matching release steps. If the binding yields no key
     * bytes, nothing is sent.
     */
    public static void sendKeyEvents(Context context, MouseConfig mc, int deviceIndex, int flag) {
        // A binding whose mode equals the quick-key name for this flag is skipped entirely.
        if (GameSettings.getInstance().getQuickKeyName(flag).equals(mc.getMode())) {
            return;
        }
        Device deviceService = Device.getInstance();

        Device.DeviceState state = deviceService.findDevice(flag);
        // 获取 keyBytes
        List<java.lang.Byte> keyBytes = KeyUtils.getKeyBytes(flag, mc.getMode());
        // This fallback runs only when KeyUtils found no bytes for the mode. It then only adds
        // bytes for a mouse2 device whose config is present.
        if (keyBytes.size() == 0) {
            // mouse2: ids inside the device's own id range are shifted to start at 233
            if (state != null && state.isMouse2()) {
                Device.DeviceConfig mouse2Config = state.getConfig();
                if (mouse2Config != null) {
                    int mouse2MinId = mouse2Config.getMinId();
                    int mouse2MaxId = mouse2Config.getMaxId();

                    for (KeyCodeTable.KeyCode key : (ArrayList<KeyCodeTable.KeyCode>) KeyCodeTable.getInstance().getKeys()) {
                        // Only table codes up to 0xFF that match the mode by name are used. Every
                        // match adds one byte, so several matches give a multi-byte key list.
                        if (key.code <= 0xFF && key.name.equals(mc.getMode())) {
                            int code = key.code;
                            if (code >= mouse2MinId && code <= mouse2MaxId) {
                                // For example, with min id 200 and max id 210, code 205 becomes
                                // 205 - 200 + 233 = 238. The byte cast keeps the bit pattern, so
                                // it is stored as -18.
                                code = code - mouse2MinId + 233;
                            }
                            keyBytes.add((byte) code);
                            // The connection is given the unshifted table code, not the value that
                            // went into keyBytes.
                            PcConnection.getInstance().addKey(key.code);
                        }
                    }
                }
            }
        }

        // If the key list is still empty, no packet of any kind is sent.
        if (keyBytes.size() > 0) {
            InputClient client = InputClient.getInstance();
            Point cursor = mc.getCursor();
            // The cursor is copied, so reassigning `point` never touches the binding's own cursor.
            Point point = new Point(cursor);
            // A virtual key is registered only for a single-key binding on a known device, and
            // only when the device simulates this mode.
            if (state != null && keyBytes.size() == 1) {
                if (deviceService.getConfig(state.getName2()).isSimulated(mc.getMode())) {
                    int simulatorDelay = mc.getStartX();
                    // A start X of 0 means "unset" and falls back to the global simulator size.
                    if (simulatorDelay == 0) {
                        simulatorDelay = GameSettings.getInstance().getSimulatorSize();
                    }
                    PackedSize size = new PackedSize(context, simulatorDelay);
                    client.addVirtual(flag, keyBytes.get(0), size.getFlags(), size.getHeightPx(), size.getWidthPx(),
                            point);

                    // The virtual key uses the primary cursor. Every later packet uses the
                    // alternate cursor instead once either of its coordinates is non-negative, so
                    // (-1, -1) keeps the primary.
                    Point cursorAlt = mc.getCursorAlt();
                    if (cursorAlt.x >= 0 || cursorAlt.y >= 0) {
                        point = new Point(cursorAlt);
                    }
                }
            }

            // A single key byte of 1 takes the joystick path, which ends by setting the joystick
            // region.
            if (keyBytes.size() == 1 && keyBytes.get(0) == 1) {
                byte pickCode = KeyUtils.getKeyByte(flag, mc.getPressCodes());
                float gain = mc.getGain();
                // The gain is in dp. For example, 60dp at density 2.0 gives a radius of 120px.
                int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gain, context.getResources().getDisplayMetrics());
                ArrayList<java.lang.Byte> navigate = new ArrayList<>();
                int offsetType = 0;

                if (state != null) {
                    Device.DeviceConfig infoConfig = deviceService.getConfig(state.getName2());
                    if (infoConfig != null && infoConfig.isKeySupported("MOUSE")) {
                        int mode = mc.getStepCount();
                        // Step counts other than 0 or 1 send four zero navigate bytes and switch
                        // to mouse navigation. A caption-alt key byte of 0 skips the extra 0x25
                        // profile.
                        if (mode != 0 && mode != 1) {
                            navigate.add((byte) 0);
                            navigate.add((byte) 0);
                            navigate.add((byte) 0);
                            navigate.add((byte) 0);

                            client.setNavigateByMouse(flag, mc.getDragMode(), true);

                            String pickName = mc.getCaptionAlt();
                            byte aimByte = KeyUtils.getKeyByte(flag, pickName);
                            if (aimByte != 0) {
                                ArrayList<java.lang.Byte> pickGroup = new ArrayList<>();
                                pickGroup.add(aimByte);
                                client.sendProfile(flag, pickGroup, (byte) 2, (byte) 0x25, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                            }
                        } else {
                            // A null name becomes byte 0, so the navigate list always has one
                            // entry per name.
                            String[] names = infoConfig.getNavigateKeyNames(mode);
                            for (String name : names) {
                                byte left = (null == name) ? 0 : KeyUtils.getKeyByte(flag, name);
                                navigate.add(left);
                            }
                        }
                    }
                }

                // The pick code is sent as the group hint only when the step-1 branch below is not
                // taken.
                byte groupHint = pickCode;

                int stepMode = mc.getStep();
                // With step 1 and a pick code, the group hint is always cleared. Width decides the
                // offset type: above 100 gives 1, exactly 100 gives 0, below 100 gives -1.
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

                // The selected index is stored before the touch packet is sent.
                GameConfig.getInstance().setSelectedIndex(offsetType);
                int bottomInset = mc.getDragLimit();
                // Only a drag limit of exactly 1 enables auto move.
                boolean enableAutoMove = (bottomInset == 1);
                // The width is cast to a byte, so values above 255 lose their high bits.
                client.sendTouchPacket(flag, keyBytes, point, radius, (byte) mc.getDelayAlt(),
                        (byte) mc.getWait(), groupHint, (byte) mc.getWidth(), navigate, enableAutoMove);

                int padding = radius;
                int centerX = point.x;
                int centerY = point.y;
                // The joystick region is a square of side 2 × radius centred on the touch point.
                // For example, point (300, 500) with radius 120 gives Rect(180, 380, 420, 620).
                client.setJoyStickRegion(new Rect(centerX - padding, centerY - padding, centerX + padding, centerY + padding));
            } else {
                // Smoothing selects the packet family: 0 for key actions, 1 for a swipe, 2 for an
                // effect macro. Any other value sends only the macro events at the end.
                int action = mc.getSmoothing();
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

                    // Lock flags 0 and 1 derive identical parameters and differ only in the
                    // selector. Flags 2–4 map to the same selector number and 5 maps to 7. Every
                    // other flag gets all-zero parameters with selector 0.
                    int lockFlag = mc.getLockFlag();
                    if (lockFlag == 0) {
                        // Integer division, so a delay of 250 gives 25 and a delay of 9 gives 0.
                        position = (byte) (mc.getDelay() / 10);
                        lockMode = (byte) mc.getAccel();
                        modifierCode = (mc.getBufferSize() == 1) ? 1 : 0;

                        verticalPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getVersion(), metrics);
                        // The byte copy is clamped to 255 so it cannot wrap. The unclamped pixel
                        // value is still passed separately to the lock call.
                        flags = (verticalPixels > 0xFF) ? (byte) 0xFF : (byte) verticalPixels;
                        settleDelay = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getState(), metrics);
                        flagValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getHoldTicks(), metrics);
                        profileSelector = 0;
                    } else if (lockFlag == 1) {
                        position = (byte) (mc.getDelay() / 10);
                        lockMode = (byte) mc.getAccel();
                        modifierCode = (mc.getBufferSize() == 1) ? 1 : 0;

                        verticalPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getVersion(), metrics);
                        flags = (verticalPixels > 0xFF) ? (byte) 0xFF : (byte) verticalPixels;
                        settleDelay = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getState(), metrics);
                        flagValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getHoldTicks(), metrics);
                        profileSelector = 1;
                    } else if (lockFlag == 2) {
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
                        position = 0;
                        lockMode = 0;
                        modifierCode = 0;
                        verticalPixels = 0;
                        flags = 0;
                        settleDelay = 0;
                        flagValue = 0;
                        profileSelector = 0;
                    }

                    // These extra profiles are sent only for lock flags 0 and 1.
                    if (lockFlag == 0 || lockFlag == 1) {
                        if (mc.getDispatchMode() == 1) {
                            // The flash profile and its mouse callback always go out before the
                            // 0x0B profile. The same order is kept for lock flag 21 and for the
                            // primary key of byte 56.
                            if (mc.getFlashState() == 1) {
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x1A, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                                byte targetKey = keyBytes.get(0);
                                PointF location_3 = new PointF(point.x, point.y);
                                client.addCallMouse(false, flag, targetKey, location_3);
                            }
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x0B, (byte) (mc.getTouchMode() / 10), new ArrayList<>(), (byte) deviceIndex);
                        }
                        // An invert mode of 1 triggers both the 0x11 and the 0x10 profiles.
                        if (mc.getHoldMode() == 1 || mc.getInvertMode() == 1) {
                            client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x11, (byte) (mc.getHoldValue() / 10), new ArrayList<>(), (byte) deviceIndex);
                        }

                        if (mc.getContrastMode() == 1 || mc.getInvertMode() == 1 || mc.getReverseMode() == 1) {
                            client.sendProfile(flag, keyBytes, (byte) mc.getSlotMode(), (byte) 0x10, (byte) (mc.getContrastValue() / 10), new ArrayList<>(), (byte) deviceIndex);
                        }
                        if (mc.getBlurMode() == 1) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x28, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                    }

                    // Always 0 in every branch below.
                    byte navigateCode = 0;
                    if (lockFlag == 5) {
                        // Lock flag 5 never reaches the mouse-lock call. Its click key is also
                        // registered after the key-specific setup further down.
                        client.sendMouseClick(flag, keyBytes, point, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getSightRect(), context.getResources().getDisplayMetrics()), (byte) mc.getPinchIntensity(), (byte) mc.getRadius(), buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 6 || lockFlag == 24 || lockFlag == 25 || lockFlag == 7 || lockFlag == 8 || lockFlag == 10 || lockFlag == 11 || lockFlag == 12) {
                        if (lockFlag == 6) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x04, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        } else if (lockFlag == 24) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x27, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        } else if (lockFlag == 25) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x29, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        } else if (lockFlag == 7) {
                            // A repeat of 0 sends a press/release pair (0x05 in slot 2, 0x06 in
                            // slot 3, with no key list on release). Any other value sends the
                            // single 0x18 profile.
                            int boolValue = mc.getRepeat();
                            if (boolValue == 0) {
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x05, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                                client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x06, (byte) navigateCode, new ArrayList<>(), (byte) deviceIndex);
                            } else {
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x18, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                            }
                        } else if (lockFlag == 8) {
                            // Tap mode 0 sends the 0x07/0x08 pair and tap mode 1 sends 0x19. Any
                            // other tap mode stores the tap config and sends 0x2A for a group
                            // holding byte 19 rather than this binding's keys.
                            if (mc.getTapMode() == 0) {
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x07, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                                client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x08, (byte) navigateCode, new ArrayList<>(), (byte) deviceIndex);
                            } else if (mc.getTapMode() != 1) {
                                client.setTapConfig(flag, keyBytes.get(0), mc.getTapConfig());
                                ArrayList<java.lang.Byte> tapGroup = new ArrayList<>();
                                tapGroup.add((byte) 19);
                                client.sendProfile(flag, tapGroup, (byte) 2, (byte) 0x2A, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                            } else {
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x19, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                            }
                        } else if (lockFlag == 10) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x0E, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        } else if (lockFlag == 11) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x0F, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        } else if (lockFlag == 12) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x12, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                        }
                    } else if (lockFlag == 19) {
                        // The swipe length is min(width / 4, width - y). For example, width 2400
                        // and y 2000 give min(600, 400) = 400.
                        byte destId = (byte) deviceIndex;
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x1B, (byte) 0, buildKeyList(mc), destId);
                        if (mc.getSwipeEnabled() == 1) {
                            int quarter = client.getWidth() / 4;
                            int distance = quarter > client.getWidth() - point.y ? client.getWidth() - point.y : quarter;
                            client.sendSwipe(flag, keyBytes, point, (byte) 4, distance, (byte) 30, (byte) 0, buildKeyList(mc), destId);
                        }
                    } else if (lockFlag == 20) {
                        // The swipe length is min(width / 4, y). For example, width 2400 and y 300
                        // give min(600, 300) = 300.
                        byte destId = (byte) deviceIndex;
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x1C, (byte) 0, buildKeyList(mc), destId);
                        if (mc.getSwipeEnabled() == 1) {
                            int quarter = client.getWidth() / 4;
                            int y = point.y;
                            int distance = quarter > y ? y : quarter;
                            client.sendSwipe(flag, keyBytes, point, (byte) 0, distance, (byte) 30, (byte) 0, buildKeyList(mc), destId);
                        }
                    } else if (lockFlag == 13) {
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x03, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 14) {
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x13, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 15) {
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x02, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 16) {
                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x14, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 17) {
                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x15, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 18) {
                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x16, (byte) navigateCode, buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 21) {
                        // The press (slot 2) carries the key list, while the matching 0x0B release
                        // (slot 3) is sent with an empty list.
                        if (mc.getFlashState() == 1) {
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x1A, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                            byte targetKey_4 = keyBytes.get(0);
                            PointF location_4 = new PointF(point.x, point.y);
                            client.addCallMouse(false, flag, targetKey_4, location_4);
                        }
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x0B, (byte) 0, buildKeyList(mc), (byte) deviceIndex);

                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x0B, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                    } else if (lockFlag == 23) {
                        // A multi-key binding passes 0 instead of a key byte to the cancel call.
                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x24, (byte) 0, buildKeyList(mc), (byte) deviceIndex);

                        if (keyBytes.size() == 1) {
                            client.mobaCancel(-1, keyBytes.get(0), mc.getCursor());
                        } else {
                            client.mobaCancel(-1, 0, mc.getCursor());
                        }
                    } else if (lockFlag == 30) {
                        // The repeat value is cast to a byte and sent unchanged in both the press
                        // and the release.
                        client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x31, (byte) mc.getRepeatValue(), buildKeyList(mc), (byte) deviceIndex);

                        client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x32, (byte) mc.getRepeatValue(), buildKeyList(mc), (byte) deviceIndex);
                    } else if (lockFlag == 27) {
                        // 虚拟组合键
                        try {
                            // The names hold a JSON array of [modifier, key]. Fewer than two
                            // entries sends nothing, and a parse error is only logged.
                            String modifierAndKey = mc.getPressNames();
                            JSONArray jsonArray = new JSONArray(modifierAndKey);
                            if (jsonArray.length() >= 2) {
                                KeyCodeTable instance = KeyCodeTable.getInstance();
                                int modifierKeyCode = jsonArray.getInt(0);
                                // Only the generic Shift, Ctrl and Alt codes are remapped. Any
                                // other modifier is sent as its raw JSON value, without going
                                // through the table.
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
                                // A mapped code above 0xFF is sent as code - 0xFF with the long
                                // flag set. For example, 0x105 is sent as 6 with flag 1.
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
                        // Five slots are read in a fixed order. Each backing array on the binding
                        // must hold at least five entries.
                        int[] pressCodeArray = new int[5];
                        for (int i = 0; i < 5; i++) {
                            mc.loadPressCounts();
                            pressCodeArray[i] = mc.pressCounts[i];
                        }
                        byte[] pressKeyArray = new byte[5];
                        for (int i = 0; i < 5; i++) {
                            mc.loadPressNames();
                            pressKeyArray[i] = KeyUtils.getKeyByte(flag, mc.pressKeyNames[i]);
                        }
                        byte[] openOperationsArray = new byte[5];
                        for (int i = 0; i < 5; i++) {
                            mc.loadHoldPresses();
                            int oper = mc.holdPresses[i];
                            // Every negative hold press is sent as -1, not as its own truncated
                            // value.
                            if (oper < 0) {
                                openOperationsArray[i] = -1;
                            } else {
                                openOperationsArray[i] = (byte) oper;
                            }
                        }
                        ArrayList<int[][]> blocksList = new ArrayList<>();
                        for (int i = 0; i < 5; i++) {
                            JsonMapper mapper = new JsonMapper();
                            mc.loadPressKeys();
                            String rowJson = mc.pressKeyJson[i];
                            // Each slot's JSON row is parsed into an int[][]. The block list keeps
                            // slot order, with exactly five entries.
                            blocksList.add((int[][]) mapper.parse(int[][].class, rowJson));
                        }

                        client.sendSimulatorConfig(flag, keyBytes, KeyUtils.getKeyByte(flag, mc.getPressName()),
                                pressCodeArray, pressKeyArray, openOperationsArray, blocksList,
                                mc.getTouchCount() == 1, (byte) mc.getWheelRate(),
                                KeyUtils.getKeyByte(flag, mc.getWheelKeyName()), mc.getWheelHold() == 1,
                                mc.getReleaseFlag() == 1);
                    } else if (lockFlag == 29) {
                        // A mouse2 device gets key-layout packets and other devices get 0x36
                        // profiles. An axis step of 9 adds the slot-3 packet in both cases.
                        if (state != null && state.isMouse2()) {
                            if (mc.getAxisStep() == 9) {
                                // With axis step 9 the slot limit is scaled down by 100. For
                                // example, 2500 is sent as 25. Otherwise it is sent raw and
                                // truncated to a byte.
                                client.sendKeyLayout(flag, keyBytes, (byte) 0x02, (byte) mc.getAxisStep(), (byte) (mc.getSlotLimit() / 100));
                                client.sendKeyLayout(flag, keyBytes, (byte) 0x03, (byte) mc.getAxisStep(), (byte) 0);
                            } else {
                                client.sendKeyLayout(flag, keyBytes, (byte) 0x02, (byte) mc.getAxisStep(), (byte) mc.getSlotLimit());
                            }
                        } else {
                            if (mc.getAxisStep() == 9) {
                                client.sendProfile(flag, keyBytes, (byte) 0x02, (byte) 0x36, (byte) mc.getAxisStep(), buildKeyList(mc), (byte) deviceIndex);

                                client.sendProfile(flag, keyBytes, (byte) 0x03, (byte) 0x36, (byte) mc.getAxisStep(), buildKeyList(mc), (byte) deviceIndex);
                            } else {
                                client.sendProfile(flag, keyBytes, (byte) 0x02, (byte) 0x36, (byte) mc.getAxisStep(), buildKeyList(mc), (byte) deviceIndex);
                            }
                        }
                    } else {
                        byte pressKey;
                        // A press count of 1 with hold count 1 uses the binding's own key, and
                        // hold count 0 uses the caption key. Any other hold count registers the
                        // binding with the weapon detector under this flag and sends 0. A press
                        // count other than 1 always sends 0.
                        if (mc.getPressCount() == 1) {
                            if (mc.getHoldCount() == 1) {
                                pressKey = keyBytes.get(0);
                            } else if (mc.getHoldCount() != 0) {
                                WeaponDetectorClient.getInstance().callbackMap.put(flag, mc);
                                pressKey = 0x0;
                            } else {
                                pressKey = KeyUtils.getKeyByte(flag, mc.getCaption());
                            }
                        } else {
                            pressKey = 0x0;
                        }

                        // This check only applies to selector 1 (lock flag 1) when lock mode is
                        // not 1 and the feature flag is on. Inside the sight rect, a 0x30
                        // press/release pair is sent first.
                        if (lockMode != 1 && (profileSelector == 1
                                && FeatureFlags.isEnabled(GameConfig.getInstance().getIndex()))) {
                            WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
                            Rect sightRect = weaponDetectorClient.getSightRect(weaponDetectorClient.getPhoneInfoId(), -1.0F);
                            if (sightRect.contains(point.x, point.y)) {
                                byte destId = (byte) deviceIndex;
                                ArrayList toRelease = buildKeyList(mc);
                                client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x30, (byte) 0, toRelease, destId);
                                client.sendProfile(flag, keyBytes, (byte) 3, (byte) 0x30, (byte) 0xFF, new ArrayList<>(), destId);
                                // A non-zero position below 25 is raised to 25. For example, a
                                // delay of 120 gives 12, which becomes 25. A position of 0 stays
                                // 0.
                                if (position > 0 && position < 25) {
                                    position = 25;
                                }
                            }
                        }

                        client.sendMouseLock(flag, keyBytes, point, (byte) profileSelector, position, lockMode,
                                (byte) modifierCode, flags, pressKey, buildKeyList(mc),
                                (byte) deviceIndex, verticalPixels, settleDelay, flagValue);
                    }

                    // Key-specific setup for bytes 56 and 57 runs after the lock-flag packets,
                    // whatever the lock flag is. A key name that resolves to 0 skips its profiles.
                    if (keyBytes.size() == 1 && keyBytes.get(0) == 56) {
                        byte primaryKey = KeyUtils.getKeyByte(flag, mc.getPrimaryKeyName());
                        if (primaryKey != 0) {
                            ArrayList<java.lang.Byte> group = new ArrayList<>();
                            group.add(primaryKey);
                            if (mc.getFlashState() == 1) {
                                client.sendProfile(flag, group, (byte) 2, (byte) 0x1A, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                                byte targetKey = group.get(0);
                                PointF location = new PointF(point.x, point.y);
                                client.addCallMouse(false, flag, targetKey, location);
                            }
                            client.sendProfile(flag, group, (byte) 2, (byte) 0x0B, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                        byte secondaryKey = KeyUtils.getKeyByte(flag, mc.getSecondaryKeyName());
                        if (secondaryKey != 0) {
                            ArrayList<java.lang.Byte> group = new ArrayList<>();
                            group.add(secondaryKey);
                            client.sendProfile(flag, group, (byte) 2, (byte) 0x1D, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                            client.sendProfile(flag, group, (byte) 3, (byte) 0x1E, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                        byte tertiaryKey = KeyUtils.getKeyByte(flag, mc.getTertiaryKeyName());
                        if (tertiaryKey != 0) {
                            ArrayList<java.lang.Byte> group = new ArrayList<>();
                            group.add(tertiaryKey);
                            client.sendProfile(flag, group, (byte) 2, (byte) 0x1F, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                            client.sendProfile(flag, group, (byte) 3, (byte) 0x20, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                        // Axis inversion and the mouse region are always set for byte 56, even
                        // when none of the three extra keys resolve.
                        client.setAxisInvert(flag, mc.getHorizontalFlag() == 1, mc.getVerticalFlag() == 1);
                        Rect region;
                        // With regions disabled, null is passed to clear any region. An enabled
                        // region with zero width or height is replaced by the screen inset by
                        // 10dp. For example, at density 3.0 on a 1080 × 2400 screen this gives
                        // Rect(30, 30, 1050, 2370).
                        if (mc.getRegionEnabled() == 1) {
                            region = mc.getRegion();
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
                        // The same sensitivity is used for both axes.
                        client.setMouseSpeed(flag, mc.getSensitivity(), mc.getSensitivity(), mc.getAcceleration(), mc.getDeadZone(), point);
                    } else if (keyBytes.size() == 1 && keyBytes.get(0) == 57) {
                        byte wheelKey = KeyUtils.getKeyByte(flag, mc.getWheelKey());
                        if (wheelKey != 0) {
                            ArrayList<java.lang.Byte> group = new ArrayList<>();
                            group.add(wheelKey);
                            client.sendProfile(flag, group, (byte) 0x02, (byte) 0x0C, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                            client.sendProfile(flag, group, (byte) 0x03, (byte) 0x0D, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                        // The wheel factor is set even when no wheel key resolves.
                        client.setWheelFactor(flag, mc.getWheelSpeed());
                    }
                    if (lockFlag == 5) {
                        client.addClickKey(keyBytes.get(0), flag);
                    }
                    if (lockFlag == 9) {
                        // The link span is in dp and converted to pixels before sending.
                        client.addMouseLink(flag, keyBytes.get(0), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getSpan(), metrics));
                    }
                    if (lockFlag == 22) {
                        client.addMouseTargeted(flag, keyBytes.get(0), mc.getStepCountAlt(), mc.getTargetEnabled() == 1, mc.getWheelCountAlt() == 1, mc.getPressTime());
                        if (mc.getTargetEnabled() == 1) {
                            // The 0x22 profile is only sent when targeting is enabled, but the
                            // targeted mouse is registered either way.
                            client.sendProfile(flag, keyBytes, (byte) 2, (byte) 0x22, (byte) 0, new ArrayList<>(), (byte) deviceIndex);
                        }
                    }
                } else if (action == 1) {
                    // Directions 1–7 map to codes 4, 6, 2, 7, 1, 5, 3, and anything else maps to
                    // 0. The macro swipe sub-types below use the same table and must stay in step
                    // with it.
                    int swipeDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mc.getSwipeDistance(),
                            context.getResources().getDisplayMetrics());
                    byte swipeSpeed = (byte) mc.getSwipeSpeed();
                    byte swipeDelay = (byte) mc.getSwipeDelay();
                    int direction = mc.getSwipeDirection();
                    int directionCode;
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
                    byte pickCode_5 = KeyUtils.getKeyByte(flag, mc.getBindName());
                    byte randomCode_5 = KeyUtils.getKeyByte(flag, mc.getMacroTitle());
                    ArrayList<EffectMode.Effect> effects = new ArrayList<>();

                    // Anchors 1–5 pass through unchanged, and any other value is sent as 0.
                    int scrollMode_5 = mc.getAnchor();
                    byte modeCode_5 = 0;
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
                    // A null step list still sends the key map, with no effects. Null steps are
                    // skipped and do not produce effects.
                    ArrayList<MacroPoint> stepList = mc.getSteps();
                    if (stepList != null) {
                        for (int k = 0; k < stepList.size(); k++) {
                            MacroPoint point_6 = stepList.get(k);
                            if (point_6 == null) {
                                continue;
                            }
                            EffectMode.Effect effect = new EffectMode.Effect();
                            Point pos = point_6.getPosition();
                            // The step's own position is the default. The group switch below may
                            // replace it.
                            effect.position = new Point(pos);
                            effect.kind = point_6.getWidth();
                            effect.size = point_6.getHeight();
                            int type = point_6.getType();
                            // Type 0 is a tap. A repeat of 0 gives value 0. Otherwise the value is
                            // 7, with the size converted from dp and the step delay attached.
                            if (type == 0) {
                                effect.mode = 0;
                                if (point_6.getRepeat() == 0) {
                                    effect.value = 0;
                                } else {
                                    effect.value = 7;
                                    effect.amount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, point_6.getSize(),
                                            context.getResources().getDisplayMetrics());
                                    effect.delay = point_6.getDelay();
                                }
                            } else if (type == 1) {
                                effect.mode = 4;
                                int holdTime_6 = point_6.getHoldTime();
                                int subType;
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
                                if (point_6.getWidthCode() == 0x200) {
                                    effect.keyCode = point_6.getPressTime();
                                    effect.subMode = 2;
                                } else if (point_6.getWidthCode() == 0x20A) {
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
                                    // Only width code 0x100 gives key mode 0, and every other code
                                    // gives 2. The key delay is set for all type-2 steps.
                                    effect.keyMode = (point_6.getWidthCode() != 0x100) ? 2 : 0;
                                }
                                effect.keyDelay = point_6.getKeyDelay();
                            }

                            WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
                            int resId = detector.getPhoneInfoId();
                            String group_6 = point_6.getGroup();
                            Rect rect;
                            // The group must not be null, because switching on a null String
                            // throws NullPointerException. Named groups move the effect to the
                            // centre of the matching detector rect.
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
                                    // These swipe-length rules run only while the shoot mode is
                                    // enabled. Sub-type 4 gets min(width / 4, width - y) and
                                    // sub-type 0 gets min(width / 4, y), matching lock flags 19
                                    // and 20.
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
                                            // The first bag's first slot is used, shifted right by
                                            // the shot mode. For a sub-type 4 swipe, the span is
                                            // the vertical gap to the second slot. For example,
                                            // 900 - 600 = 300.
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
                            // The 0x80 bit is set only after the group checks, so their mode == 4
                            // tests still see the plain mode. For example, mode 4 becomes 0x84 and
                            // mode 22 becomes 0x96.
                            if (point_6.getCount() == 1) {
                                effect.mode |= 0x80;
                            }
                            effects.add(effect);
                        }
                    }
                    client.sendKeyMap(flag, keyBytes, (byte) modeCode_5, pickCode_5, randomCode_5, effects, buildKeyList(mc), (byte) deviceIndex);
                }

                // Macro events are sent after the main packets for every action value. Mode 31
                // reuses 0x10 and mode 32 reuses 0x11, each with the limit divided by 10. Other
                // modes and null entries are ignored.
                List list_1 = mc.getMacroEvents();
                if (list_1 != null) {
                    for (int m = 0; m < list_1.size(); m++) {
                        KeyConfig keyConfig_1 = (KeyConfig) list_1.get(m);
                        if (keyConfig_1 == null) {
                            continue;
                        }
                        int category_3 = keyConfig_1.getMode();
                        switch (category_3) {
                            case 31: {
                                byte partP = (byte) keyConfig_1.getColumns();
                                // Integer division, so a maxX of 95 gives 9.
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
}
