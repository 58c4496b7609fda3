package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.AssistAdjustPanel;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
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
     * The main menu of the device picked (BigFloatView) over the whole screen, in place of the
     * logo; a touch outside its panels closes it back to the logo.
     */
    public final void showStatusOverlay() {
        removeFloatBall();
        if (bigView != null) {
            return;
        }
        BigFloatView view = new BigFloatView(context);
        if (addOverlay(view, createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, true))) {
            bigView = view;
            overlayVisible = true;
        }
    }

    /**
     * The weapon settings panel (intensity per weapon and accessory) for the weapon given.
     */
    public final void showWeaponPanel(boolean continuousFire, int weapon, int index, int left, int bag) {
        if (guideRoot != null) {
            removePanel(guideRoot);
        }
        WeaponSettingPanel view = new WeaponSettingPanel(context, continuousFire, weapon, index, left, bag);
        if (addOverlay(view, createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, true))) {
            guideRoot = view;
        }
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
     * Brings the overlays in line with the game in front and the devices: with a mapped game in
     * front and a device connected the logo (or the menu opened from it) shows over the game;
     * otherwise every overlay over the game goes.
     */
    public final void updateOverlay() {
        if (context == null || windowManager == null) {
            return;
        }
        if (!InputClient.getInstance().isGameInForeground() || Device.getInstance().getDevicesByState(2, false).isEmpty()) {
            removeBigView();
            removeFloatBall();
            if (deviceSelectView != null) {
                removeFloatView(deviceSelectView);
                deviceSelectView = null;
                deviceSelectState = null;
            }
            return;
        }
        if (bigView == null && deviceSelectView == null) {
            showFloatBall();
        }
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

    /** True while a panel that takes the touches (the menu) is over the game. */
    public boolean overlayVisible;
    /** The params of windows whose views the editors keep. */
    public WindowManager.LayoutParams edgeParams;
    public WindowManager.LayoutParams showHolderParams;
    /** Panels their own views close through the remove methods below. */
    public View menuView;
    public View flagStore;
    public View floatLayer;
    public View bottomPanelView;
    public View callbackPanelView;
    public View guideHolder;
    public View keyboardView;
    public View hintPresenter;
    public View panelHolder;
    /** The target and reference rectangles of the accessory calibration. */
    public CalibrateTargetView iconHolder;
    public CalibrateReferView guideStore;
    /** The floating logo over the game. */
    public LogoFloatView logoView;

    public final void removeOverlayView(View view) {
        removeView(view);
    }

    public final void removeFloatPanel(View view) {
        removeView(view);
    }

    public final void removeFromCanvas(View view) {
        removeView(view);
    }

    public final void removeOverlay(View view) {
        removeView(view);
    }

    // ---- Members the settings, weapon and intensity overlays call. The ones without a body are
    // the overlay host's (its main menu, ball, key views and panels), which takes them over.
    /** The info panel over the game and the data it shows. */
    public FloatingPanel infoPanel;
    public Object infoPanelData;
    /** The weapon settings panel. */
    public WeaponSettingPanel guideRoot;

    public final void removePanel(View view) {
        removeView(view);
    }

    public final void removeWindow(View view) {
        removeView(view);
    }

    public final void removeInfoView(View view) {
        removeView(view);
    }

    public final void dismissView(View view) {
        removeView(view);
    }

    public final void dismissPanel(View view) {
        removeView(view);
    }

    /**
     * The floating logo of the current game, at the x stored for the game, tucked at the top.
     */
    public final void showFloatBall() {
        if (logoView != null) {
            return;
        }
        LogoFloatView view = new LogoFloatView(context);
        WindowManager.LayoutParams params = createParams(view.getViewWidth(), view.getViewHeight(), Gravity.TOP | Gravity.START, true);
        params.x = DbManager.getInstance().getLogoPosX(GameConfig.getInstance().currentName);
        view.setParams(params);
        if (addOverlay(view, params)) {
            logoView = view;
        }
    }

    /** The menu closed to the logo. */
    public final void showSmallView() {
        showFloatBall();
    }

    public final void removeFloatBall() {
        removeView(logoView);
        logoView = null;
    }

    /** The in-game menu while it is open. */
    public BigFloatView bigView;

    public final void removeBigView() {
        removeView(bigView);
        bigView = null;
        overlayVisible = false;
    }

    /**
     * The key locations of the current config over the game ("show key locations" in the menu).
     * They are drawn by the key-mapping editor's views, which are not in the build yet.
     */
    public final void refreshKeyViews() {
    }

    /** The simulator's keys over the game; drawn by the key-mapping editor's views (not in the build yet). */
    public final void refreshSimulatorView() {
    }

    /** The screen turned: the overlays placed by screen position are placed again. */
    public final void onOrientationChanged() {
        refreshOverlays();
    }

    public final void refreshOverlays() {
        removeFloatBall();
        updateOverlay();
    }

    /**
     * The panels the menu's entries open: share/export/upload of a config (ConfigExportView),
     * the config editor (SaveConfigView over the key-mapping editor), config import
     * (ConfigImportView) and the edge panel (InfoView). They come with the key-mapping editor,
     * which is not in the build yet; until then the entries open nothing.
     */
    public final void showCodePanel(int configId, boolean upload, boolean share) {
    }

    public final void showConfigEditor(String configName, boolean edit, boolean create, Handler handler) {
    }

    public final void showCallbackPanel(Handler handler) {
    }

    public final void showEdgePanel(Context ctx) {
    }

    public final void refresh() {
    }

    public final void refreshPanels() {
    }

    public final void updateVisibility() {
    }

    public final void resetOverlay() {
    }

    // the activation guide: one hint at a time over the system settings

    public ActiveGuideView currentView;

    /** The developer-options hint (title go_to_dev_page) over the settings the guide opens. */
    public final void showGuideHint(Context ctx, String title, boolean wireless) {
        showActiveGuide(ctx, title, wireless);
    }

    /** The activation guide over the settings: its steps, and in wireless mode its pairing pads. */
    public final void showActiveGuide(Context ctx, String title, boolean wireless) {
        removeCurrentView();
        ActiveGuideView view = new ActiveGuideView(ctx, title, wireless);
        WindowManager.LayoutParams params = createParams(view.getViewWidth(), WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, true);
        view.setParams(params);
        if (addOverlay(view, params)) {
            currentView = view;
        }
    }

    public final void removeCurrentView() {
        removeView(currentView);
        currentView = null;
    }

    /** The intensity presets of the game (import, favourite, delete, apply). */
    public final void showBackgroundOverlay() {
        removeView(menuView);
        IntensityImportView view = new IntensityImportView(context);
        menuView = addOverlay(view, createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, true)) ? view : null;
    }

    /** The export of the game's intensities: uploaded (and then shared), or kept here. */
    public final void showUploadPanel(boolean upload, boolean share) {
        removeView(panelHolder);
        ControlView view = new ControlView(context, upload, share);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, true);
        // the name and the other fields take the keyboard
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        panelHolder = addOverlay(view, params) ? view : null;
    }

    public final void setFloatVisible(boolean visible) {
    }

    public final void showInteractiveImport(Context ctx, boolean intensity, boolean adjustment, boolean figure, List<Integer> ids, WeaponDetectorClient.Intensity preset) {
    }


    /** The sight calibration. */
    public SightCalibrationView hostHolder;

    /** The assist curve of the weapon (adjustment type 0 vertical, 1 horizontal), movable over the game. */
    public final void showAssistAdjust(int weaponId, int adjustmentType) {
        removeView(floatLayer);
        AssistAdjustPanel view = new AssistAdjustPanel(context, weaponId, adjustmentType);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, true);
        view.setParams(params);
        floatLayer = addOverlay(view, params) ? view : null;
    }

    /** The sight calibration of the game's weapon data, movable over the game. */
    public final void showSightCalibration() {
        removeView(hostHolder);
        SightCalibrationView view = new SightCalibrationView(context);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, true);
        view.setParams(params);
        hostHolder = addOverlay(view, params) ? view : null;
    }

    /** The accessory and bag calibration, over the bag screen. */
    public final void showAccessoryCalibration() {
        removeView(bottomPanelView);
        AccessoryCalibrationView view = new AccessoryCalibrationView(context);
        bottomPanelView = addOverlay(view, createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START, true)) ? view : null;
    }

    /** Marks where the detector looks for the accessory chosen in the calibration. */
    public final void showCalibrateTarget(Context ctx, Rect region, boolean rotated, boolean apex) {
        removeView(iconHolder);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, true);
        params.x = region.left;
        params.y = region.top;
        CalibrateTargetView view = new CalibrateTargetView(ctx, region, rotated, windowManager, params);
        iconHolder = addOverlay(view, params) ? view : null;
    }

    /** Marks the stance region the calibration's accessory is told apart by. */
    public final void showCalibrateRefer(Context ctx, Rect region) {
        removeView(guideStore);
        CalibrateReferView view = new CalibrateReferView(ctx);
        WindowManager.LayoutParams params = createParams(region.width(), WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, false);
        view.setParams(params);
        if (addOverlay(view, params)) {
            guideStore = view;
            view.setPos(region);
        }
    }
}
