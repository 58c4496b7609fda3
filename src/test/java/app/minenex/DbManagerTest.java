package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;

import com.ixvivel.game.device.MouseConfig;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mapping store as the app uses it: configs, keys, macro steps and shadow keys written through
 * DbManager and read back, also by a new DbManager on the same database file (an app restart).
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
    static final String GAME = "com.example.game";
    static final String DEVICE = "Example Mouse";
    static final String ADDRESS = "00:11:22:33:44:55";

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // What RaApplication does at start (statics outlive the test's application).
        DbManager.instance = new DbManager(context);
    }

    @Test
    public void keyMappingSavedForGameIsReadBackAfterRestart() {
        DbManager db = DbManager.getInstance();
        db.insertGame(GAME);
        int configId = (int) db.insertConfig(DEVICE, GAME, "daily", 0, "", "");
        db.bindDevice(configId, DEVICE, ADDRESS, GAME);

        MacroSlot slot = new MacroSlot();
        slot.label = GAME;
        slot.index = configId;
        slot.mapping.mode = "A";
        slot.mapping.origin = new Point(300, 500);
        slot.mapping.accel = 1;
        slot.mapping.deadzone = 40;
        slot.mapping.slotMode = 1;
        slot.mapping.slotTicks = new int[]{4, 8};
        db.insertConfigKey(slot);

        // The app restarts: a new DbManager on the same database file.
        DbManager.instance = new DbManager(context);
        db = DbManager.getInstance();
        assertEquals(configId, db.getConfigId(DEVICE, ADDRESS, GAME));
        ArrayList<MouseConfig> keys = db.loadKeyInfosByConfig(configId);
        assertEquals(1, keys.size());
        MouseConfig key = keys.get(0);
        assertEquals("A", key.mode);
        assertEquals(new Point(300, 500), key.origin);
        assertEquals(1, key.accel);
        assertEquals(40, key.deadzone);
        assertEquals(1, key.slotMode);
        assertEquals(8, key.slotTicks[1]);
        assertEquals(5, key.slotTicks.length);
    }

    @Test
    public void configKeysAndMacrosAreStoredAndListed() {
        DbManager db = DbManager.getInstance();
        db.insertGame(GAME);
        int configId = (int) db.insertConfig(DEVICE, GAME, "macros", 0, "", "");

        MacroSlot slot = new MacroSlot();
        slot.label = GAME;
        slot.index = configId;
        MouseConfig macroKey = slot.mapping;
        macroKey.mode = "M4";
        macroKey.state = 2;
        macroKey.origin = new Point(10, 20);
        MacroPoint step = new MacroPoint();
        step.position = new Point(111, 222);
        step.width = 50;
        step.height = 80;
        macroKey.addStep(step);
        KeyMappingItem shadow = new KeyMappingItem();
        shadow.keyName = "M4_1";
        shadow.position = new Point(7, 9);
        macroKey.addEvent(shadow);
        db.insertConfigKey(slot);

        ArrayList<Pair<Integer, String>> configs = db.loadConfigsForGame(DEVICE, GAME);
        assertEquals(1, configs.size());
        assertEquals("macros", configs.get(0).second);

        MouseConfig key = db.loadKeyInfosByConfig(configId).get(0);
        assertEquals(2, key.state);
        assertEquals(1, key.getSteps().size());
        assertEquals(new Point(111, 222), key.getSteps().get(0).position);
        assertEquals(80, key.getSteps().get(0).height);
        assertEquals(1, key.getEvents().size());
        assertEquals("M4_1", key.getEvents().get(0).keyName);
        ArrayList<MacroPoint> steps = db.loadMacros(configId, "M4");
        assertEquals(1, steps.size());
        assertEquals(50, steps.get(0).width);

        // Deleting the config takes its keys with it.
        db.deleteConfig(configId, GAME);
        assertTrue(db.loadConfigsForGame(DEVICE, GAME).isEmpty());
        assertTrue(db.loadMacros(configId, "M4").isEmpty());
    }
}
