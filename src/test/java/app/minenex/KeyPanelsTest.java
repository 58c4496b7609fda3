package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.input.server.InputServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shared.CommandPacket;

/**
 * The key editor's other panels and key kinds, from the in-game menu with the input-server
 * stand-in reporting the device and the game: the wheel's and a plain key's panels, the mouse's
 * region, the simulator's cursor and the step-move arrows; each change is saved with the config
 * and reaches the server when applied.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyPanelsTest {
    static final String GAME = KeyEditorTest.GAME;
    static final String ADDRESS = KeyEditorTest.ADDRESS;
    static final int ID = KeyEditorTest.ID;

    Application app;
    InputServer server;
    OverlayManager overlays;

    /** The app with the device reported connected and the game in front. */
    void start(String device) throws Exception {
        app = RuntimeEnvironment.getApplication();
        overlays = OverlayJobsTest.startOverlays(app);
        server = KeyEditorTest.gameInFront(app, device);
    }

    @After
    public void tearDown() {
        InputServer.stop();
        InputClient client = InputClient.getInstance();
        client.reset();
        client.handler.removeCallbacks(client.pollTask);
        InputClient.instance = null;
        OverlayManager.instance = null;
        DeviceManager.getInstance().device = null;
        WeaponDetectorClient.instance = null;
        GameSettings.getInstance().preferences.edit().remove("simple_mapping_key").commit();
        Device.getInstance().devices.clear();
    }

    MineNexView openEditor(String... keys) {
        OverlayJobsTest.tap(overlays.logoView);
        overlays.bigView.findViewById(R.id.btn_config_create).performClick();
        OverlayJobsTest.idle();
        MineNexView editor = overlays.activeKeyPanel;
        for (String key : keys) {
            MineNexView.addShadowKey(editor, key);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return editor;
    }

    List<MouseConfig> saveAndApply(MineNexView editor, String name) throws Exception {
        editor.findViewById(R.id.tv_mapping_save).performClick();
        SaveConfigView saveView = (SaveConfigView) overlays.guideHolder;
        ((EditText) saveView.findViewById(R.id.edit_title)).setText(name);
        saveView.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        OverlayJobsTest.waitFor(() -> !server.getMappings(ID).isEmpty());
        Pair<Integer, String> saved = DbManager.getInstance().resolveConfig(DeviceManager.getInstance().getDeviceName(), ADDRESS, GAME);
        return DbManager.getInstance().loadKeyInfosByConfig(saved.first);
    }

    CommandPacket sent(int deviceId, int command) {
        CommandPacket found = null;
        for (CommandPacket p : server.getMappings(deviceId)) {
            found = p.command == command ? p : found;
        }
        assertNotNull("command " + command, found);
        return found;
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void wheelPanelAndMouseRegionAreSavedAndApplied() throws Exception {
        start("Gamepad Plus");
        MineNexView editor = openEditor("WHEEL", "MOUSE");
        MouseConfig wheel = editor.controlDescriptors.get(0);
        MouseConfig mouse = editor.controlDescriptors.get(1);
        KeyEditorTest.tapKey(editor.getMappingKeyHashMap().get("WHEEL"));
        WheelPropertyView wheelPanel = overlays.rootMask;
        int slots = wheel.touchSlots;
        wheelPanel.findViewById(R.id.btn_plus_1).performClick();
        wheelPanel.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.rootMask);
        assertEquals(slots + 1, wheel.touchSlots);

        // the mouse keeps to a region: checked in its panel, then placed over the screen
        KeyEditorTest.tapKey(editor.getMappingKeyHashMap().get("MOUSE"));
        KeySettingPanel mousePanel = (KeySettingPanel) overlays.hintPresenter;
        mousePanel.findViewById(R.id.ll_checkbox_mouse_rect).performClick();
        mousePanel.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        MouseRectView region = overlays.mouseRectView;
        assertNotNull(region);
        Rect placed = new Rect(region.regionRect);
        region.findViewById(R.id.tv_save).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.mouseRectView);
        assertEquals(placed, mouse.touchBounds);

        List<MouseConfig> keys = saveAndApply(editor, "wheel");
        assertEquals(slots + 1, keys.get(0).touchSlots);
        assertEquals(1, keys.get(1).touchMode);
        assertEquals(placed, keys.get(1).touchBounds);
        assertEquals(slots + 1, sent(ID, InputClient.CMD_WHEEL_FACTOR).values[0]);
        int[] bounds = sent(-1, InputClient.CMD_MOUSE_REGION).values;
        assertEquals(placed, new Rect(bounds[0], bounds[1], bounds[2], bounds[3]));
    }

    @Test
    public void simulatorCursorIsPlacedFromTheKeyPanelAndApplied() throws Exception {
        start("Gamepad Plus");
        // L3 is a key the device simulates
        MineNexView editor = openEditor("L3");
        MouseConfig key = editor.controlDescriptors.get(0);
        KeyEditorTest.tapKey(editor.getMappingKeyHashMap().get("L3"));
        PropertyStuckView panel = overlays.stuckView;
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_simulator).getVisibility());
        // a rectangle, not a circle
        panel.findViewById(R.id.simulator_shape_rectangle).performClick();
        assertEquals(1, new app.core.PackedSize(app, key.lastY).flags);
        // the cursor is placed once where it starts, then dragged: it follows the drag
        Point[] cursors = new Point[2];
        for (int i = 0; i < 2; i++) {
            overlays.stuckView.findViewById(R.id.btn_simulator_edit).performClick();
            OverlayJobsTest.idle();
            assertNull(overlays.stuckView);
            MappingSimulatorView simulator = overlays.simulatorView;
            View marker = simulator.markerView;
            float x = marker.getX() + 2;
            float y = marker.getY() + 2;
            drag(simulator, x, y, x + 100 * i, y - 50 * i);
            simulator.findViewById(R.id.tv_save).performClick();
            OverlayJobsTest.idle();
            assertNull(overlays.simulatorView);
            assertNotNull(overlays.stuckView);
            cursors[i] = key.cursor;
        }
        Point cursor = cursors[1];
        assertEquals(new Point(cursors[0].x + 100, cursors[0].y - 50), cursor);
        // a touch outside closes the key's panel
        long now = SystemClock.uptimeMillis();
        overlays.stuckView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertNull(overlays.stuckView);

        List<MouseConfig> keys = saveAndApply(editor, "simulator");
        assertEquals(cursor, keys.get(0).cursor);
        // the server's simulator touches the key where it was bound
        int[] virtual = sent(ID, InputClient.CMD_VIRTUAL).values;
        assertEquals(1, virtual[1]);
        assertEquals(key.origin.x, virtual[virtual.length - 2]);
        assertEquals(key.origin.y, virtual[virtual.length - 1]);
    }

    @Test
    public void stepMoveArrowsMoveTheKeyChosenLast() throws Exception {
        start("Gamepad Plus");
        MineNexView editor = openEditor("A", "V1");
        MouseConfig a = editor.controlDescriptors.get(0);
        // V1, the game's first weapon slot, is a button with its name; tapped, it keeps its
        // place and opens its panel
        MouseConfig v1 = editor.controlDescriptors.get(1);
        Point placed = v1.origin;
        KeyEditorTest.tapKey(editor.getMappingKeyHashMap().get("V1"));
        assertTrue(editor.getMappingKeyHashMap().get("V1") instanceof MappingRectView);
        assertEquals(placed, v1.origin);
        assertEquals(app.getString(R.string.property_setting_touch_arms, 1) + app.getString(R.string.property_setting),
                ((android.widget.TextView) overlays.stuckView.findViewById(R.id.tv_title)).getText().toString());
        overlays.hideSimulatorPanel();
        MappingKeyView keyA = editor.getMappingKeyHashMap().get("A");
        KeyEditorTest.drag(keyA, 200, 300);
        Point dropped = a.origin;
        assertTrue(keyA.getFocused());
        StepMoveView[] arrows = new StepMoveView[4];
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof StepMoveView) {
                StepMoveView arrow = (StepMoveView) editor.getChildAt(i);
                arrows[arrow.direction] = arrow;
            }
        }
        arrows[3].performClick();
        arrows[3].performClick();
        arrows[0].performClick();
        OverlayJobsTest.idle();
        assertEquals(new Point(dropped.x + 2, dropped.y - 1), a.origin);
        assertEquals(200 + 2, keyA.getX(), 0f);

        List<MouseConfig> keys = saveAndApply(editor, "steps");
        assertEquals(a.origin, keys.get(0).origin);
        assertEquals(a.origin.x, server.getMappings(ID).get(0).values[0]);
    }

    @Test
    public void driveKeysAreMappedToTheDrivingPointsInDriverMode() throws Exception {
        start("Gamepad Plus");
        GameSettings.setDriverMode(true);
        WeaponDetectorClient weapons = WeaponDetectorClient.getInstance();
        WeaponConfig.DriverInfo driver = new WeaponConfig.DriverInfo();
        driver.id = weapons.phoneInfoId;
        driver.up = driver.down = driver.left = driver.right = driver.off = driver.horn = new Point(5, 5);
        // a point from the right edge, and one from the left
        driver.accelerate = new Point(-40, 300);
        driver.brake = new Point(100, 310);
        weapons.weaponConfig = new WeaponConfig();
        weapons.weaponConfig.drivers = new WeaponConfig.DriverInfo[]{driver};
        // applying a config saved in the editor maps A (accelerate) and B (brake) to their points
        saveAndApply(openEditor("L3"), "drive");
        int right = InputClient.getInstance().getRotatedWidth();
        OverlayJobsTest.waitFor(() -> touches(right - 40, 300) && touches(100, 310));
    }

    boolean touches(int x, int y) {
        for (CommandPacket p : server.getMappings(ID)) {
            if (p.command == InputClient.CMD_PROFILE && p.values.length > 1 && p.values[0] == x && p.values[1] == y) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wheelZoomKeyIsTakenFromTheDeviceButNotAWheelKey() throws Exception {
        start("Gamepad Plus");
        MineNexView editor = openEditor("WHEEL");
        KeyEditorTest.tapKey(editor.getMappingKeyHashMap().get("WHEEL"));
        WheelPropertyView panel = overlays.rootMask;
        panel.addStopKeyButton.performClick();
        for (int code : new int[]{57, 97}) {
            OverlayJobsTest.waitFor(() -> server.press(ID, code, true));
            OverlayJobsTest.idle();
            if (code == 57) {
                assertNull(panel.pendingKey);
                assertEquals(app.getString(R.string.wheel_disable), panel.hintText.getText().toString());
            }
        }
        assertEquals("B", panel.pendingKey);
        panel.stopKeyLayout.findViewById(R.id.tv_ok).performClick();
        panel.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        assertEquals("B", saveAndApply(editor, "zoom").get(0).touchName);
        // B pressed and let go zooms (profile actions 0x0C, 0x0D)
        boolean zoom = false;
        for (CommandPacket p : server.getMappings(ID)) {
            zoom |= p.command == InputClient.CMD_PROFILE && p.values[1] == 0x0C && p.data[0] == 97;
        }
        assertTrue(zoom);
    }

    @Test
    public void mouseRegionIsSavedOnlyWithTheMouseInside() throws Exception {
        start("Gamepad Plus");
        MineNexView editor = openEditor("MOUSE");
        MouseConfig mouse = editor.controlDescriptors.get(0);
        // the mouse's key moved to the top left, away from the region first offered
        KeyEditorTest.drag(editor.getMappingKeyHashMap().get("MOUSE"), 10, 10);
        KeyEditorTest.tapKey(editor.getMappingKeyHashMap().get("MOUSE"));
        KeySettingPanel mousePanel = (KeySettingPanel) overlays.hintPresenter;
        mousePanel.findViewById(R.id.ll_checkbox_mouse_rect).performClick();
        mousePanel.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        MouseRectView region = overlays.mouseRectView;
        region.findViewById(R.id.tv_save).performClick();
        OverlayJobsTest.idle();
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotNull(overlays.mouseRectView);
        assertTrue(mouse.touchBounds.isEmpty());
        // the region moved into the top left corner stops at the screen's edges, keeping its size
        Rect offered = new Rect(region.regionRect);
        drag(region, offered.centerX(), offered.centerY(), 0, 0);
        assertEquals(new Rect(0, 0, offered.width(), offered.height()), region.regionRect);
        region.findViewById(R.id.tv_save).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.mouseRectView);
        assertEquals(new Rect(0, 0, offered.width(), offered.height()), mouse.touchBounds);
    }

    @Test
    public void mouseLockAgainModeAndDelayAreSavedWithTheMouseKey() throws Exception {
        start("Gamepad Plus");
        MineNexView editor = openEditor("MOUSE");
        KeyEditorTest.tapKey(editor.getMappingKeyHashMap().get("MOUSE"));
        // no panel in the tree opens it: built for the mouse key the tap chose
        SingleTouchContinueView view = new SingleTouchContinueView(app);
        MouseConfig mouse = DeviceManager.getInstance().device;
        // auto runs with no delay; press gets the delay from before back
        view.findViewById(R.id.launch_mode_long_press).performClick();
        assertEquals(0, mouse.holdLimit);
        view.findViewById(R.id.launch_mode_press).performClick();
        assertEquals(200, mouse.holdLimit);
        ((android.widget.SeekBar) view.findViewById(R.id.seekbar)).setProgress(450);
        assertEquals("0.45", ((android.widget.TextView) view.findViewById(R.id.value)).getText().toString());

        MouseConfig saved = saveAndApply(editor, "relock").get(0);
        assertEquals(2, saved.holdCount);
        assertEquals(450, saved.holdLimit);
    }

    @Test
    public void fingerSpeedIsTakenTenfoldForTheKeyTapped() throws Exception {
        start("Gamepad");
        MineNexView editor = openEditor("A");
        KeyEditorTest.tapKey(editor.getMappingKeyHashMap().get("A"));
        // no panel in the tree opens it: built for the key the tap chose
        FingerSpeedInputView view = overlays.fullscreenView = new FingerSpeedInputView(app);
        // blank keeps it open; 5 is stored as 50 and closes it
        view.findViewById(R.id.tv_ok).performClick();
        assertNotNull(overlays.fullscreenView);
        view.input.setText("5");
        view.findViewById(R.id.tv_ok).performClick();
        assertEquals(50, DeviceManager.getInstance().device.fingerSpeed);
        assertNull(overlays.fullscreenView);
    }

    @Test
    public void quickSettingPicksAKeyOfTheConfigForItsWeaponPanel() throws Exception {
        start("Gamepad Plus");
        List<MouseConfig> keys = saveAndApply(openEditor("A", "B"), "quick");
        DeviceManager.getInstance().device = keys.get(1);
        // the quick setting's key button opens the picker of the config's keys
        overlays.showDefaultPanel();
        OverlayJobsTest.idle();
        overlays.quickPanel.findViewById(R.id.tv_select_key).performClick();
        OverlayJobsTest.idle();
        PointerView picker = (PointerView) overlays.quickPanel;
        // a device with a mouse key lists them in a grid
        android.view.ViewGroup grid = picker.findViewById(R.id.rl_keymouse_key_select);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(0).performClick();
        OverlayJobsTest.idle();
        assertEquals("A", DeviceManager.getInstance().device.mode);
        assertEquals(keys.get(0).origin, DeviceManager.getInstance().device.origin);
        assertNotNull(overlays.guideRoot);
        assertEquals(View.GONE, overlays.logoView.getVisibility());
        picker.findViewById(R.id.btn_cancel).performClick();
        assertNull(overlays.quickPanel);
        assertEquals(View.VISIBLE, overlays.logoView.getVisibility());
    }
}
