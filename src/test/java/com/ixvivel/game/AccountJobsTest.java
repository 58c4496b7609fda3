package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.ixvivel.game.about.BoundDevicesActivity;
import com.ixvivel.game.about.LoginActivity;
import com.ixvivel.game.about.RegisterActivity;
import com.google.gson.Gson;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.util.function.BooleanSupplier;

import app.core.ServerUrls;
import gameservice.GameService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the app's start (Robolectric builds RaApplication) against the
 * game-service stand-in: register, log in, the kept session, bound devices.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static int number = 0;

    @BeforeClass
    public static void startService() throws Exception {
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
    }

    @AfterClass
    public static void stopService() {
        GameService.stop();
    }

    @Test
    public void register() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String mobile = newMobile();
        register(main, mobile, "secret1");
        await(() -> !AccountManager.getInstance().accountLoading);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(mobile, AccountManager.getInstance().mobile);

        logout(main);
        RegisterActivity again = register(main, mobile, "secret2");
        assertEquals(string(R.string.register_error_mobile_registered), lastToast());
        assertFalse(again.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());

        // reset password: from the login screen's "forget password"
        LoginActivity login = open(main, R.id.main_login, LoginActivity.class);
        RegisterActivity reset = open(login, R.id.forget_password, RegisterActivity.class);
        assertTrue(reset.isReset);
        fill(reset, mobile, "secret3");
        assertTrue(AccountManager.getInstance().isLoggedIn());

        logout(main);
        assertEquals(string(R.string.register_error_password), login(main, mobile, "secret1", null));
        assertEquals(null, login(main, mobile, "secret3", null));
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void login() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String mobile = newMobile();
        register(main, mobile, "secret1");
        logout(main);

        assertEquals(string(R.string.register_error_password), login(main, mobile, "wrong12", null));
        assertEquals(string(R.string.register_error_mobile_code), login(main, mobile, null, "wrong"));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals(null, login(main, mobile, null, null));
        assertTrue(AccountManager.getInstance().isLoggedIn());
        String session = AccountManager.getInstance().sessionId;
        assertEquals(session, GameSettings.getInstance().preferences.getString("session_id", ""));

        // the next start: a new AccountManager takes the kept session and verifies it
        nextStart();
        AccountManager account = AccountManager.getInstance();
        assertEquals(session, account.sessionId);
        await(() -> !account.accountLoading);
        assertEquals(mobile, account.mobile);
        assertEquals(GameService.account(mobile).code, account.accountCode);

        // the service ends the session: the next sync logs the app out
        GameService.endSession(session);
        account.syncAccount(false);
        await(() -> !account.accountLoading);
        assertFalse(account.isLoggedIn());
        assertEquals("", GameSettings.getInstance().preferences.getString("session_id", null));
        assertEquals("", account.mobile);
    }

    @Test
    public void boundDevices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        register(main, newMobile(), "secret1");
        AccountManager account = AccountManager.getInstance();
        await(() -> !account.accountLoading);
        connect(7, "Gamepad", "AA:BB:CC:DD:EE:07", false);

        // a virtual key tied to that model: closed until the account has the model bound
        Device.DeviceConfig pad = new Gson().fromJson("{name:'Pad',keys:[{id:[9],name:'V',virtual:true,associated:'Gamepad'}]}", Device.DeviceConfig.class);
        assertFalse(pad.isKeySupported(9));

        BoundDevicesActivity screen = open(main, R.id.main_bound_devices, BoundDevicesActivity.class);
        assertEquals(0, screen.boundCount);
        assertEquals(1, screen.devices.size());
        String address = screen.devices.get(0).address;
        row(screen, 0).findViewById(R.id.bind).performClick();
        confirm();
        await(() -> !account.binding && !account.accountLoading);
        assertEquals(1, screen.boundCount);
        assertEquals(address, screen.devices.get(0).address);
        assertEquals(address, account.boundDevices.get(0).address);
        assertTrue(pad.isKeySupported(9));

        ShadowToast.reset();
        account.bindDevice(screen, address, "Gamepad");
        await(() -> !account.binding);
        assertEquals(string(R.string.bind_error_already_bound), lastToast());

        row(screen, 0).findViewById(R.id.unbind).performClick();
        confirm();
        await(() -> !account.unbinding && !account.accountLoading);
        assertEquals(0, screen.boundCount);
        assertTrue(account.boundDevices.isEmpty());
        assertFalse(pad.isKeySupported(9));
    }

    /** The input server's reports of a device connecting, then connected. */
    static void connect(int id, String name, String address, boolean unbound) {
        for (int state = 1; state <= 2; state++) {
            report(id, state, name, address, unbound);
        }
    }

    private static void report(int id, int state, String name, String address, boolean unbound) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ixvivel.input.api.action.DEV_STATE_CHANGED")
                .putExtra("com.ixvivel.input.api.extra.DEV_ID", id)
                .putExtra("com.ixvivel.input.api.extra.DEV_STATE", state)
                .putExtra("com.ixvivel.input.api.extra.DEV_NAME", name)
                .putExtra("com.ixvivel.input.api.extra.DEV_ADDRESS", address)
                .putExtra("com.ixvivel.input.api.extra.DEV_MAC_ADDRESS", address)
                .putExtra("com.ixvivel.input.api.extra.DEV_REV_NAME", "r1")
                .putExtra("com.ixvivel.input.api.extra.DEV_UNBOUND_MODE", unbound));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(BoundDevicesActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Confirms the dialog the screen asked with. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void nextStart() {
        AccountManager.instance = null;
        AccountManager account = AccountManager.getInstance();
        account.context = RuntimeEnvironment.getApplication();
        account.sessionId = GameSettings.getInstance().preferences.getString("session_id", "");
        account.syncAccount(true);
    }

    private static String newMobile() {
        return String.format("1390000%04d", ++number);
    }

    /** Register through the main screen's entry; returns the register screen. */
    static RegisterActivity register(MainActivity main, String mobile, String password) throws Exception {
        RegisterActivity activity = open(main, R.id.main_register, RegisterActivity.class);
        fill(activity, mobile, password);
        return activity;
    }

    private static void fill(RegisterActivity activity, String mobile, String password) throws Exception {
        await(() -> activity.sessionId != null);
        text(activity, R.id.mobile, mobile);
        activity.findViewById(R.id.get_mobile_code).performClick();
        await(() -> activity.taskState == 0);
        text(activity, R.id.mobile_code, GameService.code(mobile));
        text(activity, R.id.password, password);
        text(activity, R.id.password_again, password);
        ShadowToast.reset();
        activity.findViewById(R.id.register).performClick();
        await(() -> activity.taskState == 0);
    }

    /**
     * Log in with the password, or with a code when password is null: the code the service sent,
     * or another one when code is "wrong". Returns the error shown, or null when the login went through.
     */
    private static String login(MainActivity main, String mobile, String password, String code) throws Exception {
        LoginActivity activity = open(main, R.id.main_login, LoginActivity.class);
        await(() -> activity.sessionId != null);
        text(activity, R.id.mobile, mobile);
        if (password == null) {
            activity.findViewById(R.id.by_mobile_code).performClick();
            activity.findViewById(R.id.get_mobile_code).performClick();
            await(() -> activity.requestState == 0);
            String sent = GameService.code(mobile);
            text(activity, R.id.mobile_code, code == null ? sent : sent.equals("000000") ? "111111" : "000000");
        } else {
            text(activity, R.id.password, password);
        }
        ShadowToast.reset();
        activity.findViewById(R.id.login).performClick();
        await(() -> activity.requestState == 0);
        return lastToast();
    }

    private static void logout(MainActivity main) {
        main.showAccount();
        main.findViewById(R.id.main_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    static <T extends Activity> T open(Activity from, int entry, Class<T> screen) {
        View view = from.findViewById(entry);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of the last toast shown (the app's toasts carry it in tv_content), or null. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until done holds (the replies come from the stand-in); 10 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
