package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.MouseScreensTest;
import com.ixvivel.game.floatview.FloatMacroView;
import com.ixvivel.game.floatview.GameConfig;

import java.time.Duration;
import java.util.List;

import app.core.FileStorage;
import app.shared.FeatureFlags;
import app.core.ServerUrls;
import gameservice.GameService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import shared.CommandPacket;

/**
 * Macros over the game: a key of the key-mapping editor gets its steps in the macro panel
 * (FloatMacroView), a macro is exported and uploaded (MacroExportView) to the game-service
 * stand-in, and the quick setting applies a stored macro to a key of the bound config.
 */
@RunWith(RobolectricTestRunner.class)
public class MacroEditorTest {
    static final String GAME = KeyEditorTest.GAME;
    final KeyEditorTest host = new KeyEditorTest();
    OverlayManager overlays;

    @Before
    public void setUp() throws Exception {
        // a macro game: the editor's key has the macro quick setting for its panel
        FeatureFlags.flags.put(GAME, FeatureFlags.MACRO_MODE);
        host.setUp();
        overlays = host.overlays;
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
    }

    @After
    public void tearDown() {
        host.tearDown();
        FeatureFlags.flags.remove(GAME);
        GameService.stop();
        // the next test's app has storage of its own
        FileStorage.instance = null;
        GameConfig.instance = null;
    }

    /** A macro of two taps published for the game on the stand-in. */
    static void publish(String name) throws Exception {
        JSONArray steps = new JSONArray();
        for (int x : new int[]{100, 300}) {
            steps.put(new JSONObject().put("position", new JSONObject().put("x", x).put("y", 200))
                    .put("wait", 150).put("duration", 75).put("desc", 0).put("type", "normal").put("touch_target", 0));
        }
        JSONObject macro = new JSONObject().put("name", name).put("author", "me").put("description", "")
                .put("format", 1).put("package", GAME).put("anchored", "").put("activate", "press").put("steps", steps);
        GameService.macros.add(new JSONObject().put("code", name).put("p", GAME).put("share", "0").put("macro", macro));
    }

    /** The quick setting of a key placed in the editor, opened by tapping the key. */
    View quickSetting(MineNexView editor, String key) {
        MineNexView.addShadowKey(editor, key);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        KeyEditorTest.tapKey(editor.getMappingKeyHashMap().get(key));
        return overlays.quickPanel;
    }

    /** The macro panel of the key, with no steps yet: the quick setting's more makes it a macro key (state 2). */
    FloatMacroView macroPanel(MineNexView editor, String key) {
        quickSetting(editor, key).findViewById(R.id.tv_select_key).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.quickPanel);
        assertEquals(2, editor.controlDescriptors.get(editor.controlDescriptors.size() - 1).state);
        FloatMacroView panel = overlays.macroView;
        assertNotNull(panel);
        return panel;
    }

    /** The import list of the panel (refreshed from the stand-in when due): the row of the named macro. */
    static View importRow(FloatMacroView panel, String name) throws Exception {
        panel.findViewById(R.id.btn_import_macro).performClick();
        return listedRow(panel, name);
    }

    /** The row of the named macro, once the panel's list has it. */
    static View listedRow(View panel, String name) throws Exception {
        View[] row = new View[1];
        OverlayJobsTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return (row[0] = row(panel, name)) != null;
        });
        return row[0];
    }

    static View row(View panel, String name) {
        RecyclerView list = panel.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 600, 2400);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The key's panel exports its macro under the name: uploaded to the stand-in, or kept here. */
    void export(FloatMacroView panel, int button, String name) {
        panel.findViewById(button).performClick();
        View form = overlays.flagStore;
        ((EditText) form.findViewById(R.id.edit_name)).setText(name);
        form.findViewById(R.id.tv_ok).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.flagStore);
    }

    @Test
    public void macroImportedInTheKeysPanelIsSavedWithTheConfigAndReachesTheServer() throws Exception {
        publish("Ana-combo");
        MineNexView editor = host.openEditor();
        FloatMacroView panel = macroPanel(editor, "A");
        View row = importRow(panel, "Ana-combo");
        row.findViewById(R.id.favorite).performClick();
        assertTrue(panel.macros[0].favorite);
        row.findViewById(R.id.apply).performClick();
        OverlayJobsTest.idle();
        MouseConfig key = editor.controlDescriptors.get(0);
        assertEquals(2, key.state);
        assertEquals(2, key.getStepListSize());
        assertEquals(View.VISIBLE, panel.mainLayout.getVisibility());

        host.save(editor, "macro");
        assertNull(overlays.macroView);
        Pair<Integer, String> saved = DbManager.getInstance().resolveConfig(KeyEditorTest.DEVICE, KeyEditorTest.ADDRESS, GAME);
        MouseConfig loaded = DbManager.getInstance().loadKeyInfosByConfig(saved.first).get(0);
        assertEquals(2, loaded.getStepListSize());
        assertEquals(300, loaded.macroSteps.get(1).position.x);
        OverlayJobsTest.waitFor(() -> stepsMapped(2));
        assertTrue(stepsMapped(2));
    }

    @Test
    public void macroUploadedFromItsPanelIsImportedBackOntoAnotherKeyAndAnExportedOneDeleted() throws Exception {
        publish("Ana-combo");
        MineNexView editor = host.openEditor();
        FloatMacroView panel = macroPanel(editor, "A");
        importRow(panel, "Ana-combo").findViewById(R.id.apply).performClick();
        export(panel, R.id.btn_upload_macro, "Ana-upload");
        OverlayJobsTest.waitFor(() -> GameService.macros.size() == 2);
        JSONObject uploaded = GameService.macros.get(1).getJSONObject("macro");
        assertEquals("Ana-upload", uploaded.getString("name"));
        assertEquals(2, uploaded.getJSONArray("steps").length());
        export(panel, R.id.btn_export_macro, "Ana-local");
        // shared: kept with the account, and offered as text with its code
        MouseScreensTest.signIn();
        export(panel, R.id.btn_share_macro, "Ana-share");
        // after the progress dialog, the choice of how to share
        OverlayJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        JSONObject shared = GameService.account(MouseScreensTest.MOBILE).shared.get(0);
        assertEquals("m", shared.getString("type"));
        assertEquals("Ana-share", shared.getString("name"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(text, text.contains(shared.getString("_key")));

        // key B takes the uploaded macro, downloaded again; the exported one is deleted
        FloatMacroView other = macroPanel(editor, "B");
        importRow(other, "Ana-upload").findViewById(R.id.apply).performClick();
        MouseConfig b = editor.controlDescriptors.get(1);
        assertEquals(2, b.getStepListSize());
        assertEquals(300, b.macroSteps.get(1).position.x);
        other.findViewById(R.id.btn_import_macro).performClick();
        row(other, "Ana-local").findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        OverlayJobsTest.idle();
        assertNull(row(other, "Ana-local"));
        assertNotNull(row(other, "Ana-upload"));
    }

    @Test
    public void quickSettingAppliesAStoredMacroToTheKeyOfTheBoundConfig() throws Exception {
        publish("Ana-combo");
        MineNexView editor = host.openEditor();
        MineNexView.addShadowKey(editor, "A");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.save(editor, "quick");
        Pair<Integer, String> saved = DbManager.getInstance().resolveConfig(KeyEditorTest.DEVICE, KeyEditorTest.ADDRESS, GAME);
        // the key picked for the quick setting
        com.ixvivel.game.util.DeviceManager.getInstance().device = DbManager.getInstance().loadKeyInfosByConfig(saved.first).get(0);
        overlays.showDefaultPanel();
        View panel = overlays.quickPanel;
        listedRow(panel, "Ana-combo").findViewById(R.id.apply).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.quickPanel);
        MouseConfig key = DbManager.getInstance().loadKeyInfosByConfig(saved.first).get(0);
        assertEquals(2, key.state);
        assertEquals(2, key.getStepListSize());
        OverlayJobsTest.waitFor(() -> stepsMapped(2));
        assertTrue(stepsMapped(2));
    }

    @Test
    public void quickSettingOfTheEditorsKeyAppliesAStoredMacroToIt() throws Exception {
        publish("Ana-combo");
        MineNexView editor = host.openEditor();
        View panel = quickSetting(editor, "A");
        listedRow(panel, "Ana-combo").findViewById(R.id.apply).performClick();
        OverlayJobsTest.idle();
        assertNull(overlays.quickPanel);
        // the key picked in the editor took it; the stored config waits for the save
        assertEquals(2, editor.controlDescriptors.get(0).getStepListSize());
        assertNull(DbManager.getInstance().resolveConfig(KeyEditorTest.DEVICE, KeyEditorTest.ADDRESS, GAME));
        host.save(editor, "quick");
        OverlayJobsTest.waitFor(() -> stepsMapped(2));
        assertTrue(stepsMapped(2));
    }

    /** The server holds a key map of that many macro steps. */
    boolean stepsMapped(int steps) {
        for (CommandPacket p : host.server.getMappings(KeyEditorTest.ID)) {
            if (p.command == InputClient.CMD_KEY_MAP && p.values[3] == steps) {
                return true;
            }
        }
        return false;
    }
}
