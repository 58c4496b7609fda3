package com.ixvivel.game;

import static com.ixvivel.game.AccountJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.about.VersionUpdateActivity;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.download.DownloadActivity;
import com.ixvivel.game.games.GameDetailActivity;
import com.ixvivel.game.view.ProgressButton;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.Version;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import app.core.FileStorage;
import app.core.ServerUrls;
import app.detect.DetectionTest;
import app.detect.DeviceInputManager;
import app.download.DownloadDbManager;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.minenex.OverlayJobsTest;
import app.minenex.OverlayManager;
import gameservice.GameService;

/**
 * The download jobs from the app's start against the game-service stand-in: the update prompt
 * and the update's download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    @BeforeClass
    public static void startService() throws Exception {
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
    }

    @AfterClass
    public static void stopService() {
        GameService.stop();
    }

    /**
     * The host's part: a device creates the providers of the manifest and has free space on its
     * storage; Robolectric does neither, and keeps FileProvider's roots of an earlier test's
     * folders.
     */
    @Before
    public void setUpHost() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.ixvivel.game.com.liulishuo.okdownload");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(FileStorage.getInstance().apkFile(null), 1 << 20, 1 << 19, 1 << 19);
        // a check of an earlier test may not have answered
        Version.getInstance().checking = false;
    }


    @After
    public void forgetNewerVersion() {
        Version.getInstance().remoteInfo = null;
    }

    @Test
    public void newerVersionIsOfferedAndSkippingItIsRemembered() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameService.publishVersion(2, "2.0", 0);
        AlertDialog offer = checkUpdate();
        assertTrue(offer.isShowing());
        click(offer, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, GameSettings.getInstance().preferences.getInt("skipped_ver_code", -1));
        assertNull(checkUpdate());

        // a later version: update now downloads it and offers to install it
        GameService.publishVersion(3, "3.0", 0);
        click(checkUpdate(), DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VersionUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("update_now", false));
        VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class, next).setup().get();
        Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().toString().endsWith("com.ixvivel.game-3.0.apk"));

        // a mandatory version opens the update screen at once
        GameService.publishVersion(4, "4.0", 1);
        assertNull(checkUpdate());
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(VersionUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("update_now", false));
    }

    @Test
    public void twoApksDownloadOneIsPausedAndResumedTheOtherDeleted() throws Exception {
        network(NetworkCapabilities.TRANSPORT_WIFI);
        GameService.rate = 32 * 1024;
        String urlA = GameService.serveApk("a.apk", "com.example.a", 512 * 1024);
        String urlB = GameService.serveApk("b.apk", "com.example.b", 512 * 1024);
        detail("Game A", "com.example.a", urlA).downloadButton.performClick();
        detail("Game B", "com.example.b", urlB).downloadButton.performClick();
        DownloadManager manager = DownloadManager.getInstance();
        await(() -> manager.tasks.get(urlA).finished > 0 && manager.tasks.get(urlB).finished > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadActivity screen = AccountJobsTest.open(main, R.id.main_downloads, DownloadActivity.class);
        assertEquals(2, screen.tasks.size());
        int a = screen.tasks.get(0).apkUrl.equals(urlA) ? 0 : 1;

        // delete B while it downloads: asked first, then its row and file are gone
        row(screen, 1 - a).findViewById(R.id.delete).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, screen.tasks.size());
        assertEquals(urlA, screen.tasks.get(0).apkUrl);
        assertFalse(FileStorage.getInstance().apkFile("com.example.b").exists());

        // pause A, then resume it on mobile data (asked first) until it is offered for install
        TextView button = row(screen, 0).findViewById(R.id.download);
        assertEquals(AccountJobsTest.string(R.string.pause), button.getText().toString());
        button.performClick();
        assertEquals(AccountJobsTest.string(R.string.resume), button.getText().toString());
        await(() -> !manager.threads.get(urlA).isAlive());
        DownloadInfo paused = DownloadDbManager.getInstance().findByUrl(urlA);
        assertTrue(paused.finished > 0 && paused.finished < paused.length);
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        GameService.rate = 1024 * 1024;
        button.performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> AccountJobsTest.string(R.string.install).equals(button.getText().toString()));
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertApk(FileStorage.getInstance().apkFile("com.example.a"), "com.example.a");
    }

    @Test
    public void gameDetailDownloadsPausesResumesInstallsAndOpensTheGame() throws Exception {
        network(NetworkCapabilities.TRANSPORT_WIFI);
        GameService.rate = 32 * 1024;
        String url = GameService.serveApk("c.apk", "com.example.c", 256 * 1024);
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", icon);
        GameService.serve("c.png", icon.toByteArray());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<GameDetailActivity> controller = Robolectric.buildActivity(GameDetailActivity.class,
                detail("Game C", "com.example.c", url).getIntent()).setup();
        GameDetailActivity screen = controller.get();
        assertEquals("Shooter", ((TextView) screen.findViewById(R.id.type2)).getText().toString());
        await(() -> ((ImageView) screen.findViewById(R.id.icon)).getDrawable() != null);
        ProgressButton button = screen.downloadButton;
        button.performClick();
        DownloadManager manager = DownloadManager.getInstance();
        await(() -> manager.tasks.get(url).finished > 0);

        button.performClick();
        assertEquals(AccountJobsTest.string(R.string.resume), button.getText().toString());
        await(() -> !manager.threads.get(url).isAlive());
        GameService.rate = 1024 * 1024;
        button.performClick();
        await(() -> AccountJobsTest.string(R.string.install).equals(button.getText().toString()));
        assertEquals("application/vnd.android.package-archive", shadowOf(screen).getNextStartedActivity().getType());
        assertApk(FileStorage.getInstance().apkFile("com.example.c"), "com.example.c");

        // installed, the game opens through the main screen
        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        ComponentName game = new ComponentName("com.example.c", "com.example.c.Main");
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);
        controller.pause().resume();
        assertEquals(AccountJobsTest.string(R.string.open), button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game, shadowOf(main).getNextStartedActivity().getComponent());

        // an address the code can't use ends in its error
        detail("Game D", "com.example.d", "").downloadButton.performClick();
        assertEquals("下载地址异常", ShadowToast.getTextOfLatestToast());
    }

    /**
     * In without-activate mode, with a device linked in the app: a launcher app opened from the
     * download manager offers the games installed; the one picked comes in front and brings the logo.
     */
    @Test
    @Config(application = DetectionTest.WithoutActivateApp.class)
    public void gamePickedInALauncherAppBringsTheLogoWithoutActivate() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        try {
            assertTrue(InputClient.getInstance().connectDevice(3, "RELAY:Pad"));
            await(() -> Device.getInstance().isConnected(3));
            OverlayJobsTest.install("com.tencent.ig", "PUBG", ApplicationInfo.CATEGORY_GAME);
            network(NetworkCapabilities.TRANSPORT_WIFI);
            GameService.rate = 1024 * 1024;
            ProgressButton space = detail("Space", "com.excean.gspace", GameService.serveApk("s.apk", "com.excean.gspace", 64 * 1024)).downloadButton;
            ProgressButton other = detail("Game E", "com.example.e", GameService.serveApk("e.apk", "com.example.e", 64 * 1024)).downloadButton;
            space.performClick();
            other.performClick();
            String install = AccountJobsTest.string(R.string.install);
            await(() -> install.equals(space.getText().toString()) && install.equals(other.getText().toString()));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            DownloadActivity screen = AccountJobsTest.open(main, R.id.main_downloads, DownloadActivity.class);
            // the launcher app installed while the download manager shows; the other download deleted, its row shows anew
            OverlayJobsTest.install("com.excean.gspace", "Space", ApplicationInfo.CATEGORY_UNDEFINED);
            int s = "com.excean.gspace".equals(screen.tasks.get(0).pkName) ? 0 : 1;
            row(screen, 1 - s).findViewById(R.id.delete).performClick();
            click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            TextView open = row(screen, 0).findViewById(R.id.download);
            assertEquals(AccountJobsTest.string(R.string.open), open.getText().toString());
            open.performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            await(() -> OverlayManager.getInstance().logoView != null);
            assertEquals("com.tencent.ig", InputClient.getInstance().topApp);
        } finally {
            Device.getInstance().devices.clear();
            DeviceInputManager.instance = null;
            OverlayManager.instance = null;
        }
    }

    @Test
    public void weaponDataLandsWhereTheDetectorReadsIt() throws Exception {
        GameService.rate = 1024 * 1024;
        InputClient input = InputClient.getInstance();
        GameService.publishWeaponData(3, "com.example.game", input.screenWidth, input.screenHeight, "AK", "M4");
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.gameName = "com.example.game";
        // an archive the stand-in doesn't have ends in the download's error, and is offered again
        GameService.serve("weapons-3.zip", null);
        downloadOfferedWeaponData(client);
        await(() -> AccountJobsTest.string(R.string.weapon_data_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, GameSettings.getInstance().preferences.getInt("weapon_res_code", 0));

        GameService.publishWeaponData(3, "com.example.game", input.screenWidth, input.screenHeight, "AK", "M4");
        downloadOfferedWeaponData(client);
        await(() -> GameSettings.getInstance().preferences.getInt("weapon_res_code", 0) == 3);
        // where DeviceInputManager points the detector for the game on this screen
        File dir = new File(client.getStoragePath(), "weapons/com.example.game/" + input.screenWidth + "x" + input.screenHeight);
        for (String name : new String[]{"1.png", "2.png", "s1.png"}) {
            assertTrue(name, new File(dir, name).length() > 0);
        }
        assertFalse(FileStorage.getInstance().weaponFile("3.zip").exists());

        // the next start finds nothing newer
        client.resVersionInfo = null;
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> client.resVersionInfo != null);
        assertNull(weaponOffer());
        client.gameName = "";
    }

    /**
     * Weapon data of the game with the weapons named (ids from 1) is published; the main screen
     * offers it, downloads and unpacks it, and the game in front takes its config.
     */
    public static WeaponDetectorClient downloadWeapons(String game, String... weapons) throws Exception {
        return downloadWeapons(game, new String[4][0], weapons);
    }

    /** The same with the accessories named: {sights, butts, grips, muzzles}. */
    public static WeaponDetectorClient downloadWeapons(String game, String[][] accessories, String... weapons) throws Exception {
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
        GameService.rate = 1024 * 1024;
        InputClient input = InputClient.getInstance();
        GameService.publishWeaponData(1, game, input.screenWidth, input.screenHeight, weapons, accessories);
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        downloadOfferedWeaponData(client);
        await(() -> client.weaponConfig != null);
        return client;
    }

    /** Starts the main screen, which offers the weapon data; downloads it. */
    private static void downloadOfferedWeaponData(WeaponDetectorClient client) throws Exception {
        client.resVersionInfo = null;
        ShadowDialog.reset();
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> weaponOffer() != null);
        click(weaponOffer(), DialogInterface.BUTTON_POSITIVE);
    }

    /** The dialog shown that offers weapon data, or null. */
    private static AlertDialog weaponOffer() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && String.valueOf(shadowOf((AlertDialog) dialog).getMessage())
                    .startsWith(AccountJobsTest.string(R.string.weapon_data_update).substring(0, 11))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The game's detail screen, as a game list would open it. */
    static GameDetailActivity detail(String name, String pkg, String apkUrl) {
        Bundle data = new Bundle();
        data.putString("name", name);
        data.putString("summary", "A game");
        data.putString("type", "Multiplayer|Shooter");
        data.putString("size", "0.5M");
        data.putString("pkname", pkg);
        data.putString("apkUrl", apkUrl);
        data.putString("iconUrl", apkUrl.replace(".apk", ".png"));
        data.putString("detail", "About " + name);
        data.putSerializable("bannerlist", new ArrayList<String>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("data", data);
        return Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
    }

    /** The host's network: wifi or mobile data. */
    static void network(int transport) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The file is the whole APK of the package: every entry reads back with its checksum. */
    static void assertApk(File file, String pkg) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            assertEquals("AndroidManifest.xml", zip.getNextEntry().getName());
            assertTrue(new String(zip.readAllBytes()).contains(pkg));
            assertEquals("classes.dex", zip.getNextEntry().getName());
            zip.readAllBytes();
        }
    }

    static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The check that runs after each sync; returns the offer it gave, or null. */
    private static AlertDialog checkUpdate() throws InterruptedException {
        ShadowDialog.reset();
        AccountManager.getInstance().checkDeviceUpdate(RuntimeEnvironment.getApplication());
        await(() -> !Version.getInstance().checking);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
