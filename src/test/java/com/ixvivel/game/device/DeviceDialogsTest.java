package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.server.InputServer;

import app.minenex.DbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The name and version dialogs of a device: on the main screen's device panel a firmware version
 * typed for the selected device (the file of its model with that version is what its row then
 * offers) and its config in use saved under another name; on the mouse settings a new config.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDialogsTest {
    static final String ADDRESS = "C4:7F:0E:11:22:0A";

    @Before
    @After
    public void tearDown() {
        InputServer.stop();
        InputClient.getInstance().reset();
        Device.getInstance().devices.clear();
        Dfu.getInstance().revisions.clear();
    }

    @Test
    public void typedVersionOfTheSelectedDeviceIsOffered() throws Exception {
        InputServer server = InputServer.start(RuntimeEnvironment.getApplication(), InputServer.PORT);
        assertTrue(InputClient.getInstance().connect(true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle info = new Bundle();
        info.putString("com.ixvivel.input.api.extra.DEV_NAME", "Gamepad");
        info.putInt("com.ixvivel.input.api.extra.DEV_REV_CODE", 10);
        server.connectDevice(10, ADDRESS, info);
        for (int i = 0; i < 50 && !Device.getInstance().isConnected(10); i++) {
            Thread.sleep(100);
            idle();
        }
        idle();
        View row = ((ViewGroup) main.findViewById(R.id.device_list)).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.device_firmware).getVisibility());

        // nothing typed: asked again, nothing kept
        row.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.device_firmware_upgrade_input), MouseScreensTest.lastToast());
        assertFalse(Dfu.getInstance().revisions.containsKey(ADDRESS));

        // a device name with no model of its own names the file itself, in lower case
        row.performLongClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText(" 2.1 ");
        press(DialogInterface.BUTTON_POSITIVE);
        Dfu.RevisionInfo revision = Dfu.getInstance().revisions.get(ADDRESS);
        assertTrue(revision.url, revision.url.endsWith("/game/res/firmware/gamepad.v2.1.zip"));
        assertEquals("2.1", revision.name);
        row = ((ViewGroup) main.findViewById(R.id.device_list)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.device_firmware).getVisibility());
    }

    @Test
    public void configSavedUnderATakenNameReplacesIt() throws Exception {
        InputServer server = InputServer.start(RuntimeEnvironment.getApplication(), InputServer.PORT);
        assertTrue(InputClient.getInstance().connect(true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.reportDevice(17, "Gaming Mouse", "AA:BB:CC:DD:EE:17", new int[]{800, 1600});
        idle();
        Device device = Device.getInstance();
        String name = device.getConfigName(17);
        String address = device.getAddress(17);
        DbManager db = DbManager.getInstance();
        int inUse = (int) db.insertConfig(name, DeviceListPanel.MOUSE, "Mine", 0, "", null);
        db.setMouseResolution(inUse, 1600);
        db.bindDevice(inUse, name, address, DeviceListPanel.MOUSE);
        db.insertConfig(name, DeviceListPanel.MOUSE, "Copy", 0, "", null);
        int configs = db.loadConfigsForGame(name, DeviceListPanel.MOUSE).size();

        // the mouse selected, the overwrite confirmed, as the save-as dialog asks it for a taken name
        main.devicePanel.deviceSelector.id = 17;
        new FirmwareDialogListener(1, main.devicePanel.gamepadPanel, "Copy").onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(configs, db.loadConfigsForGame(name, DeviceListPanel.MOUSE).size());
        Pair<Integer, String> bound = db.resolveConfig(name, address, DeviceListPanel.MOUSE);
        assertEquals("Copy", bound.second);
        assertEquals(1600, db.getMouseResolution(bound.first));
    }

    @Test
    public void newMouseConfigNeedsAName() throws Exception {
        InputServer server = InputServer.start(RuntimeEnvironment.getApplication(), InputServer.PORT);
        assertTrue(InputClient.getInstance().connect(true));
        server.reportDevice(17, "Gaming Mouse", "AA:BB:CC:DD:EE:17", new int[]{800, 1600});
        idle();
        MouseSettingsActivity screen = MouseScreensTest.open(MouseSettingsActivity.class, 17);
        screen.findViewById(R.id.config_create).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.editText)).setText("  ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.please_input_config_name), MouseScreensTest.lastToast());

        screen.findViewById(R.id.config_create).performClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText("Second");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Second", screen.currentConfig.second);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
