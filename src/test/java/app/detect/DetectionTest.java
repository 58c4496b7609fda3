package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.Image;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.ixvivel.game.RaApplication;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;

/**
 * The in-app detector, with the app started in without-activate mode: a captured frame that shows
 * a weapon icon drawn from the template &lt;id&gt;.png reports that weapon, one without it reports none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DetectionTest.WithoutActivateApp.class)
public class DetectionTest {

    /** The app as started after the user chose without-activate mode. */
    public static class WithoutActivateApp extends RaApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            base.getSharedPreferences("ixvivel_pref", 0).edit().putBoolean("without_activate_mode", true).commit();
        }
    }

    static final int ICON_W = 24, ICON_H = 12;
    static final int YELLOW = 0xFFFFDE00;

    /** The binarised weapon icon: white strokes on black, the top-left corner white. */
    static Bitmap template() {
        Bitmap icon = Bitmap.createBitmap(ICON_W, ICON_H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < ICON_H; y++) {
            for (int x = 0; x < ICON_W; x++) {
                boolean white = y < 3 || x < 3 || (x > 10 && x < 14 && y > 5);
                icon.setPixel(x, y, white ? Color.WHITE : Color.BLACK);
            }
        }
        return icon;
    }

    /** A screen of the game: dark, with the icon drawn in the game's yellow at (left, top) if given. */
    static Bitmap screen(int width, int height, Bitmap icon, int left, int top) {
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.eraseColor(0xFF202830);
        if (icon != null) {
            for (int y = 0; y < icon.getHeight(); y++) {
                for (int x = 0; x < icon.getWidth(); x++) {
                    screen.setPixel(left + x, top + y, icon.getPixel(x, y) == Color.WHITE ? YELLOW : Color.BLACK);
                }
            }
        }
        return screen;
    }

    /** A frame as the screen capture's ImageReader hands it on: one RGBA plane. */
    static Image frame(final Bitmap bitmap) {
        final ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        final Image.Plane plane = new Image.Plane() {
            @Override public int getRowStride() { return bitmap.getWidth() * 4; }
            @Override public int getPixelStride() { return 4; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
        return new Image() {
            @Override public int getFormat() { return 1; }
            @Override public int getWidth() { return bitmap.getWidth(); }
            @Override public int getHeight() { return bitmap.getHeight(); }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return new Plane[]{plane}; }
            @Override public void close() { }
        };
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void forgetTheDetector() {
        DeviceInputManager.instance = null;
        WeaponDetectorClient.instance = null;
    }

    @Test
    public void capturedIconReportsItsWeaponAndAFrameWithoutReportsNone() throws Exception {
        DeviceInputManager manager = DeviceInputManager.getInstance();
        WeaponDetector detector = manager.deviceThread;
        assertNotNull(detector);
        assertTrue(detector.isAlive());

        InputClient input = InputClient.getInstance();
        final WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.gameName = "game";
        File dir = new File(client.getStoragePath(), "weapons/game/" + input.screenWidth + "x" + input.screenHeight);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "19.png"))) {
            template().compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Rect left = new Rect(20, 200, 120, 260);
        Rect right = new Rect(300, 200, 400, 260);
        client.enableWeaponDetect(true, left, right, null, null, null, false);
        assertTrue(detector.detectorReady);
        manager.startMediaProjection();
        assertNotNull(detector.imageReader);

        detector.imageQueue.put(frame(screen(detector.screenWidth, detector.screenHeight, template(), 330, 220)));
        await(() -> client.currentWeapon == 19);
        assertTrue(client.active);
        assertEquals(1, manager.weaponSide);

        // the player touches the weapon slot: the detector looks again, and the icon is gone
        manager.onTouchEvent(340, 230, 1, 0);
        detector.imageQueue.put(frame(screen(detector.screenWidth, detector.screenHeight, null, 0, 0)));
        await(() -> client.currentWeapon == -1);
        assertFalse(client.active);
    }
}
