package com.ixvivel.game;

import static com.ixvivel.game.AccountJobsTest.await;
import static com.ixvivel.game.AccountJobsTest.open;
import static com.ixvivel.game.AccountJobsTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.about.MySharedActivity;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import app.core.FileStorage;
import app.core.HttpHelper;
import app.core.ServerUrls;
import app.minenex.DbManager;
import app.minenex.MacroSlot;
import app.minenex.OverlayManager;
import gameservice.GameService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cloud configs from the main screen, logged in against the game-service stand-in: my configs
 * (upload, list, download on a fresh start, import, delete), my shared configs (reset, share, stop
 * sharing) and the account's assist time.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigsTest {
    static final String GAME = "com.example.shooter";
    private static int number = 0;

    @BeforeClass
    public static void startService() throws Exception {
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
    }

    @AfterClass
    public static void stopService() {
        GameService.stop();
    }

    /** The store a test of another class left is not this test's. */
    @org.junit.Before
    public void ownStore() {
        DbManager.instance = new DbManager(RuntimeEnvironment.getApplication());
    }

    /** The overlay host's views belong to this test's application; the next starts with none. */
    @org.junit.After
    public void dropOverlays() {
        OverlayManager.instance = null;
    }

    @Test
    public void myConfigs() throws Exception {
        MainActivity main = loggedIn();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_my_configs).getVisibility());
        weapons(40);
        keyConfig("Daily", 0, new Point(100, 200));
        keyConfig("Ranked", 0, new Point(300, 400));
        keyConfig("Locked", 1, new Point(500, 600));
        // the mouse's configs, kept under its pseudo-package
        keyConfig("Gaming Mouse", "MOUSE_GAME_PACKAGE_NAME", "Light", 0, new Point(700, 800));
        keyConfig("Gaming Mouse", "MOUSE_GAME_PACKAGE_NAME", "Heavy", 0, new Point(900, 1000));

        MyPrivateActivity screen = open(main, R.id.main_my_configs, MyPrivateActivity.class);
        RecyclerView local = screen.findViewById(R.id.local_list);
        assertEquals(6, local.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remote_empty).getVisibility());
        for (int i = 0; i < 6; i++) {
            row(local, i).findViewById(R.id.transfer).performClick();
            confirm();
            if (i == 2) {
                // locked, and no device connected: refused
                AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(string(R.string.upload_locked_should_connected_warning), ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
                assertFalse(refusal.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
                continue;
            }
            if (i == 5) {
                // the intensity config gets its name first
                confirm();
            }
            await(() -> !GameConfig.getInstance().changed);
        }
        AccountManager account = AccountManager.getInstance();
        assertEquals(5, account.configs.size());
        assertEquals(5, screen.remoteConfigAdapter.getItemCount());
        GameService.Account remote = GameService.account(account.mobile);
        assertEquals(5, remote.configs.size());
        // the service out of reach: the upload fails, and says so
        String service = ServerUrls.server;
        ServerUrls.server = "http://127.0.0.1:9";
        row(local, 0).findViewById(R.id.transfer).performClick();
        confirm();
        await(() -> !GameConfig.getInstance().changed);
        ServerUrls.server = service;
        assertEquals(main.getString(R.string.config_upload_failed, "Daily"), AccountJobsTest.lastToast());
        // the slot limit: 5 key configs with no bound device
        for (int i = 0; i < 3; i++) {
            account.configs.add(account.configs.get(0));
        }
        row(local, 0).findViewById(R.id.transfer).performClick();
        AlertDialog full = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.my_private_configs_local_upload_too_many, 5, 5),
                ((TextView) full.findViewById(android.R.id.message)).getText().toString());
        assertFalse(full.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        // a config from a device model this build doesn't list
        remote.configs.get(1).put("deviceName", "OldPad");

        // a fresh start: no local configs, the weapon data without intensities
        RuntimeEnvironment.getApplication().deleteDatabase("gameconfig.db");
        DbManager.instance = new DbManager(RuntimeEnvironment.getApplication());
        AccountManager.instance = null;
        account = AccountManager.getInstance();
        account.context = RuntimeEnvironment.getApplication();
        account.sessionId = GameSettings.getInstance().preferences.getString("session_id", "");
        account.syncAccount(false);
        await(() -> !AccountManager.getInstance().accountLoading);
        weapons(-1);
        screen = open(main, R.id.main_my_configs, MyPrivateActivity.class);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.local_list)).getAdapter().getItemCount());
        RecyclerView remoteList = screen.findViewById(R.id.remote_list);
        assertEquals(5, remoteList.getAdapter().getItemCount());

        for (int i = 0; i < 5; i++) {
            row(remoteList, i).findViewById(R.id.transfer).performClick();
            if (i == 1) {
                // the device model is asked for
                assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_device_add).getVisibility());
                RecyclerView devices = screen.findViewById(R.id.device_list);
                row(devices, 0).findViewById(R.id.list_item).performClick();
            }
            confirm();
            MyPrivateActivity s = screen;
            await(() -> !s.downloading);
        }
        // kept encrypted
        AccountManager.ConfigEntry first = AccountManager.getInstance().configs.get(0);
        String stored = new String(Files.readAllBytes(FileStorage.getInstance().sharedFile("c", first.key).toPath()), "UTF-8");
        assertTrue(stored.startsWith("-ENCRYPTED-") && !stored.contains("Daily"));
        DbManager db = DbManager.getInstance();
        ArrayList<Pair<Integer, String>> configs = db.loadConfigsForGame("Gamepad", GAME);
        assertEquals(2, configs.size());
        assertEquals("Daily", configs.get(0).second);
        assertEquals(new Point(100, 200), db.loadKeyInfosByConfig(configs.get(0).first).get(0).origin);
        assertEquals(new Point(300, 400), db.loadKeyInfosByConfig(configs.get(1).first).get(0).origin);
        WeaponConfig imported = new Gson().fromJson(db.getWeaponConfig(GAME), WeaponConfig.class);
        assertEquals(40, imported.weapons[0].accessoryIntensity[2][0][0][0][0]);
        assertEquals(40, WeaponDetectorClient.getInstance().getIntensity(1, lastStanceAndAccessories()));
        // each mouse config listed once, under the mouse
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.local_list)).getAdapter().getItemCount());

        // delete
        row(remoteList, 0).findViewById(R.id.delete).performClick();
        confirm();
        await(() -> !AccountManager.getInstance().removing);
        assertEquals(4, remoteList.getAdapter().getItemCount());
        assertEquals(4, remote.configs.size());
    }

    @Test
    public void mySharedConfigs() throws Exception {
        MainActivity main = loggedIn();
        weapons(40);
        keyConfig("Daily", 0, new Point(100, 200));
        // shared once, as the overlay's config export shares it
        AccountManager account = AccountManager.getInstance();
        int id = DbManager.getInstance().loadConfigsForGame("Gamepad", GAME).get(0).first;
        GameConfig.getInstance().saveConfig(main, GAME, DbManager.getInstance().loadKeyInfosByConfig(id), "Daily", "me", "for you",
                "", "Gamepad", true, true, true, false, false, (result, success) -> account.syncAccount(false));
        await(() -> !GameConfig.getInstance().changed && !account.accountLoading);
        AccountManager.ConfigEntry shared = account.sharedConfigs.get(0);
        // someone downloads it; a one-time share gives nothing more
        String url = ServerUrls.configUrl(main, null, 1080, 1920, null, true, shared.key, false, false);
        assertTrue(HttpHelper.get(url, null).contains("\"Daily\""));
        assertEquals("[]", HttpHelper.get(url, null));

        // a minute on, the screen's periodic check syncs the account
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        MySharedActivity screen = open(main, R.id.main_my_shared_configs, MySharedActivity.class);
        RecyclerView list = screen.findViewById(R.id.shared_list);
        await(() -> !account.accountLoading);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(string(R.string.my_shared_configs_downloaded_info).replace("%1$s", "1/1"),
                ((TextView) row(list, 0).findViewById(R.id.downloaded)).getText().toString());

        // reset the one-time share
        row(list, 0).findViewById(R.id.reset).performClick();
        confirm();
        await(() -> !account.registering);
        assertEquals(0, account.sharedConfigs.get(0).downloaded);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.reset).getVisibility());
        assertTrue(HttpHelper.get(url, null).contains("\"Daily\""));

        // as text: copied, and sent
        row(list, 0).findViewById(R.id.share).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        text.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(shared.key));
        row(list, 0).findViewById(R.id.share).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        confirm();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(shared.key));

        // as a QR code: saved as a PNG, and sent through the FileProvider
        row(list, 0).findViewById(R.id.share).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = FileStorage.getInstance().sharedFile("c", null).listFiles();
        assertEquals(1, saved.length);
        TextView message = OverlayManager.getInstance().dotHolder.findViewById(R.id.tv_content);
        assertEquals(main.getString(R.string.qrcode_saved_at, "/gamedata/shared/c/" + saved[0].getName()), message.getText().toString());
        assertTrue(saved[0].getName().endsWith(".png") && BitmapFactory.decodeFile(saved[0].getPath()).getWidth() > 0);
        row(list, 0).findViewById(R.id.share).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        confirm();
        send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.ixvivel.game.fileprovider/shared/c/qrcode.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // stop sharing
        row(list, 0).findViewById(R.id.delete).performClick();
        confirm();
        await(() -> !account.removing);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(GameService.account(account.mobile).shared.isEmpty());
        // its code gives nothing more
        assertEquals("[]", HttpHelper.get(url, null));
    }

    @Test
    public void assistTime() throws Exception {
        loggedIn();
        AccountManager account = AccountManager.getInstance();
        GameService.Account remote = GameService.account(account.mobile);
        WeaponDetectorClient weapons = WeaponDetectorClient.getInstance();
        // the assist runs while a device is connected and a weapon is detected
        AccountJobsTest.connect(7, "Gamepad", "AA:BB:CC:DD:EE:07", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ixvivel.input.api.action.WEAPON_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_WEAPON_ID, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> !account.pinging);
        assertTrue(remote.usedAssist >= 58000 && remote.usedAssist <= 61000);
        assertTrue(weapons.active);

        // the account's time runs out; with an unbound device connected the app syncs after a minute
        remote.totalAssist = remote.usedAssist;
        AccountJobsTest.connect(8, "Gamepad", "AA:BB:CC:DD:EE:08", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> !account.accountLoading);
        assertEquals(remote.totalAssist, account.totalAssist);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(weapons.active);
        // no request left running for the next test (the account outlives this application)
        Device.getInstance().devices.clear();
        await(() -> !account.accountLoading && !account.pinging);
    }

    /** The main screen, logged in with a new account. */
    public static MainActivity loggedIn() throws Exception {
        // no device connected (the device list outlives an earlier test's application)
        Device.getInstance().devices.clear();
        app.minenex.OverlayJobsTest.install(GAME, "Shooter", ApplicationInfo.CATEGORY_GAME);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountJobsTest.register(main, String.format("1370000%04d", ++number), "secret1");
        await(() -> !AccountManager.getInstance().accountLoading);
        main.showAccount();
        return main;
    }

    /** A key config of the game on the Gamepad, with one touch key. */
    static void keyConfig(String name, int locked, Point at) {
        keyConfig("Gamepad", GAME, name, locked, at);
    }

    /** A key config of the device for the package, with one touch key. */
    static void keyConfig(String device, String game, String name, int locked, Point at) {
        DbManager db = DbManager.getInstance();
        MacroSlot slot = new MacroSlot();
        slot.label = game;
        slot.index = (int) db.insertConfig(device, game, name, locked, "", "");
        MouseConfig key = new MouseConfig();
        key.mode = "A";
        key.state = 0;
        key.origin = at;
        key.cursor = new Point(at);
        slot.setMapping(key);
        db.insertConfigKey(slot);
    }

    /**
     * The game in the user's game list, with its weapon data: one weapon, one accessory of each
     * kind, and that intensity (-1: none set) set as the weapon panel sets it, prone with all four.
     */
    static void weapons(int intensity) {
        DbManager db = DbManager.getInstance();
        db.insertGame(GAME);
        db.insertGameAppInfo(GAME, "Shooter");
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.gameName = GAME;
        client.weaponConfig = new Gson().fromJson("{weapons:[{id:1,name:'M4'}],sensitivities:[{name:'squat'},{name:'prone'}],"
                + "sights:[{name:'Red dot'}],butts:[{name:'Stock'}],grips:[{name:'Angled'}],muzzles:[{name:'Flash'}]}", WeaponConfig.class);
        client.loadDefaults();
        client.setIntensity(1, lastStanceAndAccessories(), intensity);
        client.saveConfig();
    }

    /** The panel's last stance (prone) and the one accessory of each kind. */
    static WeaponDetectorClient.AccessoryIndices lastStanceAndAccessories() {
        WeaponDetectorClient.AccessoryIndices.modeIndex = 2;
        WeaponDetectorClient.AccessoryIndices indices = new WeaponDetectorClient.AccessoryIndices();
        indices.firstAccessory = indices.secondAccessory = indices.thirdAccessory = indices.fourthAccessory = 0;
        return indices;
    }

    /** Confirms the dialog the screen asked with; the button's click runs on the main looper. */
    public static void confirm() {
        AccountJobsTest.confirm();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
