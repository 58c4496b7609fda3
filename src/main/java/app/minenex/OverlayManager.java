package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixvivel.game.floatview.WeaponSelectView;
import com.ixvivel.input.api.WeaponConfig;

import android.os.Handler;

import java.util.List;

/**
 * Owns the overlay windows shown over the running game.
 */
public final class OverlayManager {
    public static final String ACTION_DRAW_OVERLAYS_FAILED = "com.ixvivel.game.input_client.action.DRAW_OVERLAYS_FAILED";

    public static OverlayManager instance;

    public Context context;
    public WindowManager windowManager;

    /**
     * An empty full-screen overlay window; where it sits on the screen is the origin of the
     * overlay windows' coordinates, kept in touchPoint.
     */
    public View anchorView;
    public PointF touchPoint;

    /** The message shown at the bottom of the screen. */
    public ToastView dotHolder;
    /** The masks of private mode over the game's screens. */
    public PrivateModeView privateModeView;
    /** The mini-info of the detected weapon. */
    public AnchorEntry hintAnchor;
    /** The device chooser and its window's params. */
    public DeviceSelectView deviceSelectView;
    public WindowManager.LayoutParams deviceSelectState;
    /** The weapon list. */
    public WeaponSelectView floatCanvas;

    public static OverlayManager getInstance() {
        if (instance == null) {
            instance = new OverlayManager();
        }
        return instance;
    }

    /**
     * The window type of every overlay window and overlay dialog.
     */
    public static int getWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Called once at start: places the anchor window, whose screen position the overlays that
     * follow a point (the mouse pointer) take as their origin.
     */
    public final void initOverlays() {
        touchPoint = new PointF();
        anchorView = new View(context);
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ScreenPositionListener(this));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            addOverlay(anchorView, createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, false));
        }
    }

    /**
     * Layout params of an overlay window of the given size that doesn't take the key focus.
     */
    private static WindowManager.LayoutParams createParams(int width, int height, int gravity, boolean touchable) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | (touchable ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE),
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    /**
     * Adds an overlay window. Without the overlay permission the window manager refuses it; the
     * app is told through DRAW_OVERLAYS_FAILED.
     */
    private boolean addOverlay(View view, WindowManager.LayoutParams params) {
        try {
            windowManager.addView(view, params);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (context != null) {
                context.sendBroadcast(new Intent(ACTION_DRAW_OVERLAYS_FAILED).setPackage(context.getPackageName()));
            }
            return false;
        }
    }

    /**
     * Removes an overlay window; a view that isn't shown is ignored.
     */
    public final void removeView(View view) {
        if (view != null && view.getParent() != null) {
            windowManager.removeViewImmediate(view);
        }
    }

    public final void removeToast(View view) {
        removeView(view);
    }

    public final void removeFloatView(View view) {
        removeView(view);
    }

    public final void removeSelectView(View view) {
        removeView(view);
    }

    /**
     * Private mode: the masks over the game's home, ranking and kill screens, shown over the game
     * the activity starts; the window lets the touches through.
     */
    public final void showBottomPanel(Context ctx) {
        if (privateModeView == null) {
            PrivateModeView view = new PrivateModeView(context);
            if (addOverlay(view, createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, false))) {
                privateModeView = view;
            }
        }
    }

    /**
     * The device chooser over the game: mode 0 goes on to the status overlay, mode 1 to the
     * weapon panel of the device picked.
     */
    public final void showMainOverlay(int mode) {
        if (deviceSelectView != null) {
            removeFloatView(deviceSelectView);
        }
        DeviceSelectView view = new DeviceSelectView(context, mode);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, true);
        if (addOverlay(view, params)) {
            deviceSelectView = view;
            deviceSelectState = params;
        }
    }

    /**
     * The main menu of the device picked. Its panel, BigFloatView, needs the in-game settings
     * dialog (DetectSettingsDialogListener), which is missing from the tree: until it is written,
     * nothing is shown.
     */
    public final void showStatusOverlay() {
    }

    /**
     * The weapon settings panel (intensity per weapon and accessory) for the weapon given. Its
     * class (WeaponSettingPanel) is missing from the tree: until it is written, nothing is shown.
     */
    public final void showWeaponPanel(boolean continuousFire, int weapon, int index, int left, int bag) {
    }

    /**
     * The weapon list, to pick weapons; the ids picked go to the handler.
     */
    public final void showWeaponList(WeaponConfig.WeaponInfo[] weapons, List<Integer> selected, Handler handler) {
        if (floatCanvas != null) {
            removeSelectView(floatCanvas);
        }
        WeaponSelectView view = new WeaponSelectView(context, weapons, selected, handler);
        if (addOverlay(view, createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, true))) {
            floatCanvas = view;
        }
    }

    /**
     * Shows a message for two seconds at the bottom of the screen, over the game; with icon the
     * message has the app's icon. A new message replaces the one shown.
     */
    public final void showMessage(Context ctx, String message, boolean icon) {
        if (dotHolder != null) {
            removeToast(dotHolder);
            dotHolder = null;
        }
        ToastView toastView = new ToastView(ctx, message, icon);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false);
        params.y = ctx.getResources().getDisplayMetrics().heightPixels / 8;
        if (addOverlay(toastView, params)) {
            dotHolder = toastView;
        }
    }

    /**
     * The keys of the current config changed in the store: the overlays drawn from them (key
     * locations, simulator keys) are built anew on the next updateOverlay. This manager shows
     * none of them yet, so nothing is held to drop.
     */
    public final void refreshConfig() {
    }

    /**
     * Brings the overlays shown in line with the settings and the current config. Of the overlays
     * this manager shows so far (messages, the anchor window) none depends on them.
     */
    public final void updateOverlay() {
    }

    /**
     * The mouse pointer's style (MouseFloatView.STYLES id) and alpha (percent) were saved to the
     * settings: a pointer shown takes them at once; a pointer shown later reads them from the
     * settings itself. This manager shows no pointer yet.
     */
    public final void setAlphaAndStyle(int mouseId, int alpha) {
    }

    /**
     * Brings the windows that must stay on top (the message) back above a dialog just shown.
     */
    public final void refreshLayers() {
        ToastView toastView = dotHolder;
        if (toastView != null && toastView.getParent() != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) toastView.getLayoutParams();
            windowManager.removeViewImmediate(toastView);
            addOverlay(toastView, params);
        }
    }

    /** Whether the overlay over the game is shown: a touch outside the detector's regions then has it look again (TouchTask). */
    public boolean overlayVisible;
}
