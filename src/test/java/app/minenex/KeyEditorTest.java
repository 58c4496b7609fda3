package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.server.InputServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import shared.CommandPacket;

/**
 * The key-mapping editor from the in-game menu, with the input-server stand-in reporting the
 * device and the game in front: keys pressed on the device are placed, moved and saved as a
 * config, which then reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyEditorTest {
    static final String GAME = "com.example.game";
    static final String DEVICE = "Gamepad";
    static final String ADDRESS = "00:11:22:33:44:55";
    static final int ID = 7;

    Application app;
    InputServer server;
    OverlayManager overlays;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        OverlayManager.instance = null;
        overlays = OverlayManager.getInstance();
        overlays.context = app;
        overlays.windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        overlays.initOverlays();
        DbManager.instance = new DbManager(app);
        Device.getInstance().devices.clear();
        server = InputServer.start(app, InputServer.PORT);
        OverlayJobsTest.waitFor(InputClient.getInstance()::isConnected);
        DbManager.getInstance().insertGame(GAME);
        server.reportDevice(ID, 1, DEVICE, ADDRESS);
        server.reportDevice(ID, 2, DEVICE, ADDRESS);
        OverlayJobsTest.idle();
        server.setTopApp(GAME);
        OverlayJobsTest.idle();
    }

    @After
    public void tearDown() {
        InputServer.stop();
        InputClient client = InputClient.getInstance();
        client.reset();
        client.handler.removeCallbacks(client.pollTask);
        InputClient.instance = null;
        OverlayManager.instance = null;
        Device.getInstance().devices.clear();
    }

    /** A key of the device is pressed: the server reports it, since the open editor asked for the keys. */
    void press(int code) throws Exception {
        OverlayJobsTest.waitFor(() -> server.press(ID, code, true));
        OverlayJobsTest.idle();
    }

    MineNexView openEditor() {
        OverlayJobsTest.tap(overlays.logoView);
        overlays.bigView.findViewById(R.id.btn_config_create).performClick();
        OverlayJobsTest.idle();
        MineNexView editor = overlays.activeKeyPanel;
        assertNotNull(editor);
        assertTrue(editor.editing);
        assertNull(overlays.bigView);
        return editor;
    }

    static void drag(View view, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        float x = view.getX() + 5;
        float y = view.getY() + 5;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX + 5, toY + 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX + 5, toY + 5, 0));
    }

    SaveConfigView save(MineNexView editor, String name) {
        editor.findViewById(R.id.tv_mapping_save).performClick();
        SaveConfigView saveView = (SaveConfigView) overlays.guideHolder;
        ((EditText) saveView.findViewById(R.id.edit_title)).setText(name);
        saveView.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        return saveView;
    }

    @Test
    public void keysPlacedAreSavedAsConfigThatReachesTheServer() throws Exception {
        // simple mapping: the keys are taken as the device reports them
        GameSettings.getInstance().preferences.edit().putBoolean("simple_mapping_key", true).commit();
        MineNexView editor = openEditor();
        // a single key: A
        press(96);
        assertEquals("A", editor.pendingKey2);
        assertEquals("A", editor.descView.getText().toString());
        editor.findViewById(R.id.tv_mapping_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MappingKeyView keyA = editor.getMappingKeyHashMap().get("A");
        assertNotNull(keyA);
        assertNull(editor.pendingKey2);
        // a combination: B then X
        editor.findViewById(R.id.tv_mode_combination).performClick();
        press(97);
        press(99);
        assertEquals("X", editor.lastKey2);
        editor.findViewById(R.id.tv_mapping_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(editor.getMappingKeyHashMap().get("B_X"));
        assertEquals(2, editor.controlDescriptors.size());

        drag(keyA, 300, 400);
        MouseConfig a = editor.controlDescriptors.get(0);
        assertEquals(300 + keyA.getViewWidth() / 2, a.origin.x);

        save(editor, "mine");
        assertNull(overlays.activeKeyPanel);
        Pair<Integer, String> saved = DbManager.getInstance().resolveConfig(DEVICE, ADDRESS, GAME);
        assertEquals("mine", saved.second);
        List<MouseConfig> keys = DbManager.getInstance().loadKeyInfosByConfig(saved.first);
        assertEquals(2, keys.size());
        assertEquals(a.origin, keys.get(0).origin);
        OverlayJobsTest.waitFor(() -> !server.getMappings(ID).isEmpty());
        List<CommandPacket> mappings = server.getMappings(ID);
        assertFalse(mappings.isEmpty());
        // A's profile carries where it touches
        assertEquals(a.origin.x, mappings.get(0).values[0]);
        assertEquals(a.origin.y, mappings.get(0).values[1]);

        // the same name again is refused: the name-taken cover shows and no config is added
        MineNexView again = openEditor();
        assertEquals(2, again.controlDescriptors.size());
        SaveConfigView refused = save(again, "mine");
        assertEquals(View.VISIBLE, refused.coverLayout.getVisibility());
        int named = 0;
        for (Pair<Integer, String> config : DbManager.getInstance().loadConfigsForGame(DEVICE, GAME)) {
            named += config.second.equals("mine") ? 1 : 0;
        }
        assertEquals(1, named);
    }

    static void tapKey(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getX() + 5;
        float y = view.getY() + 5;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        OverlayJobsTest.idle();
    }

    @Test
    public void tappedKeyOpensItsPropertyPanelWhoseChangeIsSaved() {
        MineNexView editor = openEditor();
        MineNexView.addShadowKey(editor, "JOYSTICK");
        MineNexView.addShadowKey(editor, "MOUSE");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MouseConfig stick = editor.controlDescriptors.get(0);
        MouseConfig mouse = editor.controlDescriptors.get(1);
        tapKey(editor.getMappingKeyHashMap().get("JOYSTICK"));
        assertSame(stick, com.ixvivel.game.util.DeviceManager.getInstance().device);
        JoystickPropertyView stickPanel = (JoystickPropertyView) overlays.keyboardView;
        int radius = stick.gain;
        stickPanel.findViewById(R.id.btn_plus_1).performClick();
        stickPanel.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.keyboardView);
        assertEquals(radius + 1, stick.gain);
        tapKey(editor.getMappingKeyHashMap().get("MOUSE"));
        KeySettingPanel mousePanel = (KeySettingPanel) overlays.hintPresenter;
        mousePanel.findViewById(R.id.ll_checkbox_mouse_lock_unlock_call).performClick();
        mousePanel.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.hintPresenter);

        // the combination panel picks the two keys of a combination key
        MineNexView.addShadowKey(editor, "A_Y");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapKey(editor.getMappingKeyHashMap().get("A_Y"));
        CombinationKeyPropertyView combo = (CombinationKeyPropertyView) overlays.combinationKeyView;
        clickHinted(combo.findViewById(R.id.rl_keymouse_key1_grid), "B");
        clickHinted(combo.findViewById(R.id.rl_keymouse_key2_grid), "X");
        combo.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        assertEquals("B_X", editor.controlDescriptors.get(2).mode);
        assertNotNull(editor.getMappingKeyHashMap().get("B_X"));

        save(editor, "panels");
        Pair<Integer, String> saved = DbManager.getInstance().resolveConfig(DEVICE, ADDRESS, GAME);
        List<MouseConfig> keys = DbManager.getInstance().loadKeyInfosByConfig(saved.first);
        assertEquals(radius + 1, keys.get(0).gain);
        assertEquals(1, keys.get(1).tickBias);
        assertEquals("B_X", keys.get(2).mode);
    }

    static void clickHinted(android.view.ViewGroup grid, String hint) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View key = grid.getChildAt(i);
            if (key instanceof TextView && hint.equals(String.valueOf(((TextView) key).getHint()))) {
                key.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + hint);
    }

    @Test
    public void savedConfigIsExportedAndListedForImport() {
        MineNexView editor = openEditor();
        MineNexView.addShadowKey(editor, "A");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(editor, "mine");
        Pair<Integer, String> saved = DbManager.getInstance().resolveConfig(DEVICE, ADDRESS, GAME);
        overlays.showCodePanel(saved.first, false, false);
        View export = overlays.profileConfigPanel;
        ((EditText) export.findViewById(R.id.edit_name)).setText("exported");
        export.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.profileConfigPanel);

        OverlayJobsTest.tap(overlays.logoView);
        overlays.bigView.findViewById(R.id.btn_config_import).performClick();
        OverlayJobsTest.idle();
        com.ixvivel.game.floatview.ConfigImportView imports = (com.ixvivel.game.floatview.ConfigImportView) overlays.callbackPanelView;
        assertEquals(1, imports.configs.length);
        assertEquals("exported", imports.configs[0].name);
        assertTrue(imports.configs[0].data.contains("\"A\""));
    }

    @Test
    public void macroKeyStepIsSetInItsPanelAndSaved() throws Exception {
        MineNexView editor = openEditor();
        MineNexView.addShadowKey(editor, "A");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MouseConfig key = editor.controlDescriptors.get(0);
        key.state = 2;
        for (String label : new String[]{"1", "2"}) {
            MacroPoint step = new MacroPoint();
            step.label = label;
            key.addStep(step);
        }
        tapKey(editor.getMappingKeyHashMap().get("A"));
        KeyMacroPropertyView panel = overlays.keyMacroPropertyView;
        assertNotNull(panel);
        assertEquals("1", panel.macroSetting.label);
        // the interval goes up by 10 ms, and the step becomes a slide
        panel.findViewById(R.id.macro_btn_plus_1).performClick();
        panel.list1View.measure(0, 0);
        panel.list1View.layout(0, 0, 400, 400);
        panel.list1View.getChildAt(1).performClick();
        assertTrue(panel.contentLayout.getChildAt(0) instanceof SlideMacroView);
        panel.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.keyMacroPropertyView);
        assertEquals(160, key.macroSteps.get(0).width);
        assertEquals(1, key.macroSteps.get(0).type);
        assertEquals(150, key.macroSteps.get(1).width);

        save(editor, "macro");
        Pair<Integer, String> saved = DbManager.getInstance().resolveConfig(DEVICE, ADDRESS, GAME);
        MouseConfig loaded = DbManager.getInstance().loadKeyInfosByConfig(saved.first).get(0);
        assertEquals(2, loaded.getStepListSize());
        assertEquals(160, loaded.macroSteps.get(0).width);
        assertEquals(1, loaded.macroSteps.get(0).type);
        OverlayJobsTest.waitFor(() -> !server.getMappings(ID).isEmpty());
        // applied: the server holds the key map with both steps, the first a 160 ms slide (mode 4)
        CommandPacket map = null;
        for (CommandPacket p : server.getMappings(ID)) {
            map = p.command == InputClient.CMD_KEY_MAP ? p : map;
        }
        assertNotNull(map);
        assertEquals(2, map.values[3]);
        assertEquals(160, map.values[6]);
        assertEquals(4, map.values[8]);
        assertEquals(150, map.values[20]);
    }
}
