package com.ixvivel.game.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.HostNsd;
import com.ixvivel.game.MainActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import adbd.WirelessDebugging;
import app.core.ServerUrls;
import app.minenex.ActiveGuideView;
import app.minenex.OverlayManager;
import codec.QrCodeDecoder;
import gameservice.GameService;
import rootd.RootDaemon;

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
        // a mouse's settings are its own screen
        row(1).findViewById(R.id.device_settings).performClick();
        Intent mouse = shadowOf(main).getNextStartedActivity();
        assertEquals(MouseSettingsActivity.class.getName(), mouse.getComponent().getClassName());
        assertEquals(2, mouse.getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1));
        // and a cooler's
        server.reportDevice(3, "Phone Cooler", "AA:BB:CC:DD:EE:03");
        shadowOf(Looper.getMainLooper()).idle();
        row(2).findViewById(R.id.device_settings).performClick();
        Intent cooler = shadowOf(main).getNextStartedActivity();
        assertEquals(CoolerSettingsActivity.class.getName(), cooler.getComponent().getClassName());
        assertEquals(3, cooler.getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1));
    }

    @Test
    public void optionOfTheSelectedMouseIsWrittenToIt() {
        row(1).performClick();
        LinearLayout options = main.findViewById(R.id.device_options);
        // the mouse's polling rates: 125, 250, 500 (its own), 1000; the fourth is written by its index
        assertEquals(4, options.getChildCount());
        options.getChildAt(3).performClick();
        assertArrayEquals(new byte[]{3, 4, 1, 3}, server.deviceCommands.get(2).get(InputClient.CMD_WRITE_DEVICE).data);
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

    @Test
    public void keyTestShowsTheKeysTheServerReports() {
        row(0).findViewById(R.id.device_test).performClick();
        KeyMappingTestActivity test = Robolectric.buildActivity(KeyMappingTestActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the gamepad's keys A and B and its stick are mapped to their places on the screen
        assertEquals(3, server.getMappings(1).size());
        assertEquals(View.VISIBLE, test.findViewById(R.id.joystick).getVisibility());
        // the key test opens for each device of the bundled catalogue and names the keys pressed on it
        Device.DeviceConfig[] catalogue = Device.getInstance().configs;
        for (int i = 0; i < catalogue.length; i++) {
            int id = 10 + i;
            server.reportDevice(id, catalogue[i].name, "AA:BB:CC:DD:EE:" + id);
            shadowOf(Looper.getMainLooper()).idle();
            row(2 + i).findViewById(R.id.device_test).performClick();
            test = Robolectric.buildActivity(KeyMappingTestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // two keys of each (the cooler has none)
            for (int k = 0; k < Math.min(2, catalogue[i].keys.length); k++) {
                server.pressKey(id, catalogue[i].keys[k].id[0]);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(catalogue[i].keys[k].label, test.keyButton.getText().toString());
            }
        }
    }

    /** A device with a mouse key: its navigation keys get the four arrow buttons, and it is asked for its keys. */
    @Test
    public void keyTestOfADeviceWithAMouseKeyPlacesItsNavigationKeys() {
        server.reportDevice(3, "Gaming Mouse", "AA:BB:CC:DD:EE:03");
        shadowOf(Looper.getMainLooper()).idle();
        row(2).findViewById(R.id.device_test).performClick();
        KeyMappingTestActivity test = Robolectric.buildActivity(KeyMappingTestActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView up = test.findViewById(R.id.btn_nav_up);
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals("\u2191", up.getText().toString());
        // the profile that asks for the keys, then the places of UP, DOWN, LEFT and RIGHT
        assertEquals(5, server.getMappings(3).size());
        assertTrue(server.press(3, 20, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Down", test.keyButton.getText().toString());
    }

    /** The FAQ lists the questions published to the game service, numbered, and searches them by a word. */
    @Test
    public void faqListsAndSearchesTheServiceQuestions() throws Exception {
        String service = ServerUrls.server;
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
        try {
            GameService.publishQuestion("Where do I enter the pairing code?");
            GameService.publishQuestion("Why does the mouse lag?");
            main.findViewById(R.id.main_question).performClick();
            Intent faq = shadowOf(main).getNextStartedActivity();
            assertEquals(QuestionActivity.class.getName(), faq.getComponent().getClassName());
            QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class, faq).setup().get();
            RecyclerView list = screen.findViewById(R.id.list);
            waitFor(() -> list.getAdapter().getItemCount() == 2);
            assertEquals("1", text(list, 0, R.id.index));
            assertEquals("Where do I enter the pairing code?", text(list, 0, R.id.title));
            assertEquals("2", text(list, 1, R.id.index));
            assertEquals("Why does the mouse lag?", text(list, 1, R.id.title));

            screen.keyEditText.setText("mouse");
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(app.getString(R.string.question_search_result), screen.hotTitleView.getText().toString());
            assertEquals("Why does the mouse lag?", text(list, 0, R.id.title));
            screen.keyEditText.setText("battery");
            waitFor(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            GameService.stop();
            ServerUrls.server = service;
        }
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) com.ixvivel.game.CloudConfigsTest.row(list, position).findViewById(id)).getText().toString();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @Test
    public void mainScreenPromptsOnceThenConnectsAndRestartsTheServer() throws Exception {
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.main_battery_optimizations), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, GameSettings.getInstance().preferences.getInt("battery_optimizations_flag", 0));

        InputClient.getInstance().reset();
        shadowOf(Looper.getMainLooper()).idle();
        TextView activate = main.findViewById(R.id.main_activate);
        assertEquals(app.getString(R.string.active_keymapping), activate.getText().toString());
        activate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.device_active_state, app.getString(R.string.device_active_success)), activate.getText().toString());

        main.findViewById(R.id.main_reset_device).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && InputServer.instance == server; i++) {
            Thread.sleep(20);
        }
        assertNotSame(server, InputServer.instance);
    }

    @Test
    public void wirelessActivationWithAPairingCodeConnectsTheInputClient() throws Exception {
        InputServer.stop();
        InputClient client = InputClient.getInstance();
        client.reset();
        WirelessDebugging.start(app, "204816");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        try {
            main.findViewById(R.id.main_activate).performClick();
            GuideDevActivity dev = Robolectric.buildActivity(GuideDevActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            dev.findViewById(R.id.btn_open).performClick();
            GuideUsbActivity guide = Robolectric.buildActivity(GuideUsbActivity.class, shadowOf(dev).getNextStartedActivity()).setup().get();
            guide.findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            guide.findViewById(R.id.btn_dev_settings).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // the overlay found both ports of wireless debugging; the code is typed on its pad
            ActiveGuideView overlay = OverlayManager.getInstance().currentView;
            assertEquals(View.VISIBLE, overlay.findViewById(R.id.btn_activate).getVisibility());
            int[] keys = {R.id.code_0, R.id.code_1, R.id.code_2, R.id.code_3, R.id.code_4, R.id.code_5, R.id.code_6, R.id.code_7, R.id.code_8, R.id.code_9};
            for (char digit : "204816".toCharArray()) {
                overlay.findViewById(keys[digit - '0']).performClick();
            }
            overlay.findViewById(R.id.btn_activate).performClick();
            for (int i = 0; i < 200 && !client.isConnected(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(client.isConnected());
            assertNotNull(InputServer.instance);
        } finally {
            OverlayManager.getInstance().removeCurrentView();
            WirelessDebugging.stop();
            HostNsd.services.clear();
        }
    }

    @Test
    public void wrongPairingCodeTellsThePairingFailed() throws Exception {
        InputServer.stop();
        InputClient.getInstance().reset();
        WirelessDebugging.start(app, "204816");
        try {
            OverlayManager.getInstance().showActiveGuide(app, app.getString(R.string.device_active), true);
            shadowOf(Looper.getMainLooper()).idle();
            ActiveGuideView overlay = OverlayManager.getInstance().currentView;
            ((TextView) overlay.findViewById(R.id.et_codes)).setText("111111");
            overlay.findViewById(R.id.btn_activate).performClick();
            String expected = app.getString(R.string.device_active_pair_failed, "wrong pairing code");
            for (int i = 0; i < 200 && !expected.equals(latestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(expected, latestToast());
            assertNull(InputServer.instance);
        } finally {
            OverlayManager.getInstance().removeCurrentView();
            WirelessDebugging.stop();
            HostNsd.services.clear();
        }
    }

    @Test
    public void rootActivationStartsTheInputServerOnceRootIsGranted() throws Exception {
        InputServer.stop();
        InputClient client = InputClient.getInstance();
        client.reset();
        shadowOf(Looper.getMainLooper()).idle();
        TextView activate = main.findViewById(R.id.main_activate);
        // root not granted: su refuses, and the screen still offers activation
        rootActivate();
        assertEquals(app.getString(R.string.active_keymapping), activate.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_root_activate).getVisibility());
        assertNull(InputServer.instance);

        RootDaemon.start(app);
        try {
            rootActivate();
            String activated = app.getString(R.string.device_active_state, app.getString(R.string.device_active_success));
            for (int i = 0; i < 200 && !activated.equals(activate.getText().toString()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(InputServer.instance);
            assertEquals(activated, activate.getText().toString());
        } finally {
            RootDaemon.stop();
        }
    }

    private void rootActivate() {
        main.findViewById(R.id.main_root_activate).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }
}
