package com.ixvivel.game;

import static com.ixvivel.game.AccountJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ixvivel.game.about.VersionUpdateActivity;
import com.ixvivel.game.util.AccountManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.core.FileStorage;
import app.core.ServerUrls;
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
     * storage; Robolectric does neither.
     */
    @Before
    public void setUpHost() {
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
