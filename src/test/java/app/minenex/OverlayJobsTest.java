package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.pm.PackageInfo;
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
        overlays = startOverlays(app);
        windows = (ShadowWindowManagerImpl) shadowOf(overlays.windowManager);
        DbManager.instance = new DbManager(app);
        GameConfig.getInstance().currentName = "";
        Device.getInstance().devices.clear();
        server = InputServer.start(app, InputServer.PORT);
        client = InputClient.getInstance();
        client.overlay = overlays; // the client made at start holds the manager made then
        waitFor(client::isConnected);
    }

    /** What RaApplication does at start (statics outlive the test's application), overlays allowed. */
    static OverlayManager startOverlays(Application app) {
        ShadowSettings.setCanDrawOverlays(true);
        OverlayManager.instance = null;
        OverlayManager overlays = OverlayManager.getInstance();
        overlays.context = app;
        overlays.windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        overlays.initOverlays();
        return overlays;
    }

    /** An app installed with its label, in the platform's category (ApplicationInfo.CATEGORY_*). */
    public static void install(String packageName, String label, int category) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.category = category;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The user opens a game: installed as the platform marks a game, put in front by the input server. */
    public static void openGame(String game) {
        install(game, "Shooter", ApplicationInfo.CATEGORY_GAME);
        InputServer.instance.setTopApp(game);
        idle();
    }

    @After
    public void tearDown() {
        if (client.mouseTimer != null) {
            client.mouseTimer.cancel();
        }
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

    public static void tap(View view) {
        tap(view, 10, 10);
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The server's reports of a device connecting, then connected. */
    void connect(int id, String address) {
        server.reportDevice(id, 1, DEVICE, address);
        server.reportDevice(id, 2, DEVICE, address);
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
        int daily = config(db, "daily", "A", 300);
        config(db, "ranked", "B", 900);
        db.bindDevice(daily, DEVICE, ADDRESS, GAME);

        connect(ID, ADDRESS);
        idle();
        assertNull(overlays.logoView);
        openGame(GAME);

        LogoFloatView logo = overlays.logoView;
        assertNotNull(logo);
        assertTrue(shown().contains(logo));
        assertEquals(OverlayManager.getWindowType(), ((WindowManager.LayoutParams) logo.getLayoutParams()).type);
        assertEquals(GAME, GameConfig.getInstance().currentName);
        waitFor(() -> command(-1, InputClient.CMD_GRAB_GAME) != null);
        assertEquals(GAME, command(-1, InputClient.CMD_GRAB_GAME).text);

        // a drag moves the logo; a second after it the x is stored for the game and sent to the server
        long now = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 250, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 250, 10, 0));
        int x = logo.windowParams.x;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(x, db.getLogoPosX(GAME));
        waitFor(() -> command(-1, InputClient.CMD_LOGO_POS).values[0] == x);
        assertEquals(x, command(-1, InputClient.CMD_LOGO_POS).values[0]);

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

        // the screen turns under the open menu: the mini-info, which measured the screen, is built anew
        AnchorEntry miniInfo = overlays.hintAnchor;
        Configuration turned = new Configuration(menu.getResources().getConfiguration());
        turned.orientation = menu.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        menu.dispatchConfigurationChanged(turned);
        idle();
        assertFalse(shown().contains(miniInfo));
        assertTrue(shown().contains(overlays.hintAnchor));
        assertTrue(shown().contains(menu));

        // the menu brings the app to the front
        menu.findViewById(R.id.ll_function_5).performClick();
        assertEquals(com.ixvivel.game.SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        server.reportDevice(ID, 0, DEVICE, ADDRESS);
        idle();
        assertNull(overlays.bigView);
        assertFalse(shown().contains(menu));
        assertNull(overlays.logoView);
    }

    /** The screen turned under the open menu and turned back: the mini-info is built anew each time. */
    @Test
    public void menuTurnedBackRebuildsTheMiniInfo() throws Exception {
        connect(ID, ADDRESS);
        openGame(GAME);
        tap(overlays.logoView);
        BigFloatView menu = overlays.bigView;
        Configuration turned = new Configuration(menu.getResources().getConfiguration());
        turned.orientation = menu.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        menu.dispatchConfigurationChanged(turned);
        idle();
        AnchorEntry miniInfo = overlays.hintAnchor;
        Configuration back = new Configuration(turned);
        back.orientation = menu.orientation;
        menu.dispatchConfigurationChanged(back);
        idle();
        assertFalse(shown().contains(miniInfo));
        assertTrue(shown().contains(overlays.hintAnchor));
    }

    /** With two devices connected the logo's tap opens the device chooser; the device picked gets the menu. */
    @Test
    public void deviceChooserPicksTheDeviceOfTheMenu() throws Exception {
        connect(ID, ADDRESS);
        connect(ID + 1, "00:11:22:33:44:66");
        openGame(GAME);

        tap(overlays.logoView);
        DeviceSelectView chooser = overlays.deviceSelectView;
        assertNotNull(chooser);
        assertTrue(shown().contains(chooser));
        assertEquals(2, chooser.devices.size());
        RecyclerView list = chooser.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_item).performClick();

        assertEquals(chooser.devices.get(1).deviceId, com.ixvivel.game.util.DeviceManager.getInstance().deviceIndex);
        assertNull(overlays.deviceSelectView);
        assertFalse(shown().contains(chooser));
        assertTrue(shown().contains(overlays.bigView));
    }

    /** The mini-info shows the CPU temperature the server sends; the game's crosshair shows at the centre. */
    @Test
    public void miniInfoShowsServerTemperatureAndCrosshairShows() throws Exception {
        DbManager db = DbManager.getInstance();
        com.ixvivel.game.util.GameSettings.setFlag(1, GAME, true);
        db.setShowCrosshairs(1, GAME);
        connect(ID, ADDRESS);
        openGame(GAME);

        AnchorEntry miniInfo = overlays.hintAnchor;
        assertTrue(shown().contains(miniInfo));
        assertTrue(shown().contains(overlays.crosshairsView));
        assertEquals(android.view.Gravity.CENTER, ((WindowManager.LayoutParams) overlays.crosshairsView.getLayoutParams()).gravity);

        server.setCpuTemperature(47.5f);
        idle();
        assertEquals(View.VISIBLE, miniInfo.cpuTempView.getVisibility());
        assertEquals("47.5\u2103", miniInfo.cpuTempView.getText().toString());

        server.setTopApp("com.example.launcher");
        idle();
        assertNull(overlays.hintAnchor);
        assertFalse(shown().contains(miniInfo));
    }

    /** With the app's debug switch on the debug panel shows over the game; its screenshot button has the server capture. */
    @Test
    public void debugPanelAsksTheServerForAScreenshot() throws Exception {
        com.ixvivel.game.util.AppUtils.debugEnabled = true;
        try {
            connect(ID, ADDRESS);
            openGame(GAME);
        } finally {
            com.ixvivel.game.util.AppUtils.debugEnabled = false;
        }
        DebuggerView panel = overlays.debuggerView;
        assertTrue(shown().contains(panel));
        View screenshot = panel.findViewById(R.id.screenshot);
        int[] at = new int[2];
        screenshot.getLocationOnScreen(at);
        tap(panel, at[0] + screenshot.getWidth() / 2f, at[1] + screenshot.getHeight() / 2f);
        waitFor(() -> command(-1, InputClient.CMD_DEBUG_COMMAND) != null);
        assertEquals(1, command(-1, InputClient.CMD_DEBUG_COMMAND).values[0]);
    }

    /** Without the overlay permission the logo is refused and the app asks the user for the permission once. */
    @Test
    public void refusedLogoAsksForTheOverlayPermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        final WindowManager real = overlays.windowManager;
        overlays.windowManager = (WindowManager) java.lang.reflect.Proxy.newProxyInstance(
                WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type");
                    }
                    return method.invoke(real, args);
                });
        connect(ID, ADDRESS);
        openGame(GAME);

        assertNull(overlays.logoView);
        android.content.Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A device with a simulated key and the game's quick pause on show the quick-pause button;
     * released, it stores its centre and the server takes the game's simulator settings again.
     */
    @Test
    public void quickPauseButtonShowsForTheSimulator() throws Exception {
        com.ixvivel.game.util.GameSettings.setSimulatorQuickPause(GAME, true);
        Device.getInstance().getConfig(DEVICE).keys[0].virtual = true;
        connect(ID, ADDRESS);
        openGame(GAME);

        SimulatorPausedView button = overlays.simulatorPausedView;
        assertTrue(shown().contains(button));
        tap(button, 300, 400);
        assertEquals(button.layoutParams.x + button.getWidth() / 2, com.ixvivel.game.util.GameSettings.getSimulatorQuickPauseX(GAME));
        waitFor(() -> command(-1, InputClient.CMD_SIMULATOR_PARAM) != null);
        assertEquals(GAME, command(-1, InputClient.CMD_SIMULATOR_PARAM).text);
    }

    /** A game launched from the app in private mode gets the masks over its screens. */
    @Test
    public void privateModeMasksTheLaunchedGame() {
        connect(ID, ADDRESS);
        idle();
        android.content.ComponentName game = new android.content.ComponentName(GAME, GAME + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        android.content.IntentFilter launcher = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        launcher.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        com.ixvivel.game.util.GameSettings.getInstance().preferences.edit().putBoolean("private_mode", true).commit();
        try {
            com.ixvivel.game.util.AppUtils.launchApp(org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get(), GAME);
        } finally {
            com.ixvivel.game.util.GameSettings.getInstance().preferences.edit().remove("private_mode").commit();
        }
        PrivateModeView masks = overlays.privateModeView;
        assertTrue(shown().contains(masks));
        assertEquals(View.VISIBLE, masks.homeMask.getVisibility());
    }

    /**
     * A mouse connected with a game in front: the pointer follows the position the server
     * reports; a style and alpha saved in the settings take at once; the game leaving removes it.
     */
    @Test
    public void mousePointerFollowsTheServersPosition() throws Exception {
        server.pointerX = 300;
        server.pointerY = 400;
        server.reportDevice(ID, 1, "Gaming Mouse", ADDRESS);
        server.reportDevice(ID, 2, "Gaming Mouse", ADDRESS);
        openGame(GAME);
        waitFor(() -> overlays.mouseView != null && overlays.mouseView.position.x == 300);
        MouseFloatView pointer = overlays.mouseView;
        assertTrue(shown().contains(pointer));
        assertEquals(400f, pointer.position.y, 0f);

        com.ixvivel.game.util.GameSettings.getInstance().preferences.edit().putInt("mouse_id", 3).putInt("mouse_alpha", 50).commit();
        overlays.setAlphaAndStyle(3, 50);
        assertFalse(shown().contains(pointer));
        assertTrue(shown().contains(overlays.mouseView));
        assertEquals(3, overlays.mouseView.style.id);
        assertEquals(0.5f, overlays.mouseView.mouseImage.getAlpha(), 0f);
        assertEquals(300f, overlays.mouseView.position.x, 0f);
        com.ixvivel.game.util.GameSettings.getInstance().preferences.edit().remove("mouse_id").remove("mouse_alpha").commit();

        server.setTopApp("com.example.launcher");
        idle();
        assertNull(overlays.mouseView);
        assertNull(client.mouseTimer);
    }

    CommandPacket command(int deviceId, int code) {
        java.util.Map<Integer, CommandPacket> commands = server.deviceCommands.get(deviceId);
        return commands != null ? commands.get(code) : null;
    }
}
