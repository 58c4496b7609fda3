package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import com.ixvivel.game.device.InputClient;

import app.core.FileStorage;
import codec.QrCodeDecoder;

/** The app's start: the launcher's splash, its downloaded image, and a second launch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** A new process: no activity of an earlier test is alive. */
    @Before
    @After
    public void forgetActivitiesAndSplash() {
        ((java.util.List) QrCodeDecoder.getListInstance().state).clear();
        Splash.instance = null;
        File dir = FileStorage.getInstance().splashFile(null);
        for (File file : dir.listFiles()) {
            file.delete();
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashOpensMainAfterItsDelay() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RaApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_splash", false));
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.fromSplash);
        assertSame(main, InputClient.getInstance().activity);
    }

    @Test
    public void downloadedImageInsideItsWindowShowsWithSkip() throws Exception {
        long now = System.currentTimeMillis();
        writeSplash("{\"name\":\"a.png\",\"start\":" + (now - 60000) + ",\"end\":" + (now + 60000)
                + ",\"timeout\":5000,\"background\":\"#336699\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View skip = splash.findViewById(R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(5000, splash.splashDelay);
        skip.performClick();
        idle(0);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        idle(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void imageOutsideItsWindowKeepsTheDefaultDelay() throws Exception {
        long now = System.currentTimeMillis();
        writeSplash("{\"name\":\"a.png\",\"start\":" + (now + 60000) + ",\"end\":" + (now + 120000) + ",\"timeout\":5000}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.findViewById(R.id.skip).getVisibility() == View.VISIBLE);
        assertEquals(2000, splash.splashDelay);
    }

    @Test
    public void launchWhileMainIsAliveHandsTheDeviceOver() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("device", device)).setup().get();
        idle(0);
        assertTrue(splash.isFinishing());
        assertSame(device, main.get().usbDevice);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static void writeSplash(String config) throws Exception {
        FileStorage storage = FileStorage.getInstance();
        storage.splashFile(null).mkdirs();
        try (FileOutputStream out = new FileOutputStream(storage.splashFile("a.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(storage.splashFile("config.json"))) {
            out.write(config.getBytes());
        }
        Splash.getInstance().loadConfig();
    }
}
