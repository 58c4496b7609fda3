package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

import app.core.VibrationHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OverlayManagerTest {

    /** A message from an overlay shows in an overlay window and goes away after two seconds. */
    @Test
    public void showMessageAddsOverlayToastThatDismissesItself() {
        Context context = RuntimeEnvironment.getApplication();
        OverlayManager.instance = null;
        OverlayManager overlayManager = OverlayManager.getInstance();
        overlayManager.context = context;
        overlayManager.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(overlayManager.windowManager);

        overlayManager.showMessage(context, "Saved", true);

        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        assertSame(overlayManager.dotHolder, views.get(0));
        assertEquals("Saved", ((TextView) views.get(0).findViewById(R.id.tv_content)).getText().toString());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(OverlayManager.getWindowType(), params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(windows.getViews().isEmpty());
        assertNull(overlayManager.dotHolder);
    }

    /** Without the overlay permission the window is refused: nothing is held and the app is told. */
    @Test
    public void refusedOverlayWindowIsReported() {
        final Context context = RuntimeEnvironment.getApplication();
        OverlayManager.instance = null;
        OverlayManager overlayManager = OverlayManager.getInstance();
        overlayManager.context = context;
        final WindowManager real = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        overlayManager.windowManager = (WindowManager) java.lang.reflect.Proxy.newProxyInstance(
                WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type");
                    }
                    return method.invoke(real, args);
                });

        overlayManager.showMessage(context, "Saved", false);

        assertNull(overlayManager.dotHolder);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(OverlayManager.ACTION_DRAW_OVERLAYS_FAILED, sent.get(sent.size() - 1).getAction());
    }

    /** At start, with the overlay permission, the anchor window of the overlays' origin is placed. */
    @Test
    public void initOverlaysPlacesAnchorWindow() {
        OverlayManager overlayManager = OverlayJobsTest.startOverlays(RuntimeEnvironment.getApplication());

        List<View> views = ((ShadowWindowManagerImpl) shadowOf(overlayManager.windowManager)).getViews();
        assertEquals(1, views.size());
        assertSame(overlayManager.anchorView, views.get(0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(0f, overlayManager.touchPoint.x, 0f);
    }

    /** The input server's weapon broadcast reaches the detector client the app registers. */
    @Test
    public void weaponBroadcastUpdatesDetectorState() {
        Context context = RuntimeEnvironment.getApplication();
        WeaponDetectorClient.instance = null;
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.context = context;
        client.loadState();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.input.api.action.WEAPON_CHANGED");
        filter.addAction("com.ixvivel.input.api.action.GAME_STATUS_CHANGED");
        context.registerReceiver(client.receiver, filter);
        VibrationHelper.getInstance().vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        context.getSharedPreferences("ixvivel_pref", 0).edit().putBoolean("weapon_vibrate", true).putInt("vibrate_intensity", 30).commit();
        WeaponConfig config = new WeaponConfig();
        WeaponConfig.WeaponInfo weapon = new WeaponConfig.WeaponInfo();
        weapon.id = 12;
        weapon.name = "Rifle";
        weapon.shortName = "R";
        weapon.continuous = true;
        config.weapons = new WeaponConfig.WeaponInfo[]{weapon};
        client.weaponConfig = config;

        context.sendBroadcast(new Intent("com.ixvivel.input.api.action.WEAPON_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_WEAPON_ID, 12).putExtra(WeaponDetectorClient.EXTRA_WEAPON_SIDE, 1));
        context.sendBroadcast(new Intent("com.ixvivel.input.api.action.GAME_STATUS_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_GAME_STATUS, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(12, client.currentWeapon);
        assertEquals(12, client.cachedIndex);
        assertTrue(client.active);
        assertEquals(0, client.gameStatus);
        assertEquals(30, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("R", client.getWeaponShortName(client.currentWeapon));
        assertTrue(client.isContinuous(client.currentWeapon));
        client.setContinuous(12, false);
        assertEquals(false, client.isContinuous(12));
    }
}
