package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Image;
import android.os.Looper;

import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import com.ixvivel.game.DownloadJobsTest;
import com.ixvivel.game.R;
import com.ixvivel.game.RaApplication;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;

import app.minenex.IdentifyGuideView;
import app.minenex.OverlayJobsTest;
import app.minenex.OverlayManager;
import app.minenex.WeaponOverlaysTest;
import gameservice.GameService;

/**
 * The in-app detector, with the app started in without-activate mode: a captured frame that shows
 * a weapon icon drawn from the template &lt;id&gt;.png of the weapon data reports that weapon, one
 * without it reports none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DetectionTest.WithoutActivateApp.class)
public class DetectionTest {
    static final String GAME = WeaponOverlaysTest.GAME;

    /** The app as started after the user chose without-activate mode. */
    public static class WithoutActivateApp extends RaApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            base.getSharedPreferences("ixvivel_pref", 0).edit().putBoolean("without_activate_mode", true).commit();
        }
    }

    static final int YELLOW = 0xFFFFDE00;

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
        GameService.stop();
        OverlayManager.instance = null;
        com.ixvivel.game.util.Device.getInstance().devices.clear();
        DeviceInputManager.instance = null;
        WeaponDetectorClient.instance = null;
    }

    /**
     * The weapon data of two weapons downloaded from the main screen, the weapon slots' regions
     * set through the identify-slots guide: a frame showing weapon 2's template in the first slot
     * reports weapon 2, whose name the mini-info shows; a frame without it reports none.
     */
    @Test
    public void capturedIconReportsItsWeaponAndAFrameWithoutReportsNone() throws Exception {
        DeviceInputManager manager = DeviceInputManager.getInstance();
        WeaponDetector detector = manager.deviceThread;
        assertNotNull(detector);
        assertTrue(detector.isAlive());
        // the game comes in front as the app grabs it
        GameConfig.getInstance().currentName = "";
        GameConfig.getInstance().grabGame(GAME);
        WeaponDetectorClient client = DownloadJobsTest.downloadWeapons(GAME, "AK", "M4");
        InputClient input = InputClient.getInstance();
        Bitmap icon = BitmapFactory.decodeFile(new File(client.getStoragePath(),
                "weapons/" + GAME + "/" + input.screenWidth + "x" + input.screenHeight + "/2.png").getPath());

        ShadowSettings.setCanDrawOverlays(true);
        OverlayManager overlays = OverlayManager.getInstance();
        // a device linked in the app brings the mini-info over the game; the user's tap on it opens the weapon panel
        assertTrue(input.connectDevice(3, "RELAY:Pad"));
        await(() -> overlays.hintAnchor != null);
        client.throttleRects[0].set(300, 200, 400, 260);
        client.throttleRects[1].set(20, 200, 120, 260);
        OverlayJobsTest.tap(overlays.hintAnchor);
        WeaponOverlaysTest.findText(overlays.guideRoot, client.context.getString(R.string.identify_mapping_guide)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IdentifyGuideView guide = overlays.guideView;
        for (int i = 0; i < 4; i++) {
            guide.nextStepButton.performClick();
        }
        assertTrue(client.guideMode && client.enabled);
        manager.startMediaProjection();
        assertNotNull(detector.imageReader);

        detector.imageQueue.put(frame(screen(detector.screenWidth, detector.screenHeight, icon, 330, 220)));
        await(() -> client.currentWeapon == 2);
        assertTrue(client.active);
        assertEquals("M4", overlays.hintAnchor.weaponNameView.getText().toString());
        // the guide goes on to the second slot's region
        await(() -> guide.step == 3);
        for (int i = 0; i < 3; i++) {
            guide.nextStepButton.performClick();
        }

        // the player touches the weapon slot: the detector looks again, and the icon is gone
        manager.onTouchEvent(340, 230, 1, 0);
        detector.imageQueue.put(frame(screen(detector.screenWidth, detector.screenHeight, null, 0, 0)));
        await(() -> client.currentWeapon == -1);
        assertFalse(client.active);
    }

    /**
     * The identify-slots guide: a first slot found only at its tenth poll still leaves the second
     * slot its own ten polls, so its icon, shown after two polls, is found.
     */
    @Test
    public void slowFirstSlotLeavesTheSecondSlotItsWait() throws Exception {
        DeviceInputManager manager = DeviceInputManager.getInstance();
        WeaponDetector detector = manager.deviceThread;
        GameConfig.getInstance().currentName = "";
        GameConfig.getInstance().grabGame(GAME);
        WeaponDetectorClient client = DownloadJobsTest.downloadWeapons(GAME, "AK", "M4");
        InputClient input = InputClient.getInstance();
        Bitmap icon = BitmapFactory.decodeFile(new File(client.getStoragePath(),
                "weapons/" + GAME + "/" + input.screenWidth + "x" + input.screenHeight + "/2.png").getPath());
        ShadowSettings.setCanDrawOverlays(true);
        OverlayManager overlays = OverlayManager.getInstance();
        assertTrue(input.connectDevice(3, "RELAY:Pad"));
        await(() -> overlays.hintAnchor != null);
        client.throttleRects[0].set(300, 200, 400, 260);
        client.throttleRects[1].set(20, 200, 120, 260);
        OverlayJobsTest.tap(overlays.hintAnchor);
        WeaponOverlaysTest.findText(overlays.guideRoot, client.context.getString(R.string.identify_mapping_guide)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IdentifyGuideView guide = overlays.guideView;
        for (int i = 0; i < 4; i++) {
            guide.nextStepButton.performClick();
        }
        manager.startMediaProjection();
        // nine polls of 200 ms pass before the player shows the first slot's weapon
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9 * 200));
        detector.imageQueue.put(frame(screen(detector.screenWidth, detector.screenHeight, icon, 330, 220)));
        awaitReport(manager, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(3, guide.step);
        for (int i = 0; i < 3; i++) {
            guide.nextStepButton.performClick();
        }
        // two polls pass before the player shows the second slot's weapon
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * 200));
        assertEquals(client.context.getString(R.string.identify_mapping_guide_running), guide.warningView.getText().toString());
        detector.imageQueue.put(frame(screen(detector.screenWidth, detector.screenHeight, icon, 50, 220)));
        awaitReport(manager, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(4, guide.step);
    }

    /** Waits, without running the main looper, until the detector reported weapon 2 in the slot. */
    static void awaitReport(DeviceInputManager manager, int side) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            synchronized (manager) {
                if (manager.weaponId == 2 && manager.weaponSide == side) return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report of weapon 2 in slot " + side);
    }
}
