package com.ixvivel.game.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.server.InputServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import codec.QrCodeDecoder;

/** The device jobs of the main screen, from the app's start against the input-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private Application app;
    private InputServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = InputServer.start(app, InputServer.PORT);
        assertTrue(InputClient.getInstance().connect(true));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // two controllers connect to the server, which reports them
        server.reportDevice(1, "Gamepad", "AA:BB:CC:DD:EE:01");
        server.reportDevice(2, "Mouse", "AA:BB:CC:DD:EE:02");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        InputServer.stop();
        InputClient.getInstance().reset();
        Device.getInstance().devices.clear();
        ((List) QrCodeDecoder.getListInstance().state).clear();
    }

    private View row(int index) {
        return ((LinearLayout) main.findViewById(R.id.device_list)).getChildAt(index);
    }

    @Test
    public void panelListsTheReportedDevicesAndOpensTheirScreens() {
        LinearLayout list = main.findViewById(R.id.device_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Gamepad", ((TextView) row(0).findViewById(R.id.device_name)).getText().toString());
        assertEquals("Mouse", ((TextView) row(1).findViewById(R.id.device_name)).getText().toString());
        assertEquals(app.getString(R.string.device_state_connected), ((TextView) row(1).findViewById(R.id.device_state)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.device_empty).getVisibility());

        row(1).findViewById(R.id.device_test).performClick();
        Intent test = shadowOf(main).getNextStartedActivity();
        assertEquals(KeyMappingTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(2, test.getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1));
        row(0).findViewById(R.id.device_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionOfTheSelectedMouseIsWrittenToIt() {
        row(1).performClick();
        LinearLayout options = main.findViewById(R.id.device_options);
        // the mouse's polling rates: 125, 250, 500 (its own), 1000
        assertEquals(4, options.getChildCount());
        options.getChildAt(3).performClick();
        assertArrayEquals(new byte[]{3, 4, 1, (byte) 1000}, server.deviceCommands.get(2).get(InputClient.CMD_WRITE_DEVICE).data);
    }

    @Test
    public void settingsChangedOnTheScreenReachTheServerWhenItStops() {
        row(0).findViewById(R.id.device_settings).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((SeekBar) settings.get().findViewById(R.id.touch_tolerance_seekbar)).setProgress(17);
        settings.pause().stop();
        assertEquals(17, server.getParam("touch_tolerance"));
    }
}
