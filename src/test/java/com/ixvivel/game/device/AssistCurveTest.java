package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.PcConnection;
import com.ixvivel.input.server.InputServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import pc.PcHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The assist curve of the PC link's weapon, from the app's start: the input-server stand-in reports
 * a mouse, the PC program behind it (PcHost) says hello and names its weapon with the curve of its
 * intensity, and the curve edited on MouseAdjustmentActivity (opened from the main screen's device
 * panel) goes back through PcConnection and the input client to the mouse, which hands it to the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistCurveTest {
    static final int MOUSE = 7;
    private MainActivity main;
    private PcConnection pc;

    @Before
    public void setUp() throws Exception {
        // a link of its own, whose writer holds this test's input client (an earlier test may have replaced it)
        PcConnection.instance = null;
        pc = PcConnection.getInstance();
        InputServer server = InputServer.start(RuntimeEnvironment.getApplication(), InputServer.PORT);
        assertTrue(InputClient.getInstance().connect(true));
        server.reportDevice(MOUSE, "Gaming Mouse", "AA:BB:CC:DD:EE:07", new int[]{800, 1600});
        idle();
        PcHost.adjustments.put(50, "[[0,100],[300,80]]");
        PcHost.connect();
        await(() -> pc.connected && pc.adjustment != null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        pc.connected = false;
        PcHost.reset();
        InputServer.stop();
        InputClient.getInstance().reset();
        Device.getInstance().devices.clear();
    }

    @Test
    public void curveEditedFromThePanelReachesThePc() throws Exception {
        // the panel's test button greets the PC with the mouse's name
        main.findViewById(R.id.intensity_test).performClick();
        await(() -> PcHost.received.size() > 0);
        assertEquals("HELLO", PcHost.received.get(0).getString("cmd"));
        assertTrue(PcHost.received.get(0).has("name"));

        MouseAdjustmentActivity screen = openCurve();
        assertEquals("M416 " + screen.getString(R.string.stand), ((TextView) screen.findViewById(R.id.weapon_name)).getText().toString());
        assertEquals(2, screen.adjustView.getAdjustmentSize());
        // a point appended 500 ms after the last (and selected), its percent stepped down by one
        screen.findViewById(R.id.btn_add).performClick();
        screen.findViewById(R.id.percent).findViewById(R.id.btn_minus).performClick();
        screen.findViewById(R.id.btn_apply).performClick();
        await(() -> PcHost.adjustments.get(50).length() > 20);
        assertEquals("[[0,100],[300,80],[800,99]]", PcHost.adjustments.get(50));
    }

    @Test
    public void intensityChangedMeanwhileAsksAndSavesUnderTheOneOpened() throws Exception {
        MouseAdjustmentActivity screen = openCurve();
        // on the panel the intensity is stepped up to 52 and set on the PC
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.intensity_up).performClick();
        }
        assertEquals("52", ((TextView) main.findViewById(R.id.intensity_value)).getText().toString());
        main.findViewById(R.id.intensity_submit).performClick();
        await(() -> pc.intensity == 52);
        screen.findViewById(R.id.btn_apply).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> PcHost.received.stream().anyMatch(f -> "SET_ADJUSTMENT".equals(f.optString("cmd"))));
        assertEquals(50, PcHost.received.stream().filter(f -> "SET_ADJUSTMENT".equals(f.optString("cmd"))).findFirst().get().getInt("id"));

        // the PC link ends: the open screen closes
        pc.disconnect();
        await(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    private MouseAdjustmentActivity openCurve() {
        main.findViewById(R.id.intensity_adjust).performClick();
        return Robolectric.buildActivity(MouseAdjustmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InputClient.POLL_INTERVAL));
        }
    }
}
