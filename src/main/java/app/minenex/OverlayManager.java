package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.ixvivel.game.util.AppUtils;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.KeyUtils;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.AssistAdjustPanel;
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
        // the mouse pointer follows the mouse while a game is in front
        InputClient.getInstance().update();
        if (!InputClient.getInstance().isGameInForeground() || Device.getInstance().getDevicesByState(2, false).isEmpty()) {
            removeBigView();
            removeFloatBall();
            if (deviceSelectView != null) {
                removeFloatView(deviceSelectView);
                deviceSelectView = null;
                deviceSelectState = null;
            }
            removeView(hintAnchor);
            hintAnchor = null;
            removeView(crosshairsView);
            crosshairsView = null;
            removeView(simulatorPausedView);
            simulatorPausedView = null;
            removeView(debuggerView);
            debuggerView = null;
            removeView(sightChooserView);
            sightChooserView = null;
            return;
        }
        if (bigView == null && deviceSelectView == null) {
            showFloatBall();
        }
        String game = GameConfig.getInstance().currentName;
        // the mini-info: bit 512 of the game's mini-info flags, the others pick its parts
        if (GameSettings.isFlagSet(512, game)) {
            showMiniInfo(game);
        } else {
            removeView(hintAnchor);
            hintAnchor = null;
        }
        if (GameSettings.isShowCrosshairs(game)) {
            showCrosshairs(game);
        } else {
            removeView(crosshairsView);
            crosshairsView = null;
        }
        // the sight chooser: the user's switch, in bag mode, once the game's weapon data is there
        if (GameSettings.getInstance().preferences.getBoolean("sight_chooser", true) && GameSettings.isBagMode()
                && WeaponDetectorClient.getInstance().weaponConfig != null && game.equals(WeaponDetectorClient.getInstance().gameName)) {
            showSightChooser(game);
        } else {
            removeView(sightChooserView);
            sightChooserView = null;
        }
        // the quick-pause button of the touch simulator, where the server takes its touches
        if (DbManager.getInstance().getSimulatorQuickPause(game) != 0 && Device.getInstance().hasSimulatedDevice()) {
            showSimulatorPaused(game);
        } else {
            removeView(simulatorPausedView);
            simulatorPausedView = null;
        }
        // the debug panel of the app's debug switch: captures of the screen and weapon regions
        if (AppUtils.debugEnabled && debuggerView == null) {
            DebuggerView view = new DebuggerView(context);
            WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, true);
            view.setParams(params);
            if (addOverlay(view, params)) {
                debuggerView = view;
            }
        }
    }

    /**
     * The mouse pointer's style (MouseFloatView.STYLES id) and alpha (percent) were saved to the
     * settings: a pointer shown takes them at once (it is built anew where it was); a pointer
     * shown later reads them from the settings itself.
     */
    public final void setAlphaAndStyle(int mouseId, int alpha) {
        if (mouseView != null) {
            PointF position = new PointF(mouseView.position.x, mouseView.position.y);
            removeMouse();
            showMouse();
            if (mouseView != null) {
                mouseView.moveMouse(position.x, position.y);
            }
        }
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
    /** The finger-speed input of the key edited; it clears this and edgeParams when it closes. */
    public FingerSpeedInputView fullscreenView;
    public WindowManager.LayoutParams showHolderParams;
    /** Panels their own views close through the remove methods below. */
    public View flagStore;
    public View bottomPanelView;
    public View callbackPanelView;
    public View guideHolder;
    public View keyboardView;
    public View hintPresenter;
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
     * The key locations of the current config over the game ("show key locations" in the menu),
     * while the game's flag asks for them; an open editor shows its keys again.
     */
    public final void refreshKeyViews() {
        if (activeKeyPanel != null && activeKeyPanel.editing) {
            activeKeyPanel.refreshKeyViews();
            return;
        }
        removeKeyPanel();
        if ("1".equals(DbManager.getInstance().getShowLocation(GameConfig.getInstance().currentName))) {
            showKeyPanel(false);
        }
    }

    /** The simulator's keys over the game: nothing in the tree draws them outside the editor. */
    public final void refreshSimulatorView() {
    }

    /** The screen turned: the overlays placed by screen position are placed again. */
    public final void onOrientationChanged() {
        refreshOverlays();
    }

    /** The overlays that measured the screen when built are built again for the new one. */
    public final void refreshOverlays() {
        removeFloatBall();
        removeView(hintAnchor);
        hintAnchor = null;
        removeView(simulatorPausedView);
        simulatorPausedView = null;
        removeView(debuggerView);
        debuggerView = null;
        updateOverlay();
    }

    /**
     * The panels the menu's entries open: share/export/upload of a config (ConfigExportView),
     * the config editor (SaveConfigView over the key-mapping editor), config import
     * (ConfigImportView) and the edge panel (InfoView, not in the tree).
     */
    public final void showCodePanel(int configId, boolean upload, boolean share) {
        showConfigExport(configId, upload, share);
    }

    /** The editor over the game, for a new config (create) or the current one; a save tells the handler. */
    public final void showConfigEditor(String configName, boolean edit, boolean create, Handler handler) {
        removeBigView();
        showSmallView();
        startEditing();
        if (activeKeyPanel != null) {
            activeKeyPanel.isNewConfig = create;
            activeKeyPanel.configHandler = (BigFloatView.ConfigHandler) handler;
        }
    }

    public final void showCallbackPanel(Handler handler) {
        showConfigImport(handler);
    }

    public final void showEdgePanel(Context ctx) {
    }

    /** The crosshair over the game and the simulator's quick-pause button. */
    public CrosshairsFloatView crosshairsView;
    public SimulatorPausedView simulatorPausedView;

    /**
     * The mini-info of the game at the position stored for it (its y counts from the bottom);
     * the weapon detector fills in the weapon parts.
     */
    public final void showMiniInfo(String game) {
        if (hintAnchor != null) {
            return;
        }
        AnchorEntry view = new AnchorEntry(context, null, 0, 0, 0, 0, null, null, null, null, 0, -1);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START, true);
        Point position = DbManager.getInstance().getMiniInfoPos(game);
        params.x = position.x;
        params.y = position.y;
        view.setParams(params);
        if (addOverlay(view, params)) {
            hintAnchor = view;
            WeaponDetectorClient.getInstance().sendStatus();
        }
    }

    /** The crosshair at the screen's centre, moved by the game's crosshair offsets; touches pass through. */
    public final void showCrosshairs(String game) {
        if (crosshairsView != null) {
            return;
        }
        CrosshairsFloatView view = new CrosshairsFloatView(context);
        WindowManager.LayoutParams params = createParams(view.getViewWidth(), view.getViewHeight(), Gravity.CENTER, false);
        params.x = GameSettings.getCrosshairsX(game);
        params.y = GameSettings.getCrosshairsY(game);
        if (addOverlay(view, params)) {
            crosshairsView = view;
        }
    }

    /** The quick-pause button centred on the point stored for the game. */
    public final void showSimulatorPaused(String game) {
        if (simulatorPausedView != null) {
            return;
        }
        SimulatorPausedView view = new SimulatorPausedView(context);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, true);
        params.x = GameSettings.getSimulatorQuickPauseX(game) - view.getMeasuredWidth() / 2;
        params.y = GameSettings.getSimulatorQuickPauseY(game) - view.getMeasuredHeight() / 2;
        view.setParams(params);
        if (addOverlay(view, params)) {
            simulatorPausedView = view;
        }
    }

    /** The debug panel; the mouse pointer, useOverlay while its window is shown. */
    public DebuggerView debuggerView;
    public MouseFloatView mouseView;
    public boolean useOverlay;

    /** The mouse pointer over the whole screen; it lets the touches through. */
    public final void showMouse() {
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, false);
        MouseFloatView view = new MouseFloatView(context, windowManager, params);
        if (addOverlay(view, params)) {
            mouseView = view;
            useOverlay = true;
        }
    }

    /** The mouse is at x, y on the screen; with show, the pointer's window is added first. */
    public final void moveMouse(boolean show, float x, float y) {
        if (show && mouseView == null && context != null) {
            showMouse();
        }
        if (mouseView != null) {
            mouseView.moveMouse(x, y);
        }
    }

    public final void removeMouse() {
        removeView(mouseView);
        mouseView = null;
        useOverlay = false;
    }

    /** The settings changed: the overlays that read them when built (crosshair, mini-info) are built again. */
    public final void refresh() {
        resetOverlay();
    }

    /** The mini-info shows the parts the settings now ask for. */
    public final void refreshPanels() {
        if (hintAnchor != null) {
            hintAnchor.refreshView();
        }
    }

    /** Which overlays show follows the settings. */
    public final void updateVisibility() {
        updateOverlay();
    }

    public final void resetOverlay() {
        removeView(crosshairsView);
        crosshairsView = null;
        removeView(hintAnchor);
        hintAnchor = null;
        removeView(simulatorPausedView);
        simulatorPausedView = null;
        updateOverlay();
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

    /** The intensity presets list; the intensity export panel. */
    public IntensityImportView menuView;
    public ControlView panelHolder;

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


    /** The assist-curve panel and the sight calibration. */
    public AssistAdjustPanel floatLayer;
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

    // ---- The key-mapping editor (MineNexView) and the panel that saves its keys as a config

    /** The editor, or the key locations, over the game. */
    public MineNexView activeKeyPanel;
    /** The editor whose config name the save panel updates. */
    public MineNexView configPanel;

    /** The key-mapping editor over the game, on the current config of the game and device. */
    public final void startEditing() {
        showKeyPanel(true);
    }

    private void showKeyPanel(boolean editing) {
        removeKeyPanel();
        MineNexView panel = new MineNexView(context, editing);
        if (addOverlay(panel, createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, editing))) {
            activeKeyPanel = panel;
            configPanel = editing ? panel : null;
        }
    }

    /** The editor (or the key locations) goes, with its save panel. */
    public final void removeKeyPanel() {
        removeView(guideHolder);
        guideHolder = null;
        removeView(macroView);
        macroView = null;
        hideSimulatorPanel();
        removeSimulatorView();
        removeMouseRect();
        removeView(activeKeyPanel);
        activeKeyPanel = null;
        configPanel = null;
    }

    /** The panel that names the editor's keys and saves them as a config; it takes the typed name. */
    public final void showSaveConfig(MineNexView panel) {
        removeView(guideHolder);
        SaveConfigView view = new SaveConfigView(context, panel.isNewConfig, panel.configHandler);
        view.entries = panel.controlDescriptors;
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, true);
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (addOverlay(view, params)) {
            guideHolder = view;
        }
    }

    // ---- The property panels of the editor's keys, each editing DeviceManager.device in place

    public CombinationKeyPropertyView combinationKeyView;

    /** The property panel of the key tapped in the editor: the joystick's, or the mouse's. */
    public final void showKeyProperty(com.ixvivel.game.device.MouseConfig key) {
        View view;
        if (key.state == 2 && key.getStepListSize() > 0) {
            // a macro key (state 2, as GameConfig sends it): the panel edits a copy of a step, which its OK copies back by label
            if (key.bindStep == null) {
                key.bindStep = new MacroPoint();
                key.bindStep.copyFrom(key.macroSteps.get(0));
            }
            removeView(keyMacroPropertyView);
            view = keyMacroPropertyView = new KeyMacroPropertyView(context);
        } else if ("JOYSTICK".equalsIgnoreCase(key.mode)) {
            removeView(keyboardView);
            view = keyboardView = new JoystickPropertyView(context);
        } else if (key.mode.contains("_")) {
            removeView(combinationKeyView);
            view = combinationKeyView = new CombinationKeyPropertyView(context);
        } else if ("MOUSE".equalsIgnoreCase(key.mode)) {
            removeView(hintPresenter);
            view = hintPresenter = new KeySettingPanel(context);
        } else if ("WHEEL".equalsIgnoreCase(key.mode)) {
            removeView(rootMask);
            view = rootMask = new WheelPropertyView(context);
        } else {
            if (key.state != 2) {
                if (app.shared.FeatureFlags.isMacroMode(GameConfig.getInstance().index)) {
                    // a macro game's key, as in the quick setting: a stored macro is applied to
                    // it, or its more (tv_select_key) makes it a macro key for the macro panel
                    showDefaultPanel();
                    ((com.ixvivel.game.floatview.MacroQuickSettingView) quickPanel).updateSelectedKey(KeyUtils.getKeyLabel(null, key.mode), true);
                    return;
                }
                showStuckPanel();
                return;
            }
            // a macro key with no steps yet: the macro panel, whose import or paste gives it steps
            removeView(macroView);
            view = macroView = new com.ixvivel.game.floatview.FloatMacroView(context);
        }
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, true);
        addOverlay(view, params);
    }

    public KeyMacroPropertyView keyMacroPropertyView;

    // ---- Config export, upload and share (ConfigExportView)

    public com.ixvivel.game.floatview.ConfigExportView profileConfigPanel;

    /** The panel that names a config and exports it as a code, uploads or shares it. */
    public final void showConfigExport(int configId, boolean upload, boolean share) {
        removeProfileConfigPanelFloat();
        com.ixvivel.game.floatview.ConfigExportView view = new com.ixvivel.game.floatview.ConfigExportView(context, configId, upload, share);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, true);
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (addOverlay(view, params)) {
            profileConfigPanel = view;
        }
    }

    public final void removeProfileConfigPanelFloat() {
        removeView(profileConfigPanel);
        profileConfigPanel = null;
    }

    /** The configs exported or downloaded for the game, each applied as a config of its own. */
    public final void showConfigImport(Handler handler) {
        removeView(callbackPanelView);
        callbackPanelView = null;
        View view = new com.ixvivel.game.floatview.ConfigImportView(context, (BigFloatView.ConfigHandler) handler);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, true);
        if (addOverlay(view, params)) {
            callbackPanelView = view;
        }
    }

    // ---- The identify-slots guide (IdentifyGuideView) with its spotlight, and the sight chooser

    public IdentifyGuideView guideView;
    public SpotlightView showHolder;

    /**
     * The guide that finds the weapon slots, sight, squat and prone keys on the game's screen; the
     * key panel (when not a quick setting) hides meanwhile. The spotlight lets the touches through.
     */
    public final void showIdentifyGuide(boolean quickSetting) {
        removeView(guideView);
        removeView(showHolder);
        if (activeKeyPanel != null && !quickSetting) {
            activeKeyPanel.setVisibility(View.GONE);
        }
        SpotlightView spotlight = new SpotlightView(context);
        spotlight.setVisibility(View.GONE);
        WindowManager.LayoutParams holderParams = createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, false);
        showHolder = addOverlay(spotlight, holderParams) ? spotlight : null;
        showHolderParams = showHolder != null ? holderParams : null;
        IdentifyGuideView view = new IdentifyGuideView(context, quickSetting);
        WindowManager.LayoutParams params = createParams(view.getViewWidth(), WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, true);
        view.setParams(params);
        guideView = addOverlay(view, params) ? view : null;
    }

    /** Shows or hides the guide's spotlight. */
    public final void setPanelVisibility(int visibility) {
        if (showHolder != null) {
            showHolder.setVisibility(visibility);
        }
    }

    /** The square around the spotlight's circle, in screen pixels: where the guide's step scans. */
    public final Rect getScanRect() {
        SpotlightView spotlight = showHolder;
        if (spotlight == null) {
            return null;
        }
        return new Rect(spotlight.centerX - spotlight.radius, spotlight.centerY - spotlight.radius,
                spotlight.centerX + spotlight.radius, spotlight.centerY + spotlight.radius);
    }

    public final void resetOverlays() {
        resetOverlay();
    }

    public SightChooserView sightChooserView;

    /** The sight chooser at the position stored for the game (top left when none is). */
    public final void showSightChooser(String game) {
        if (sightChooserView != null) {
            return;
        }
        SightChooserView view = new SightChooserView(context);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, true);
        Point position = DbManager.getInstance().getSightChooserPos(game);
        params.x = position.x;
        params.y = position.y;
        view.setParams(params);
        sightChooserView = addOverlay(view, params) ? view : null;
    }

    // ---- Macros: the macro panel of an editor's key, its export, and the quick setting

    /** The macro panel (steps, stop key, paste, import, export) of the key tapped in the editor. */
    public com.ixvivel.game.floatview.FloatMacroView macroView;
    /** The guide layer of a macro's anchor; FloatMacroView updates and removes it. */
    public minenex.GuideWindow guideWindow;
    /** The quick panel over the game: the macro quick setting of the key picked. */
    public View quickPanel;

    /** The panel that names the current key's macro and exports it, uploads or shares it. */
    public final void exportMacro(boolean upload, boolean share) {
        removeView(flagStore);
        flagStore = null;
        com.ixvivel.game.floatview.MacroExportView view = new com.ixvivel.game.floatview.MacroExportView(context, upload, share);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, true);
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (addOverlay(view, params)) {
            flagStore = view;
        }
    }

    /** The macro quick setting of the key picked (DeviceManager.device): a stored macro applied to it. */
    public final void showDefaultPanel() {
        hideOverlay(false);
        com.ixvivel.game.floatview.MacroQuickSettingView view = new com.ixvivel.game.floatview.MacroQuickSettingView(context);
        if (addOverlay(view, createParams(view.getViewWidth(), view.getViewHeight(), Gravity.CENTER, true))) {
            quickPanel = view;
        }
    }

    /**
     * The key picker of the quick setting (PointerView): the config's assist keys, or its macro
     * keys in a macro game; the one picked goes on to its weapon panel or macro quick setting.
     */
    public final void showPrimaryPanel(boolean enabled, int x, int y, int mode, int style) {
        hideOverlay(false);
        PointerView view = new PointerView(context);
        if (addOverlay(view, createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, true))) {
            quickPanel = view;
        }
    }

    /** The quick panel closes (the flag its callers pass isn't read here), and the logo shows again. */
    public final void hideOverlay(boolean restore) {
        removeView(quickPanel);
        quickPanel = null;
        setIconVisible(true);
    }

    /** The logo over the game hides while a panel picked in the quick setting shows. */
    public final void setIconVisible(boolean visible) {
        if (logoView != null && (logoView.getVisibility() == View.VISIBLE) != visible) {
            logoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** A macro was applied from the quick panel, which has then done its job. */
    public final void setApplied(boolean applied) {
        if (applied) {
            hideOverlay(true);
        }
    }

    // ---- The editor's panels of a plain key (PropertyStuckView) and the wheel, the simulator's
    // cursor and the mouse's region

    public WheelPropertyView rootMask;
    public PropertyStuckView stuckView;
    public MappingSimulatorView simulatorView;
    public MouseRectView mouseRectView;

    /**
     * The panel of a plain key (DeviceManager.device): each change is taken at once, and a touch
     * outside the panel closes it.
     */
    public final void showStuckPanel() {
        hideSimulatorPanel();
        final PropertyStuckView view = new PropertyStuckView(context);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, true);
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                if (event.getActionMasked() == android.view.MotionEvent.ACTION_OUTSIDE && stuckView == view) {
                    hideSimulatorPanel();
                    return true;
                }
                return false;
            }
        });
        if (addOverlay(view, params)) {
            stuckView = view;
        }
    }

    /** The key's panel goes, while the simulator's cursor is placed or for good. */
    public final void hideSimulatorPanel() {
        removeView(stuckView);
        stuckView = null;
    }

    /** Over the whole screen, the cursor where the simulator touches for the key edited. */
    public final void showSimulatorView() {
        removeSimulatorView();
        MappingSimulatorView view = new MappingSimulatorView(context);
        if (addOverlay(view, createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, true))) {
            simulatorView = view;
            view.bindSession();
        }
    }

    public final void removeSimulatorView() {
        removeView(simulatorView);
        simulatorView = null;
    }

    /** Over the whole screen, the region the mouse keeps to, starting from the one given. */
    public final void showMouseRect(Rect region) {
        removeMouseRect();
        MouseRectView view = new MouseRectView(context);
        if (addOverlay(view, createParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, true))) {
            mouseRectView = view;
            view.applyRegion(region);
        }
    }

    public final void removeMouseRect() {
        removeView(mouseRectView);
        mouseRectView = null;
    }
}
