package com.ixvivel.game.device;

import static com.ixvivel.game.device.MouseScreensTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.server.InputServer;

import app.core.ServerUrls;
import org.json.JSONObject;
import gameservice.GameService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mouse macro editor, opened from mouse settings with the mouse the input-server stand-in
 * reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MouseMacroTest {
    private InputServer server;

    @Before
    public void reportMouse() throws Exception {
        server = InputServer.start(RuntimeEnvironment.getApplication(), InputServer.PORT);
        await(() -> InputClient.getInstance().isConnected());
        server.reportDevice(MOUSE, "Gaming Mouse", ADDRESS, new int[]{800, 1600});
        idle();
    }

    @After
    public void stopServer() {
        InputServer.stop();
        GameService.stop();
        InputClient.getInstance().reset();
        Device.getInstance().devices.clear();
    }

    @Test
    public void macroOfThreeStepsOneRecordedFromTheMouseIsSavedReadBackAndSharedAsACode() throws Exception {
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
        signIn();
        MouseSettingsActivity settings = open(MouseSettingsActivity.class);
        MouseMacroActivity editor = openMacro(settings);

        // two steps added by hand: the left button down, then up
        for (int button : new int[]{R.id.mouse_macro_action_key_down, R.id.mouse_macro_action_key_up}) {
            editor.findViewById(R.id.add_icon).performClick();
            ((Spinner) dialog().findViewById(R.id.mouse_macro_key_spinner)).setSelection(1);
            idle();
            ((RadioButton) dialog().findViewById(button)).setChecked(true);
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
        }
        // one recorded: the mouse reports its right button (key id 2) while the record dialog is up
        editor.findViewById(R.id.record_icon).performClick();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(server.press(MOUSE, 2, true));
        idle();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        idle();
        assertEquals(0, server.getMappings(MOUSE).size());
        editor.findViewById(R.id.mouse_macro_save).performClick();
        idle();
        assertTrue(settings.mappingChanged);
        settings.findViewById(R.id.config_save).performClick();

        MouseMacroActivity again = openMacro(open(MouseSettingsActivity.class));
        assertEquals(3, again.macroData.getStepListSize());
        int[][] steps = {{0x100, 256}, {0x100, 257}, {0x101, 256}};
        for (int i = 0; i < 3; i++) {
            assertEquals(steps[i][0], again.macroData.macroSteps.get(i).repeat);
            assertEquals(steps[i][1], again.macroData.macroSteps.get(i).swipeX);
        }

        // shared: refused without a name, then uploaded and handed on as a code
        again.findViewById(R.id.mouse_macro_share).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(again.getString(R.string.property_setting_macro_please_input_name), lastToast());
        again.findViewById(R.id.mouse_macro_share).performClick();
        ((EditText) dialog().findViewById(R.id.edit_name)).setText("Burst");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> dialog().getListView() != null);
        JSONObject shared = GameService.account(MOBILE).shared.get(0);
        assertEquals("Burst", shared.getString("name"));
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith(shared.getString("_key")));
    }

    static MouseMacroActivity openMacro(MouseSettingsActivity settings) {
        settings.editMacro();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MOUSE, intent.getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1));
        return Robolectric.buildActivity(MouseMacroActivity.class, intent).setup().get();
    }
}
