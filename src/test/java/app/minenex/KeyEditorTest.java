package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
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
import org.robolectric.shadows.ShadowDialog;

import app.core.FileStorage;
import app.core.ServerUrls;
import codec.QrCodeDecoder;
import codec.QrMatrixResult;
import gameservice.GameService;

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
        overlays = OverlayJobsTest.startOverlays(app);
        server = gameInFront(app, DEVICE);
    }

    /** The input-server stand-in, reporting the device connected and the game in front. */
    static InputServer gameInFront(Application app, String device) throws Exception {
        DbManager.instance = new DbManager(app);
        Device.getInstance().devices.clear();
        InputServer server = InputServer.start(app, InputServer.PORT);
        OverlayJobsTest.waitFor(InputClient.getInstance()::isConnected);
        server.reportDevice(ID, 1, device, ADDRESS);
        server.reportDevice(ID, 2, device, ADDRESS);
        OverlayJobsTest.idle();
        OverlayJobsTest.openGame(GAME);
        return server;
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
        GameConfig.instance = null;
    }

    /** A key of the device is pressed: the server reports it, since the open editor asked for the keys. */
    void press(int code) throws Exception {
        OverlayJobsTest.waitFor(() -> server.press(ID, code, true));
        OverlayJobsTest.idle();
    }

    MineNexView openEditor() {
        if (overlays.bigView == null) {
            OverlayJobsTest.tap(overlays.logoView);
        }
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
        // the editor opens in simple mapping: the keys are taken as the device reports them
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

    /**
     * The gamepad's stick, taken from the editor's key list, survives a save under a new name and
     * a save of the open config (the name-taken cover's save), each applied to the server.
     */
    @Test
    public void joystickFromTheKeyListSurvivesBothSaves() throws Exception {
        MineNexView editor = openEditor();
        android.view.ViewGroup keyList = (android.view.ViewGroup) editor.extendPanel;
        for (int i = 0; i < keyList.getChildCount(); i++) {
            if ("Joystick".contentEquals(((TextView) keyList.getChildAt(i)).getText())) {
                keyList.getChildAt(i).performClick();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(editor.getMappingKeyHashMap().get("JOYSTICK"));
        save(editor, "stick");
        assertStickSavedAndApplied(editor.controlDescriptors.get(0).origin);

        MineNexView again = openEditor();
        drag(again.getMappingKeyHashMap().get("JOYSTICK"), 200, 300);
        android.graphics.Point moved = new android.graphics.Point(again.controlDescriptors.get(0).origin);
        SaveConfigView saveView = save(again, "stick");
        saveView.findViewById(R.id.tv_ok_2).performClick();
        OverlayJobsTest.idle();
        assertStickSavedAndApplied(moved);
    }

    /**
     * A second gamepad of the same kind, with no config of its own, saves under the name of the
     * first one's config (the name-taken cover's save): its keys go into that config.
     */
    @Test
    public void secondGamepadSavesIntoTheConfigOfTheTakenName() throws Exception {
        MineNexView.addShadowKey(openEditor(), "JOYSTICK");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(overlays.activeKeyPanel, "stick");
        String other = "66:77:88:99:AA:BB";
        server.reportDevice(ID, 2, DEVICE, other);
        OverlayJobsTest.idle();
        MineNexView editor = openEditor();
        press(96);
        editor.findViewById(R.id.tv_mapping_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SaveConfigView saveView = save(editor, "stick");
        saveView.findViewById(R.id.tv_ok_2).performClick();
        OverlayJobsTest.idle();
        Pair<Integer, String> saved = DbManager.getInstance().resolveConfig(DEVICE, other, GAME);
        assertEquals("stick", saved.second);
        assertEquals("A", DbManager.getInstance().loadKeyInfosByConfig(saved.first).get(0).mode);
    }

    void assertStickSavedAndApplied(android.graphics.Point origin) throws Exception {
        Pair<Integer, String> saved = DbManager.getInstance().resolveConfig(DEVICE, ADDRESS, GAME);
        assertEquals("stick", saved.second);
        List<MouseConfig> keys = DbManager.getInstance().loadKeyInfosByConfig(saved.first);
        assertEquals(1, keys.size());
        assertEquals("JOYSTICK", keys.get(0).mode);
        assertEquals(origin, keys.get(0).origin);
        // the stick's region, around its place, reaches the server
        OverlayJobsTest.waitFor(() -> origin.equals(stickCentre()));
        assertEquals(origin, stickCentre());
    }

    /** The centre of the last joystick region the server holds, or null. */
    android.graphics.Point stickCentre() {
        CommandPacket dpad = last(server.getMappings(-1), InputClient.CMD_DPAD_MODE);
        int[] region = dpad == null ? null : dpad.values;
        return region == null ? null : new android.graphics.Point((region[0] + region[2]) / 2, (region[1] + region[3]) / 2);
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

    /**
     * The game in front is known by the platform's game mark and brings the logo, an
     * app without it none; a config saved for the game in the editor is listed by My configs
     * (logged in) under the game's label, and uploads from there.
     */
    @Test
    public void markedGameHasTheLogoAndItsSavedConfigIsInMyConfigs() throws Exception {
        assertNotNull(overlays.logoView);
        OverlayJobsTest.install("com.example.notes", "Notes", android.content.pm.ApplicationInfo.CATEGORY_PRODUCTIVITY);
        server.setTopApp("com.example.notes");
        OverlayJobsTest.idle();
        assertNull(overlays.logoView);
        String service = ServerUrls.server;
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
        try {
            com.ixvivel.game.MainActivity main = com.ixvivel.game.CloudConfigsTest.loggedIn();
            server.reportDevice(ID, 1, DEVICE, ADDRESS);
            server.reportDevice(ID, 2, DEVICE, ADDRESS);
            OverlayJobsTest.openGame(GAME);
            MineNexView editor = openEditor();
            MineNexView.addShadowKey(editor, "A");
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(editor, "mine");

            main.findViewById(R.id.main_my_configs).performClick();
            android.content.Intent intent = shadowOf(main).getNextStartedActivity();
            com.ixvivel.game.about.MyPrivateActivity screen = org.robolectric.Robolectric.buildActivity(com.ixvivel.game.about.MyPrivateActivity.class, intent).setup().get();
            RecyclerView local = screen.findViewById(R.id.local_list);
            int mine = 0;
            while (!"mine".contentEquals(((TextView) com.ixvivel.game.CloudConfigsTest.row(local, mine).findViewById(R.id.name)).getText())) {
                mine++; // the game's default config may be listed first
            }
            View row = com.ixvivel.game.CloudConfigsTest.row(local, mine);
            assertEquals("Shooter", ((TextView) row.findViewById(R.id.appName)).getText().toString());
            row.findViewById(R.id.transfer).performClick();
            com.ixvivel.game.CloudConfigsTest.confirm();
            OverlayJobsTest.waitFor(() -> !GameConfig.getInstance().changed);
            List<org.json.JSONObject> uploaded = GameService.account(AccountManager.getInstance().mobile).configs;
            assertEquals(1, uploaded.size());
            assertEquals("mine", uploaded.get(0).getString("name"));
        } finally {
            GameService.stop();
            ServerUrls.server = service;
        }
    }

    /**
     * From the app's start, signed in against the game-service stand-in: a tap
     * key, a joystick and a two-step macro key are saved and applied, the config is shared as a
     * code (text and QR, uploaded through config.php) and imported back from the import panel as a
     * second config; the name is then refused a second time.
     */
    @Test
    public void configSharedAsCodeIsImportedBackAsSecondConfig() throws Exception {
        String service = ServerUrls.server;
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
        try {
            com.ixvivel.game.CloudConfigsTest.loggedIn();
            server.reportDevice(ID, 1, DEVICE, ADDRESS);
            server.reportDevice(ID, 2, DEVICE, ADDRESS);
            server.setTopApp(GAME);
            OverlayJobsTest.idle();
            MineNexView editor = openEditor();
            for (String key : new String[]{"A", "JOYSTICK", "B"}) {
                MineNexView.addShadowKey(editor, key);
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            macroKey(editor, "B");
            save(editor, "trio");
            Pair<Integer, String> saved = DbManager.getInstance().resolveConfig(DEVICE, ADDRESS, GAME);
            assertEquals("trio", saved.second);
            List<MouseConfig> keys = DbManager.getInstance().loadKeyInfosByConfig(saved.first);
            assertEquals(3, keys.size());
            // applied: the stand-in holds where A touches, the joystick's region around its centre and the macro's two steps
            OverlayJobsTest.waitFor(() -> last(server.getMappings(-1), InputClient.CMD_DPAD_MODE) != null);
            assertEquals(keys.get(0).origin.x, server.getMappings(ID).get(0).values[0]);
            assertEquals(keys.get(0).origin.y, server.getMappings(ID).get(0).values[1]);
            int[] region = last(server.getMappings(-1), InputClient.CMD_DPAD_MODE).values;
            assertEquals(keys.get(1).origin, new android.graphics.Point((region[0] + region[2]) / 2, (region[1] + region[3]) / 2));
            assertEquals(2, last(server.getMappings(ID), InputClient.CMD_KEY_MAP).values[3]);

            // shared as a code: the share button of the config's row in the menu
            OverlayJobsTest.tap(overlays.logoView);
            RecyclerView rows = overlays.bigView.findViewById(R.id.listview);
            int trio = 0;
            while (!"trio".contentEquals(((android.widget.TextView) com.ixvivel.game.CloudConfigsTest.row(rows, trio).findViewById(R.id.title)).getText())) {
                trio++; // an earlier test's default config may be listed first
            }
            com.ixvivel.game.CloudConfigsTest.row(rows, trio).findViewById(R.id.share).performClick();
            com.ixvivel.game.floatview.ConfigExportView export = (com.ixvivel.game.floatview.ConfigExportView) overlays.profileConfigPanel;
            export.nameEdit.setText("shared trio");
            export.findViewById(R.id.tv_ok).performClick();
            OverlayJobsTest.waitFor(() -> !GameConfig.getInstance().changed);
            OverlayJobsTest.waitFor(() -> !GameService.account(AccountManager.getInstance().mobile).shared.isEmpty());
            OverlayJobsTest.idle();
            String code = GameService.account(AccountManager.getInstance().mobile).shared.get(0).getString("_key");
            AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(choice).clickOnItem(0);
            assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().endsWith("Code: " + code));
            shadowOf(choice).clickOnItem(1);
            ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qrcode);
            assertEquals("https://app.examplestudio.example/c/" + code, readQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            OverlayJobsTest.idle();
            String png = FileStorage.getInstance().sharedFile("c", null).listFiles()[0].getName();
            assertEquals(app.getString(R.string.qrcode_saved_at, "/gamedata/shared/c/" + png),
                    ((TextView) overlays.dotHolder.findViewById(R.id.tv_content)).getText().toString());

            // imported back: the menu's import panel downloads the game's configs, the upload among them
            overlays.bigView.findViewById(R.id.btn_config_import).performClick();
            OverlayJobsTest.idle();
            com.ixvivel.game.floatview.ConfigImportView imports = (com.ixvivel.game.floatview.ConfigImportView) overlays.callbackPanelView;
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            OverlayJobsTest.waitFor(() -> imports.configs.length == 1);
            assertEquals("shared trio", imports.configs[0].name);
            assertTrue(imports.configs[0].downloaded);
            com.ixvivel.game.CloudConfigsTest.row(imports.findViewById(R.id.list), 0).findViewById(R.id.apply).performClick();
            Pair<Integer, String> second = DbManager.getInstance().resolveConfig(DEVICE, ADDRESS, GAME);
            assertEquals("shared trio", second.second);
            List<MouseConfig> imported = DbManager.getInstance().loadKeyInfosByConfig(second.first);
            assertEquals(3, imported.size());
            assertEquals(keys.get(0).origin, imported.get(0).origin);
            assertEquals(2, imported.get(2).getStepListSize());
            imports.findViewById(R.id.import_back).performClick();
            assertNull(overlays.callbackPanelView);

            // the first name again is refused
            int configs = DbManager.getInstance().loadConfigsForGame(DEVICE, GAME).size();
            SaveConfigView refused = save(openEditor(), "trio");
            assertEquals(View.VISIBLE, refused.coverLayout.getVisibility());
            assertEquals(configs, DbManager.getInstance().loadConfigsForGame(DEVICE, GAME).size());
        } finally {
            GameService.stop();
            ServerUrls.server = service;
        }
    }

    /** The text of a QR code image, read module by module (sized by its finder pattern) with the tree's decoder. */
    static String readQr(Bitmap image) throws Exception {
        int left = 0;
        int top = 0;
        while (!dark(image, left, top)) {
            left = (left + 1) % image.getWidth();
            top += left == 0 ? 1 : 0;
        }
        int finder = left;
        while (dark(image, finder, top)) {
            finder++;
        }
        int right = image.getWidth() - 1;
        while (!dark(image, right, top)) {
            right--;
        }
        float module = (finder - left) / 7f;
        int size = Math.round((right + 1 - left) / module);
        QrMatrixResult.BitMatrix matrix = new QrMatrixResult.BitMatrix(size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (dark(image, (int) (left + (x + 0.5f) * module), (int) (top + (y + 0.5f) * module))) {
                    matrix.flip(x, y);
                }
            }
        }
        return new QrCodeDecoder(1).decode(matrix, null).text;
    }

    static boolean dark(Bitmap image, int x, int y) {
        return (image.getPixel(x, y) & 0xff) < 128;
    }

    /** The last packet of that command the server holds, or null. */
    static CommandPacket last(List<CommandPacket> packets, int command) {
        CommandPacket found = null;
        for (CommandPacket p : packets) {
            found = p.command == command ? p : found;
        }
        return found;
    }

    /**
     * The placed key becomes a macro key with two steps, set in KeyMacroPropertyView: the first
     * step's interval goes up by 10 ms and it becomes a slide.
     */
    MouseConfig macroKey(MineNexView editor, String name) {
        MouseConfig key = editor.controlDescriptors.get(editor.controlDescriptors.size() - 1);
        key.state = 2;
        for (String label : new String[]{"1", "2"}) {
            MacroPoint step = new MacroPoint();
            step.label = label;
            key.addStep(step);
        }
        tapKey(editor.getMappingKeyHashMap().get(name));
        KeyMacroPropertyView panel = overlays.keyMacroPropertyView;
        assertNotNull(panel);
        assertEquals("1", panel.macroSetting.label);
        panel.findViewById(R.id.macro_btn_plus_1).performClick();
        panel.list1View.measure(0, 0);
        panel.list1View.layout(0, 0, 400, 400);
        panel.list1View.getChildAt(1).performClick();
        assertTrue(panel.contentLayout.getChildAt(0) instanceof SlideMacroView);
        panel.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        return key;
    }

    @Test
    public void macroKeyStepIsSetInItsPanelAndSaved() throws Exception {
        MineNexView editor = openEditor();
        MineNexView.addShadowKey(editor, "A");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MouseConfig key = macroKey(editor, "A");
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
        CommandPacket map = last(server.getMappings(ID), InputClient.CMD_KEY_MAP);
        assertNotNull(map);
        assertEquals(2, map.values[3]);
        assertEquals(160, map.values[6]);
        assertEquals(4, map.values[8]);
        assertEquals(150, map.values[20]);
    }
}
