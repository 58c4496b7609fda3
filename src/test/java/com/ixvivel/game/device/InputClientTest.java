package com.ixvivel.game.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;

import com.ixvivel.input.server.InputServer;

import io.vallelia.adb.AdbServiceDiscovery;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's client of the input server against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class InputClientTest {
    private Application app;
    private InputServer server;
    private InputClient client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = InputServer.start(app, InputServer.PORT);
        client = InputClient.getInstance();
        if (client.context == null) {
            setUpAsRaApplication(client, app);
        }
    }

    @After
    public void tearDown() {
        InputServer.stop();
        client.reset();
        client.handler.removeCallbacks(client.pollTask);
        InputClient.instance = null;
    }

    /** What RaApplication.onCreate does with the client, for as long as it is not in the build. */
    private static void setUpAsRaApplication(InputClient inputClient, Context context) {
        inputClient.context = context;
        inputClient.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        inputClient.topApp = "";
        (inputClient.adbDiscovery = new AdbServiceDiscovery(context, "_adb-tls-connect._tcp",
                new TcpipPortListener(inputClient))).start();
        IntentFilter inputFilter = new IntentFilter();
        inputFilter.addAction("com.ixvivel.input.api.action.TOP_APP_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.SCREEN_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.INPUT_SERVER_STARTED");
        inputFilter.addAction("com.ixvivel.input.api.action.CPU_TEMP_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.FPS_CHANGED");
        context.registerReceiver(inputClient.receiver, inputFilter);
        inputClient.connectInputServer();
    }

    private static void waitFor(BooleanSupplier condition, Duration step) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }

    @Test
    public void connectsAtStart() throws Exception {
        waitFor(client::isConnected, Duration.ZERO);
        assertTrue(client.isConnected());
        assertTrue(client.isActivated());
        assertEquals(1, server.sessionCount());
    }

    @Test
    public void requestsReachTheServerAndRepliesComeBack() throws Exception {
        waitFor(client::isConnected, Duration.ZERO);
        app.getSharedPreferences("ixvivel_pref", 0).edit().putInt("touch_tolerance", 12).commit();
        int held = client.setParam();
        assertEquals(server.params.size(), held);
        assertEquals(12, server.getParam("touch_tolerance"));

        assertEquals(1, client.sendTouchAt(3, 51, 0));
        assertEquals(2, client.sendTouchAt(3, 53, 0));
        assertArrayEquals(new int[]{3, 53, 0}, server.getTouches().get(1));
    }

    @Test
    public void resetTouchNoneDropsTheDevicesMappings() throws Exception {
        waitFor(client::isConnected, Duration.ZERO);
        assertTrue(client.sendProfile(4, Arrays.asList((byte) 7), (byte) 2, (byte) 0x17, (byte) 0, new ArrayList<>(), (byte) 0));
        assertTrue(client.sendProfile(5, Arrays.asList((byte) 7), (byte) 2, (byte) 0x17, (byte) 0, new ArrayList<>(), (byte) 0));
        assertArrayEquals(new byte[]{7}, server.getMappings(4).get(0).data);

        assertTrue(client.resetTouch(4, "NONE"));
        assertEquals(0, server.getMappings(4).size());
        assertEquals(1, server.getMappings(5).size());
    }

    @Test
    public void serverBroadcastsUpdateTheClientsState() throws Exception {
        waitFor(client::isConnected, Duration.ZERO);
        server.setTopApp("com.example.game");
        server.setScreen(2400, 1080, 1);
        server.setCpuTemperature(45.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.game", client.topApp);
        assertEquals(1080, client.screenWidth);
        assertEquals(2400, client.screenHeight);
        assertEquals(2400, client.getRotatedWidth());
        assertEquals(45.5f, client.cpuTemperature, 0f);
    }

    @Test
    public void inActivateModeTheInAppManagersBroadcastsAreDropped() {
        client.topApp = "";
        app.sendBroadcast(new Intent("com.ixvivel.input.api.action.TOP_APP_CHANGED")
                .putExtra(InputClient.EXTRA_TOP_APP, "com.example.other").putExtra(InputClient.EXTRA_SENDER, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", client.topApp);
    }

    @Test
    public void seesTheServerGoAndConnectsWhenItReturns() throws Exception {
        waitFor(client::isConnected, Duration.ZERO);
        assertTrue(client.isConnected());

        InputServer.stop();
        waitFor(() -> !client.isConnected(), Duration.ofMillis(InputClient.POLL_INTERVAL));
        assertFalse(client.isConnected());

        server = InputServer.start(app, InputServer.PORT);
        waitFor(client::isConnected, Duration.ofMillis(InputClient.POLL_INTERVAL));
        assertTrue(client.isConnected());
    }
}
