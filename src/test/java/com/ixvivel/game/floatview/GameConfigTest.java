package com.ixvivel.game.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.util.JsonWriter;

import app.core.FileStorage;
import app.minenex.MacroPoint;

import com.ixvivel.game.device.MouseConfig;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A user macro saved by GameConfig goes to an encrypted file and comes back when GameConfig loads
 * its files again; a key config's JSON is read back as written.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {
    static final String GAME = "com.example.game";

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // What RaApplication does at start (statics outlive the test's application).
        FileStorage.getInstance().init(context);
        GameConfig.instance = null;
    }

    @Test
    public void savedMacroIsWrittenEncryptedAndReadBack() throws Exception {
        MouseConfig macroKey = new MouseConfig();
        macroKey.mode = "M4";
        macroKey.state = 2;
        macroKey.origin = new Point(10, 20);
        MacroPoint step = new MacroPoint();
        step.position = new Point(111, 222);
        step.width = 50;
        step.height = 80;
        macroKey.addStep(step);

        boolean[] done = new boolean[1];
        assertTrue(GameConfig.getInstance().saveMacro(context, GAME, macroKey, "burst", "me", "three shots", "",
                "", false, false, false, false, (result, success) -> done[0] = success));
        assertTrue(done[0]);

        File file = FileStorage.getInstance().savedFile(GAME + ".m");
        String stored = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertFalse(stored.contains("burst"));

        // A new start reads the saved directory again.
        GameConfig.instance = null;
        GameConfig.Macro[] macros = GameConfig.getInstance().getMacros(GAME);
        assertEquals(1, macros.length);
        assertEquals("burst", macros[0].name);
        MouseConfig loaded = GameConfig.parseKeyBinding(macros[0].data);
        assertEquals(1, loaded.getSteps().size());
        assertEquals(new Point(111, 222), loaded.getSteps().get(0).position);
    }

    /** A macro's link step, saved and read again at the next start, is still a link with its radius. */
    @Test
    public void savedMacroKeepsItsLinkStep() throws Exception {
        MouseConfig macroKey = new MouseConfig();
        macroKey.mode = "M4";
        macroKey.state = 2;
        macroKey.origin = new Point(10, 20);
        MacroPoint step = new MacroPoint();
        step.position = new Point(111, 222);
        step.pressTime = 1;
        step.offsetX = 40;
        macroKey.addStep(step);
        assertTrue(GameConfig.getInstance().saveMacro(context, GAME, macroKey, "link", "me", "", "",
                "", false, false, false, false, (result, success) -> { }));

        GameConfig.instance = null;
        MacroPoint loaded = GameConfig.parseKeyBinding(GameConfig.getInstance().getMacros(GAME)[0].data).getSteps().get(0);
        assertEquals(1, loaded.pressTime);
        assertEquals(40, loaded.offsetX);
    }

    /** A sight-switcher key is kept in a saved config while sight switching is on, smart detect or not. */
    @Test
    public void sightSwitcherKeyIsSavedWithoutSmartDetect() {
        app.minenex.DbManager.instance = new app.minenex.DbManager(context);
        app.minenex.DbManager.getInstance().insertGame(GAME);
        GameConfig.getInstance().currentName = GAME;
        com.ixvivel.game.util.GameSettings.setSightSwitcherMode(true);
        // the game's weapon data has a profile for this phone
        com.ixvivel.game.device.WeaponDetectorClient weapons = com.ixvivel.game.device.WeaponDetectorClient.getInstance();
        weapons.weaponConfig = new com.google.gson.Gson().fromJson("{phones:[{id:1}]}", com.ixvivel.input.api.WeaponConfig.class);
        weapons.phoneInfoId = 1;
        MouseConfig switcher = new MouseConfig();
        switcher.mode = "V9";
        switcher.origin = new Point(500, 300);
        java.util.ArrayList<MouseConfig> keys = new java.util.ArrayList<>();
        keys.add(switcher);
        assertTrue(GameConfig.getInstance().saveConfig(context, GAME, keys, "switch", "me", "", "", "Gamepad",
                false, false, false, false, false, (result, success) -> { }));

        GameConfig.Config saved = ((GameConfig.Config[]) GameConfig.getInstance().configsByKey.get(GAME))[0];
        assertEquals("V9", ((MouseConfig) GameConfig.parseKeyList(saved.data).get(0)).mode);
    }

    /** A stick's mouse-navigation time, as a config export writes it, is read back by an import as that time. */
    @Test
    public void stickNavigationTimeSurvivesExportAndImport() throws Exception {
        MouseConfig stick = new MouseConfig();
        stick.mode = "JOYSTICK";
        stick.origin = new Point(300, 600);
        stick.maxTicks = 900;
        StringWriter text = new StringWriter();
        JsonWriter out = new JsonWriter(text);
        out.beginObject().name("keys").beginArray().beginObject().name("joystick").beginObject();
        GameConfig.writeKeyBinding(stick, out);
        out.endObject().endObject().endArray().endObject().close();

        MouseConfig imported = (MouseConfig) GameConfig.parseKeyList(text.toString()).get(0);
        assertEquals(900, imported.maxTicks);
        assertEquals(0, imported.smoothing);
    }
}
