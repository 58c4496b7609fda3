package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.RaApplication;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import shared.CommandPacket;

/**
 * The identify-slots guide from the weapon panel and the sight chooser over the game, from the
 * app's start against the input-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeaponGuideTest {
    static final String GAME = WeaponOverlaysTest.GAME;
    private RaApplication app;
    private OverlayManager overlays;
    private InputServer server;
    private final List<String> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (RaApplication) RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        DbManager.instance = new DbManager(app);
        overlays = OverlayManager.getInstance();
        overlays.context = app;
        overlays.windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        InputClient.getInstance().overlay = overlays;
        Device.getInstance().devices.clear();
        server = InputServer.start(app, InputServer.PORT);
        assertTrue(InputClient.getInstance().connect(true));
        // a new process: no game grabbed yet
        GameConfig.getInstance().currentName = "";
        OverlayJobsTest.openGame(GAME);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent.getStringExtra("keyName"));
            }
        }, new IntentFilter("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update"), Context.RECEIVER_EXPORTED);
    }

    @After
    public void tearDown() {
        gameservice.GameService.stop();
        InputServer.stop();
        InputClient.getInstance().reset();
        OverlayManager.instance = null;
        WeaponDetectorClient.instance = null;
        Device.getInstance().devices.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void detector(String action, String extra, int value) {
        app.sendBroadcast(new Intent("com.ixvivel.input.api.action." + action).putExtra("com.ixvivel.input.api.extra." + extra, value));
        idle();
    }

    /** The guide from the weapon panel, opened with weapon 2 in hand. */
    private IdentifyGuideView openGuide() {
        WeaponOverlaysTest.findText(WeaponOverlaysTest.openPanel(2), app.getString(R.string.identify_mapping_guide)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(overlays.guideRoot);
        return overlays.guideView;
    }

    /** Shows the step's spotlight, then starts its detection; the detector's next poll is 200 ms on. */
    private void scan(IdentifyGuideView guide) {
        guide.nextStepButton.performClick();
        guide.nextStepButton.performClick();
        assertEquals(View.VISIBLE, overlays.showHolder.getVisibility());
        guide.nextStepButton.performClick();
    }

    private void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * The guide opened from the weapon panel with a weapon in hand steps through both weapon slots,
     * the sight, squat and prone as the detector finds each in the spotlight (the weapon reported
     * before the first scan counts for none); a second slot found where the first was is refused;
     * the sight's outline is kept; apply tells the editor and closes the guide and its spotlight.
     */
    @Test
    public void identifyGuideStepsThroughToDone() throws Exception {
        WeaponDetectorClient client = WeaponOverlaysTest.loadWeapons();
        client.throttleRects[0].set(100, 500, 200, 600);
        client.throttleRects[1].set(300, 500, 400, 600);
        IdentifyGuideView guide = openGuide();
        List<View> shown = ((ShadowWindowManagerImpl) shadowOf(overlays.windowManager)).getViews();
        assertTrue(shown.contains(guide) && shown.contains(overlays.showHolder));
        assertEquals(View.GONE, overlays.showHolder.getVisibility());

        guide.nextStepButton.performClick();
        guide.nextStepButton.performClick();
        assertEquals(app.getString(R.string.identify_mapping_guide_step_arm1_hint), guide.contentView.getText().toString());
        guide.nextStepButton.performClick();
        assertEquals(150, overlays.showHolder.centerX);
        assertEquals(550, overlays.showHolder.centerY);
        assertEquals(70, overlays.showHolder.radius);
        guide.nextStepButton.performClick();
        assertTrue(client.enabled && client.guideMode);
        assertEquals(overlays.getScanRect(), client.detectRegions[0]);
        poll();
        assertEquals(2, guide.step);
        detector("WEAPON_CHANGED", "WEAPON_ID", 1);
        poll();
        assertEquals(3, guide.step);

        scan(guide);
        detector("WEAPON_CHANGED", "WEAPON_ID", 1);
        poll();
        assertEquals(app.getString(R.string.identify_mapping_guide_arm_repeat), guide.warningView.getText().toString());
        app.sendBroadcast(new Intent("com.ixvivel.input.api.action.WEAPON_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_WEAPON_ID, 2).putExtra(WeaponDetectorClient.EXTRA_WEAPON_SIDE, 1));
        guide.nextStepButton.performClick();
        guide.nextStepButton.performClick();
        poll();
        assertEquals(4, guide.step);

        scan(guide);
        app.sendBroadcast(new Intent("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED").putExtra(WeaponDetectorClient.EXTRA_SIGHT_STATUS, 1)
                .putExtra(WeaponDetectorClient.EXTRA_SIGHT_OUTLINE, "500 100 560 160"));
        poll();
        assertEquals(new android.graphics.Rect(500, 100, 560, 160), client.getSightRect(client.getPhoneInfoId(), -1));
        scan(guide);
        detector("FIGURE_STATUS_CHANGED", "FIGURE_STATUS", 1);
        poll();
        scan(guide);
        detector("FIGURE_STATUS_CHANGED", "FIGURE_STATUS", 2);
        poll();
        assertEquals(7, guide.step);

        guide.nextStepButton.performClick();
        assertEquals(app.getString(R.string.apply), guide.nextStepButton.getText().toString());
        guide.nextStepButton.performClick();
        idle();
        assertEquals(java.util.Arrays.asList("V1", "V2", "V3", "V4", "V5", "finished"), updates);
        assertNull(overlays.guideView);
        assertNull(overlays.showHolder);
        assertTrue(!((ShadowWindowManagerImpl) shadowOf(overlays.windowManager)).getViews().contains(guide));
    }

    /** Nothing found in the first slot's spotlight within its polls: the step fails, detection off, and starts over. */
    @Test
    public void identifyGuideStepFailsWhenNothingIsFound() throws Exception {
        WeaponOverlaysTest.loadWeapons();
        IdentifyGuideView guide = openGuide();
        guide.nextStepButton.performClick();
        scan(guide);
        for (int i = 0; i < 12; i++) {
            poll();
        }
        assertEquals(app.getString(R.string.identify_mapping_guide_fail_with_off), guide.warningView.getText().toString());
        assertEquals(View.GONE, overlays.showHolder.getVisibility());
        assertEquals(2, guide.step);
        assertEquals(0, guide.substep);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * With a game in front and its weapon data loaded, the sight chooser shows; a tap cycles the
     * sight of the weapon in hand from its 8x down, which reaches the input server; a drag is
     * stored for the game.
     */
    @Test
    public void sightChooserSendsShotTypeToInputServer() throws Exception {
        WeaponDetectorClient client = WeaponOverlaysTest.loadWeapons();
        client.getWeaponInfo(2).sight = new int[]{4, 8};
        app.sendBroadcast(new Intent("com.ixvivel.input.api.action.WEAPON_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_WEAPON_ID, 2).putExtra(WeaponDetectorClient.EXTRA_WEAPON_SIDE, 1));
        server.reportDevice(7, "Gamepad", "00:11:22:33:44:55");
        idle();
        server.setTopApp(GAME);
        OverlayJobsTest.waitFor(() -> overlays.sightChooserView != null);
        SightChooserView chooser = overlays.sightChooserView;
        assertTrue(((ShadowWindowManagerImpl) shadowOf(overlays.windowManager)).getViews().contains(chooser));
        assertEquals("8", chooser.sightText.getText().toString());

        OverlayJobsTest.tap(chooser);
        assertEquals("6", chooser.sightText.getText().toString());
        OverlayJobsTest.tap(chooser);
        assertEquals("4", chooser.sightText.getText().toString());
        CommandPacket sent = server.deviceCommands.get(-1).get(InputClient.CMD_SHOT_TYPE);
        assertEquals(2, sent.values[0]);
        assertEquals(4, sent.values[1]);

        touch(chooser, MotionEvent.ACTION_DOWN, 10, 10);
        touch(chooser, MotionEvent.ACTION_MOVE, 60, 40);
        DbManager.instance = new DbManager(app);
        assertEquals(new android.graphics.Point(50, 30), DbManager.getInstance().getSightChooserPos(GAME));
    }

    /** Without an 8x sight the cycle is 6, 4, 3; outside bag mode the sight is only shown, nothing is sent. */
    @Test
    public void sightChooserCycleWithoutBagMode() throws Exception {
        WeaponOverlaysTest.loadWeapons();
        DbManager.getInstance().bagModeCache.put(GAME, 0);
        SightChooserView chooser = new SightChooserView(app);
        assertNotNull(chooser.sightText);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            chooser.toggleSight();
            shown.add(chooser.sightText.getText().toString());
        }
        assertEquals(java.util.Arrays.asList("4", "3", "6"), shown);
        java.util.Map<Integer, CommandPacket> kept = server.deviceCommands.get(-1);
        assertTrue(kept == null || !kept.containsKey(InputClient.CMD_SHOT_TYPE));
    }
}
