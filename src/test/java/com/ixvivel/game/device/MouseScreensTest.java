package com.ixvivel.game.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.R;
import com.ixvivel.game.about.RegisterActivity;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.server.InputServer;
import com.suke.widget.SwitchButton;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.ServerUrls;
import app.core.ServerUrls;
import app.minenex.DbManager;
import gameservice.GameService;
import org.json.JSONObject;
import gameservice.GameService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The mouse screens from the app's start (RaApplication) with a mouse that the input-server
 * stand-in reports, opened as the device panel's row opens them (extra DEV_ID).
 */
@RunWith(RobolectricTestRunner.class)
public class MouseScreensTest {
    static final int MOUSE = 7;
    static final int COOLER = 9;
    public static final String MOBILE = "13912340001";
    static final String ADDRESS = "AA:BB:CC:DD:EE:07";
    private InputServer server;

    @Before
    public void reportMouse() throws Exception {
        server = InputServer.start(RuntimeEnvironment.getApplication(), InputServer.PORT);
        await(() -> InputClient.getInstance().isConnected());
        server.reportDevice(MOUSE, "Gaming Mouse", ADDRESS, new int[]{800, 1600});
        idle();
        assertTrue(Device.getInstance().isConnected(MOUSE));
    }

    @After
    public void stopServer() {
        InputServer.stop();
    }

    @Test
    public void configWithTwoCpiStepsIsSavedAndReachesTheMouse() {
        MouseSettingsActivity screen = open(MouseSettingsActivity.class);
        assertEquals(2, screen.cpiItems.size());
        assertEquals(screen.getString(R.string.current_config, screen.getString(R.string.default_config)),
                ((TextView) screen.findViewById(R.id.config_header)).getText().toString());

        // the second step edited (rounded down to the mouse's step of 100), then put in use
        row(screen, R.id.cpi_list, 1).performLongClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText("2450");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        idle();
        row(screen, R.id.cpi_list, 1).performClick();
        idle();
        assertArrayEquals(new int[]{2400, 500, 800, 2400}, server.getMouse(MOUSE));

        screen.findViewById(R.id.config_save).performClick();
        assertEquals(screen.getString(R.string.save_success), lastToast());
        assertEquals(2400, DbManager.getInstance().getMouseResolution(screen.selectedConfig.first));

        // the mouse reported its new steps: the screen opens with them
        MouseSettingsActivity again = open(MouseSettingsActivity.class);
        assertEquals("2400", again.cpiItems.get(1).value);
        assertEquals(screen.selectedConfig.first, again.currentConfig.first);
    }

    @Test
    public void coolerSettingsAndTestReachTheCooler() {
        server.reportDevice(COOLER, "Phone Cooler", "AA:BB:CC:DD:EE:09", null);
        idle();
        CoolerSettingsActivity settings = open(CoolerSettingsActivity.class, COOLER);
        // the master switch on resends the cooler's light, cryogen and fan state
        SwitchButton master = settings.findViewById(R.id.switcher);
        master.setChecked(false);
        idle();
        master.setChecked(true);
        idle();
        assertArrayEquals(new int[]{0, 1, 0}, server.deviceCommands.get(COOLER).get(InputClient.CMD_CRYOGEN).values);
        assertTrue(server.deviceCommands.get(COOLER).containsKey(InputClient.CMD_LIGHT));
        // a fixed fan duty reaches the cooler at once
        ((RadioButton) settings.findViewById(R.id.fan_speed_fixed)).setChecked(true);
        assertArrayEquals(new int[]{90, 0}, server.deviceCommands.get(COOLER).get(InputClient.CMD_FAN_SPEED).values);

        settings.findViewById(R.id.cooler_test).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        CoolerTestActivity test = Robolectric.buildActivity(CoolerTestActivity.class, next).setup().get();
        assertEquals(COOLER, test.deviceId);
        assertArrayEquals(new int[]{90, 1}, server.deviceCommands.get(COOLER).get(InputClient.CMD_FAN_SPEED).values);
    }

    @Test
    public void configSharedAsACode() throws Exception {
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
        signIn();
        MouseSettingsActivity screen = open(MouseSettingsActivity.class);
        row(screen, R.id.mode_list, 0).performClick();
        assertTrue(screen.mappingChanged);
        screen.findViewById(R.id.config_share).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> dialog().getListView() != null);
        JSONObject shared = GameService.account(MOBILE).shared.get(0);
        assertEquals(screen.getString(R.string.default_config), shared.getString("name"));
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith(shared.getString("_key")));
        GameService.stop();
    }

    /** A share is kept with the account: the user registers first. */
    public static void signIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        await(() -> register.sessionId != null);
        ((EditText) register.findViewById(R.id.mobile)).setText(MOBILE);
        register.findViewById(R.id.get_mobile_code).performClick();
        await(() -> register.taskState == 0);
        ((EditText) register.findViewById(R.id.mobile_code)).setText(GameService.code(MOBILE));
        ((EditText) register.findViewById(R.id.password)).setText("secret1");
        ((EditText) register.findViewById(R.id.password_again)).setText("secret1");
        register.findViewById(R.id.register).performClick();
        await(() -> AccountManager.getInstance().isLoggedIn());
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, MOUSE);
    }

    static <T extends Activity> T open(Class<T> screen, int device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", device);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static View row(Activity screen, int list, int position) {
        RecyclerView view = screen.findViewById(list);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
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
