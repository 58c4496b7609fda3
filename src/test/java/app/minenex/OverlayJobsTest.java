package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.server.InputServer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import shared.CommandPacket;

/**
 * The overlays over a game from the app's start, with the input-server stand-in reporting the
 * device and the game in front.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayJobsTest {
    static final String GAME = "com.example.game";
    static final String DEVICE = "Gamepad";
    static final String ADDRESS = "00:11:22:33:44:55";
    static final int ID = 7;

    Application app;
    InputServer server;
    InputClient client;
    OverlayManager overlays;
    ShadowWindowManagerImpl windows;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // What RaApplication does at start (statics outlive the test's application).
        OverlayManager.instance = null;
        overlays = OverlayManager.getInstance();
        overlays.context = app;
        overlays.windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        overlays.initOverlays();
        windows = (ShadowWindowManagerImpl) shadowOf(overlays.windowManager);
        DbManager.instance = new DbManager(app);
        GameConfig.getInstance().currentName = "";
        Device.getInstance().devices.clear();
        server = InputServer.start(app, InputServer.PORT);
        client = InputClient.getInstance();
        waitFor(client::isConnected);
    }

    @After
    public void tearDown() {
        InputServer.stop();
        client.reset();
        client.handler.removeCallbacks(client.pollTask);
        InputClient.instance = null;
        OverlayManager.instance = null;
        Device.getInstance().devices.clear();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static int config(DbManager db, String name, String key, int x) {
        int configId = (int) db.insertConfig(DEVICE, GAME, name, 0, "", "");
        MacroSlot slot = new MacroSlot();
        slot.label = GAME;
        slot.index = configId;
        slot.mapping.mode = key;
        slot.mapping.origin = new Point(x, 500);
        db.insertConfigKey(slot);
        return configId;
    }

    List<View> shown() {
        return windows.getViews();
    }

    /**
     * A game in front with a device connected shows the logo; its tap opens the menu with the
     * game's configs; selecting one sends its mapping to the server; the device going removes
     * the overlays.
     */
    @Test
    public void logoOpensMenuWhoseConfigReachesTheServer() throws Exception {
        DbManager db = DbManager.getInstance();
        db.insertGame(GAME);
        int daily = config(db, "daily", "A", 300);
        config(db, "ranked", "B", 900);
        db.bindDevice(daily, DEVICE, ADDRESS, GAME);

        server.reportDevice(ID, 1, DEVICE, ADDRESS);
        server.reportDevice(ID, 2, DEVICE, ADDRESS);
        idle();
        assertNull(overlays.logoView);
        server.setTopApp(GAME);
        idle();

        LogoFloatView logo = overlays.logoView;
        assertNotNull(logo);
        assertTrue(shown().contains(logo));
        assertEquals(OverlayManager.getWindowType(), ((WindowManager.LayoutParams) logo.getLayoutParams()).type);
        assertEquals(GAME, GameConfig.getInstance().currentName);
        waitFor(() -> command(-1, InputClient.CMD_GRAB_GAME) != null);
        assertEquals(GAME, command(-1, InputClient.CMD_GRAB_GAME).text);

        tap(logo);
        BigFloatView menu = overlays.bigView;
        assertNotNull(menu);
        assertTrue(shown().contains(menu));
        assertFalse(shown().contains(logo));
        assertEquals(2, menu.configList.size());

        RecyclerView list = menu.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int ranked = menu.configList.get(1).first;
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_item).performClick();
        assertEquals(ranked, db.getConfigId(DEVICE, ADDRESS, GAME));
        waitFor(() -> !server.getMappings(ID).isEmpty());
        assertFalse(server.getMappings(ID).isEmpty());

        server.reportDevice(ID, 0, DEVICE, ADDRESS);
        idle();
        assertNull(overlays.bigView);
        assertFalse(shown().contains(menu));
        assertNull(overlays.logoView);
    }

    CommandPacket command(int deviceId, int code) {
        java.util.Map<Integer, CommandPacket> commands = server.deviceCommands.get(deviceId);
        return commands != null ? commands.get(code) : null;
    }
}
