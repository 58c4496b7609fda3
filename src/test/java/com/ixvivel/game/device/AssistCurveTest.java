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
import java.util.List;
import java.util.function.BooleanSupplier;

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
 * a mouse, the PC program behind it says hello and names its weapon with its curve, and the curve
 * edited on MouseAdjustmentActivity (opened from the main screen's device panel) goes back through
 * PcConnection and the input client to the mouse, which passes it on to the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistCurveTest {
    static final int MOUSE = 7;
    private InputServer server;
    private MainActivity main;
    private final PcConnection pc = PcConnection.getInstance();

    @Before
    public void setUp() throws Exception {
        server = InputServer.start(RuntimeEnvironment.getApplication(), InputServer.PORT);
        assertTrue(InputClient.getInstance().connect(true));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.reportDevice(MOUSE, "Gaming Mouse", "AA:BB:CC:DD:EE:07", new int[]{800, 1600});
        idle();
        // what the PC program sends through the mouse: hello, then its weapon, crouching, with its curve
        fromPc("{\"cmd\":\"HELLO\"}");
        fromPc("{\"cmd\":\"WEAPON\",\"id\":5,\"weapon\":\"M4\",\"grip_name\":\"Grip\",\"figure\":1,\"intensity\":40,"
                + "\"adjustment\":\"[[0,100],[300,80]]\"}");
        await(() -> pc.connected && pc.intensity == 40);
    }

    @After
    public void tearDown() {
        pc.connected = false;
        InputServer.stop();
        InputClient.getInstance().reset();
        Device.getInstance().devices.clear();
    }

    @Test
    public void curveEditedFromThePanelReachesThePc() throws Exception {
        // the panel's test button greets the PC with the mouse's name
        main.findViewById(R.id.intensity_test).performClick();
        await(() -> toPc().size() > 0);
        assertTrue(toPc().get(0).startsWith("{\"cmd\":\"HELLO\",\"name\":"));

        MouseAdjustmentActivity screen = openCurve();
        assertEquals("M4 Grip " + screen.getString(R.string.squat), ((TextView) screen.findViewById(R.id.weapon_name)).getText().toString());
        assertEquals(2, screen.adjustView.getAdjustmentSize());
        // a point appended 500 ms after the last (and selected), its percent stepped down by one
        screen.findViewById(R.id.btn_add).performClick();
        screen.findViewById(R.id.percent).findViewById(R.id.btn_minus).performClick();
        screen.findViewById(R.id.btn_apply).performClick();
        assertEquals("{\"cmd\":\"SET_ADJUSTMENT\",\"id\":40,\"adjustment\":[[0,100],[300,80],[800,99]]}", lastToPc("SET_ADJUSTMENT"));
    }

    @Test
    public void intensityChangedMeanwhileAsksAndSavesUnderTheOneOpened() throws Exception {
        MouseAdjustmentActivity screen = openCurve();
        fromPc("{\"cmd\":\"WEAPON\",\"id\":5,\"weapon\":\"M4\",\"intensity\":55}");
        await(() -> pc.intensity == 55);
        screen.findViewById(R.id.btn_apply).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(toPc().isEmpty());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(lastToPc("SET_ADJUSTMENT").startsWith("{\"cmd\":\"SET_ADJUSTMENT\",\"id\":40,"));

        // the PC link ends: the open screen closes
        pc.disconnect();
        await(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    private MouseAdjustmentActivity openCurve() {
        main.findViewById(R.id.intensity_adjust).performClick();
        return Robolectric.buildActivity(MouseAdjustmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private List<String> toPc() {
        synchronized (server) {
            return server.pcFrames.getOrDefault(MOUSE, new java.util.ArrayList<>());
        }
    }

    private String lastToPc(String cmd) throws InterruptedException {
        await(() -> toPc().stream().anyMatch(f -> f.contains("\"" + cmd + "\"")));
        List<String> frames = toPc();
        return frames.get(frames.size() - 1);
    }

    /** A frame of the PC link as the mouse hands it on: its length (with itself), then the text. */
    private void fromPc(String text) {
        byte[] bytes = text.getBytes();
        int length = bytes.length + 4;
        byte[] frame = new byte[length];
        frame[0] = (byte) length;
        frame[1] = (byte) (length >> 8);
        System.arraycopy(bytes, 0, frame, 4, bytes.length);
        pc.onReceive(frame);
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
