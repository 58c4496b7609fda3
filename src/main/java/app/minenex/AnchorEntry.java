/*
 * Shows a draggable floating status strip and keeps it in step with shared singletons. The
 * constructor inflates the layout and caches its child views. refreshView then sets each view's
 * text, color and visibility from GameSettings flags, InputClient readings, Device states and the
 * WeaponDetectorClient weapon list. While attached to a window, StatusReceiver calls refreshView
 * for four status broadcasts. For the save-weapon broadcast it loads a screenshot into savedBitmap
 * and opens a dialog; ConfigListener later crops that bitmap and writes it out. onTouchEvent moves
 * the window within screenSize, stores the position on each move, and turns a short, still tap
 * into a click on whichever child view was hit.
 */
package app.minenex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;
import com.ixvivel.input.api.WeaponConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AnchorEntry extends LinearLayout {
    public final TextView apmView;
    public final TextView assistAppliedView;
    public final TextView assistIntensityView;
    public final View assistIntensityLayout;
    public final TextView autoClickView;
    public String buttText;
    public final TextView buttView;
    public final TextView cpuTempView;
    public final ImageView coolerView;
    /**
     * Half-transparent white (alpha 0x60) used as the "off" text color; accentColor is the
     * matching "on" color.
     */
    public final int dimColor;
    public final ImageView detectorView;
    public final TextView figureView;
    /**
     * Drives autoClickView: 1 gives the accent color, any other non-negative value gives the dim
     * color, and a negative value hides the view.
     */
    public int figureState;
    public final TextView fpsView;
    public String gripText;
    public final TextView gripView;
    public int intensity;
    /**
     * 0 and 1 show the walking label, 2 and 3 show the running label, and any other value hides
     * it; 0 and 2 are drawn in the accent color, 1 and 3 in the dim color.
     */
    public int moveState;
    public final TextView muzzleView;
    public String muzzleText;
    public final TextView privateModeView;
    public final TextView walkingView;
    /**
     * Must be set through setParams before the first touch, because onTouchEvent reads and writes
     * its x and y.
     */
    public WindowManager.LayoutParams layoutParams;
    public String weaponName;
    public final TextView weaponNameView;
    public final WindowManager windowManager;
    /**
     * Filled with getSize in the constructor, then replaced with getRealSize at the end of every
     * refreshView; onTouchEvent uses it as the bounds for dragging.
     */
    public final Point screenSize = new Point();
    /**
     * Holds the five weapon slot views in layout order, weapon1 to weapon5; refreshView fills them
     * by index.
     */
    public final ArrayList<TextView> weaponViews = new ArrayList<>();
    /**
     * Set from the converted screenshot on each save-weapon broadcast, or null if decoding fails;
     * ConfigListener crops it.
     */
    public Bitmap savedBitmap = null;
    public final StatusReceiver receiver = new StatusReceiver();
    /**
     * Posted on weaponNameView when a touch goes down on the weapon name, delayed by the
     * long-press timeout; it is removed on release or once the finger moves past the touch slop.
     */
    public final ResetDeviceRunnable resetRunnable = new ResetDeviceRunnable();
    public final Context context;
    public final int accentColor;
    public final String sightOnText;
    public final String sightOffText;
    public final TextView sightOnView;
    public final ImageView simulatorView;
    public int assistIntensity;
    /**
     * A value of 1 forces the sight-on text and accent color, whatever the global sight mode is.
     */
    public int mode;
    /**
     * 1 and 2 show their stance strings in the accent color; any other value shows the stand
     * string in the dim color.
     */
    public int stance;
    public String sightLabel;
    /**
     * The window position when the touch went down; the drag offset is added to it.
     */
    public float startLayoutX;
    public float startLayoutY;
    /**
     * Raw touch point and time at ACTION_DOWN. The clamping code on ACTION_MOVE shifts the point
     * so that dragging back from an edge responds at once.
     */
    public long touchDownTime;
    public float touchDownX;
    public float touchDownY;

    /**
     * Listens for the actions registered in onAttachedToWindow. The four status actions only
     * trigger a repaint; the save-weapon action loads the screenshot and asks the user to choose a
     * weapon.
     */
    public final class StatusReceiver extends BroadcastReceiver {
        public final AnchorEntry outer = AnchorEntry.this;

        @Override
        public final void onReceive(Context context2, Intent intent) {
            String action = intent.getAction();
            // An intent with no action cannot match any branch, so it is dropped before the string
            // comparisons.
            if (action == null) {
                return;
            }
            if (action.equals("com.ixvivel.input.api.action.CPU_TEMP_CHANGED") || action.equals("com.ixvivel.input.api.action.FPS_CHANGED") || action.equals("com.ixvivel.input.api.action.APM_CHANGED") || action.equals("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED")) {
                AnchorEntry.this.refreshView();
                return;
            }
            if (action.equals("com.ixvivel.input.api.action.SAVE_WEAPON_FINISHED")) {
                final OverlayManager overlayManagerInstance = OverlayManager.getInstance();
                final InputClient inputClientInstance = InputClient.getInstance();
                final WeaponDetectorClient weaponDetectorClientInstance = WeaponDetectorClient.getInstance();
                // Uses the per-game, per-resolution folder that ConfigListener also uses. For a
                // 1080 by 2340 screen, its last part is "1080x2340".
                File file = new File(weaponDetectorClientInstance.getStoragePath(), "weapons/" + weaponDetectorClientInstance.gameName + "/" + inputClientInstance.screenWidth + "x" + inputClientInstance.screenHeight);
                FileInputStream fileInputStream = null;
                Bitmap bitmapDecodeStream;
                // Any failure, including a missing file, leaves the bitmap null. The dialog is
                // still shown, with an empty image.
                try {
                    fileInputStream = new FileInputStream(new File(file, "converted/t.png"));
                    bitmapDecodeStream = BitmapFactory.decodeStream(fileInputStream);
                } catch (Exception unused) {
                    bitmapDecodeStream = null;
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Stored on the outer view rather than in a local, so that ConfigListener can read
                // it after the dialog closes.
                AnchorEntry.this.savedBitmap = bitmapDecodeStream;
                AlertDialog alertDialogCreate = new AlertDialog.Builder(AnchorEntry.this.context, 4).setTitle(R.string.save_weapon_title).setPositiveButton(R.string.select_weapon, new DeviceSelectListener(this, overlayManagerInstance, weaponDetectorClientInstance)).setNegativeButton(R.string.cancel, null).create();
                Window window = alertDialogCreate.getWindow();
                // The custom view, image and show listener are attached only when the dialog has a
                // window, because its type must be set before showing. Without a window, the plain
                // dialog is shown.
                if (window != null) {
                    window.setType(OverlayManager.getWindowType());
                    View viewInflate = LayoutInflater.from(AnchorEntry.this.context).inflate(R.layout.save_weapon, null);
                    alertDialogCreate.setView(viewInflate, 0, 0, 0, 0);
                    ((ImageView) viewInflate.findViewById(R.id.imageView)).setImageBitmap(AnchorEntry.this.savedBitmap);
                    alertDialogCreate.setOnShowListener(new DialogShowListener(this, alertDialogCreate));
                }
                alertDialogCreate.show();
                overlayManagerInstance.refreshLayers();
            }
        }
    }

    /**
     * Inflation must come before the findViewById calls, and refreshView must run last, because it
     * reads every cached view and every state field assigned here.
     */
    public AnchorEntry(Context context, String weaponName, int intensity, int assistIntensity, int mode, int stance, String sightLabel, String buttText, String gripText, String muzzleText, int moveState, int figureState) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_mini_info, this);
        this.dimColor = Color.parseColor("#60ffffff");
        this.accentColor = getResources().getColor(R.color.colorAccent);
        this.sightOnText = getResources().getString(R.string.sight_on);
        this.sightOffText = getResources().getString(R.string.sight_off);
        // The order of these ids fixes the slot order; onTouchEvent repeats the same list to map a
        // tapped slot back to a weapon index.
        int[] iArr = {R.id.weapon1, R.id.weapon2, R.id.weapon3, R.id.weapon4, R.id.weapon5};
        for (int i7 = 0; i7 < 5; i7++) {
            this.weaponViews.add((TextView) findViewById(iArr[i7]));
        }
        this.weaponNameView = (TextView) findViewById(R.id.weapon_name);
        this.assistAppliedView = (TextView) findViewById(R.id.assist_intensity_applied);
        this.assistIntensityView = (TextView) findViewById(R.id.assist_intensity);
        this.sightOnView = (TextView) findViewById(R.id.sight_on);
        this.buttView = (TextView) findViewById(R.id.butt);
        this.gripView = (TextView) findViewById(R.id.grip);
        this.muzzleView = (TextView) findViewById(R.id.muzzle);
        this.figureView = (TextView) findViewById(R.id.figure);
        this.detectorView = (ImageView) findViewById(R.id.detector);
        this.coolerView = (ImageView) findViewById(R.id.cooler);
        this.cpuTempView = (TextView) findViewById(R.id.cpu_temp);
        this.fpsView = (TextView) findViewById(R.id.fps);
        this.apmView = (TextView) findViewById(R.id.apm);
        this.walkingView = (TextView) findViewById(R.id.walking);
        this.autoClickView = (TextView) findViewById(R.id.auto_click);
        this.assistIntensityLayout = findViewById(R.id.ll_assist_intensity);
        this.simulatorView = (ImageView) findViewById(R.id.simulator);
        this.privateModeView = (TextView) findViewById(R.id.private_mode);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If there is no WindowManager, screenSize stays at 0,0 until a later refreshView, and
        // onTouchEvent would fail on updateViewLayout.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(this.screenSize);
        }
        this.weaponName = weaponName;
        this.intensity = intensity;
        this.assistIntensity = assistIntensity;
        this.mode = mode;
        this.stance = stance;
        this.sightLabel = sightLabel;
        this.buttText = buttText;
        this.gripText = gripText;
        this.muzzleText = muzzleText;
        this.moveState = moveState;
        this.figureState = figureState;
        refreshView();
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * Rebuilds the whole strip from the fields and the shared singletons, so it can be called
     * again at any time. Most per-view decisions are made first, and the weaponName check near the
     * end overrides several of them, so that order has to stay.
     */
    public final void refreshView() {
        String sightText;
        int hasCooler;
        int hasSimulated;
        int i4;
        int sightColor;
        TextView textView;
        int walkingColor;
        TextView textView2;
        TextView textView6;
        int figureState;
        int autoClickColor;
        GameSettings gameSettingsInstance = GameSettings.getInstance();
        GameConfig gameConfigInstance = GameConfig.getInstance();
        String gameName = gameConfigInstance.currentName;
        int configIndex = gameConfigInstance.index;
        InputClient inputClientInstance = InputClient.getInstance();
        // The detector dot appears only when flag 2048 is set for the current game. Status -1 is
        // gray, 0 yellow, 1 green and 2 red; any other value keeps the previous image but still
        // shows the dot.
        if (gameSettingsInstance.isFlagSet(2048, gameName)) {
            int detectorStatus = inputClientInstance.detectorStatus;
            if (detectorStatus != -1) {
                if (detectorStatus == 0) {
                    this.detectorView.setImageResource(R.drawable.yellow_point);
                } else if (detectorStatus != 1) {
                    if (detectorStatus == 2) {
                        this.detectorView.setImageResource(R.drawable.red_point);
                    }
                } else {
                    this.detectorView.setImageResource(R.drawable.green_point);
                }
            } else {
                this.detectorView.setImageResource(R.drawable.gray_point);
            }
            this.detectorView.setVisibility(View.VISIBLE);
        } else {
            this.detectorView.setVisibility(View.GONE);
        }
        this.weaponNameView.setText(this.weaponName);
        this.assistAppliedView.setText(String.valueOf(this.intensity));
        // A negative assist value is clamped to 0 in the field itself. With intensity 5 and assist
        // 3, the strip shows "5" and "(3)"; when both are equal, the bracketed value is hidden.
        if (this.assistIntensity < 0) {
            this.assistIntensity = 0;
        }
        if (this.assistIntensity != this.intensity) {
            this.assistIntensityView.setText("(" + this.assistIntensity + ")");
            this.assistIntensityView.setVisibility(View.VISIBLE);
        } else {
            this.assistIntensityView.setVisibility(View.GONE);
        }
        // Only the text and color are chosen here; visibility of the sight view is decided further
        // down from other conditions.
        if (this.mode == 1 || !GameSettings.isSightMode()) {
            textView = this.sightOnView;
            sightText = this.sightOnText;
            sightColor = this.accentColor;
        } else {
            textView = this.sightOnView;
            sightText = this.sightOffText;
            sightColor = this.dimColor;
        }
        textView.setTextColor(sightColor);
        // A non-empty label is appended in brackets. With label "x" the text becomes the sight-on
        // or sight-off string followed by "(x)".
        if (!TextUtils.isEmpty(this.sightLabel)) {
            sightText = sightText + "(" + this.sightLabel + ")";
        }
        this.sightOnView.setText(sightText);
        int stance = this.stance;
        if (stance == 1) {
            this.figureView.setTextColor(this.accentColor);
            this.figureView.setText(R.string.squat);
        } else if (stance == 2) {
            this.figureView.setTextColor(this.accentColor);
            this.figureView.setText(R.string.voldemort);
        } else {
            this.figureView.setTextColor(this.dimColor);
            this.figureView.setText(R.string.stand);
        }
        // Stops at the first device in the state-2 list that is a cooler, has cryogen set and is
        // not unbound. The result is only used when a temperature is shown.
        List<Device.DeviceState> devicesByState = Device.getInstance().getDevicesByState(2, false);
        Iterator<Device.DeviceState> it = devicesByState.iterator();
        while (true) {
            if (!it.hasNext()) {
                hasCooler = 0;
                break;
            }
            Device.DeviceState next = it.next();
            if (next.isCooler2() && next.cryogen && !next.unbound) {
                hasCooler = 1;
                break;
            }
        }
        // Flag 1 (CPU temperature) takes precedence over flag 256 (battery temperature), and both
        // share cpuTempView. Float.MAX_VALUE means there is no reading, and power-saving mode
        // hides the reading and the cooler icon.
        if (gameSettingsInstance.isFlagSet(1, gameName)) {
            float cpuTemp = inputClientInstance.cpuTemperature;
            if (cpuTemp == Float.MAX_VALUE) {
                this.cpuTempView.setVisibility(View.GONE);
                this.coolerView.setVisibility(View.GONE);
            } else {
                // Locale.US keeps the decimal point a dot. A reading of 41.27 is shown as "41.3℃".
                this.cpuTempView.setText(String.format(Locale.US, "%.1f℃", Float.valueOf(cpuTemp)));
                if (gameSettingsInstance.isPowerSavingMode()) {
                    this.cpuTempView.setVisibility(View.GONE);
                    this.coolerView.setVisibility(View.GONE);
                } else {
                    this.cpuTempView.setVisibility(View.VISIBLE);
                    this.coolerView.setVisibility(hasCooler == 0 ? View.GONE : View.VISIBLE);
                }
            }
        } else if (gameSettingsInstance.isFlagSet(256, gameName)) {
            float batteryTemp = inputClientInstance.batteryTemp;
            if (batteryTemp == Float.MAX_VALUE) {
                this.cpuTempView.setVisibility(View.GONE);
                this.coolerView.setVisibility(View.GONE);
            } else {
                this.cpuTempView.setText(String.format(Locale.US, "%.1f℃", Float.valueOf(batteryTemp)));
                if (gameSettingsInstance.isPowerSavingMode()) {
                    this.cpuTempView.setVisibility(View.GONE);
                    this.coolerView.setVisibility(View.GONE);
                } else {
                    this.cpuTempView.setVisibility(View.VISIBLE);
                    this.coolerView.setVisibility(hasCooler != 0 ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            this.cpuTempView.setVisibility(View.GONE);
            this.coolerView.setVisibility(View.GONE);
        }
        // A negative frame rate means there is no value and always hides the view. Otherwise it
        // shows only with flag 64 and power saving off; APM below follows the same pattern with
        // flag 128.
        long frameRate = inputClientInstance.frameRate;
        if (frameRate >= 0) {
            this.fpsView.setText(String.format(Locale.getDefault(), "%dfps", Long.valueOf(frameRate)));
            if (gameSettingsInstance.isFlagSet(64, gameName) && !gameSettingsInstance.isPowerSavingMode()) {
                this.fpsView.setVisibility(View.VISIBLE);
            } else {
                this.fpsView.setVisibility(View.GONE);
            }
        } else {
            this.fpsView.setVisibility(View.GONE);
        }
        int apmState = inputClientInstance.apmState;
        if (apmState >= 0) {
            this.apmView.setText(String.format(Locale.getDefault(), "%dapm", Integer.valueOf(apmState)));
            if (gameSettingsInstance.isFlagSet(128, gameName) && !gameSettingsInstance.isPowerSavingMode()) {
                this.apmView.setVisibility(View.VISIBLE);
            } else {
                this.apmView.setVisibility(View.GONE);
            }
        } else {
            this.apmView.setVisibility(View.GONE);
        }
        WeaponDetectorClient weaponDetectorClientInstance = WeaponDetectorClient.getInstance();
        // Shown only when sight or bag mode is on, the weapon detector has sight data for the
        // current config index, and flag 4 is set.
        if ((!GameSettings.isSightMode() && !GameSettings.isBagMode()) || !weaponDetectorClientInstance.hasSightData(configIndex) || !gameSettingsInstance.isFlagSet(4, gameName)) {
            this.sightOnView.setVisibility(View.GONE);
        } else {
            this.sightOnView.setVisibility(View.VISIBLE);
        }
        if (GameSettings.isFigureMode() && gameSettingsInstance.isFlagSet(8, gameName)) {
            this.figureView.setVisibility(View.VISIBLE);
        } else {
            this.figureView.setVisibility(View.GONE);
        }
        // Simple accessory mode, or a missing flag 1024, hides all three accessory views.
        // Otherwise each view is shown only when its own text is non-empty.
        if (gameSettingsInstance.isSimpleAccessoryModeEnabled(gameName) || !gameSettingsInstance.isFlagSet(1024, gameName)) {
            this.buttView.setVisibility(View.GONE);
            this.gripView.setVisibility(View.GONE);
            this.muzzleView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(this.buttText)) {
                this.buttView.setVisibility(View.GONE);
            } else {
                this.buttView.setText(this.buttText);
                this.buttView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(this.gripText)) {
                this.gripView.setVisibility(View.GONE);
            } else {
                this.gripView.setText(this.gripText);
                this.gripView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(this.muzzleText)) {
                this.muzzleView.setText(this.muzzleText);
                this.muzzleView.setVisibility(View.VISIBLE);
            } else {
                this.muzzleView.setVisibility(View.GONE);
            }
        }
        if (gameSettingsInstance.isFlagSet(16, gameName)) {
            this.assistIntensityLayout.setVisibility(View.VISIBLE);
        } else {
            this.assistIntensityLayout.setVisibility(View.GONE);
        }
        if (gameSettingsInstance.isFlagSet(2, gameName)) {
            this.weaponNameView.setVisibility(View.VISIBLE);
        } else {
            this.weaponNameView.setVisibility(View.GONE);
        }
        // Picks the color first; the label and visibility are chosen by the separate check below.
        int i26 = this.moveState;
        if (i26 == 0 || i26 == 2) {
            textView2 = this.walkingView;
            walkingColor = this.accentColor;
        } else {
            textView2 = this.walkingView;
            walkingColor = this.dimColor;
        }
        textView2.setTextColor(walkingColor);
        int i27 = this.moveState;
        if (i27 == 0 || i27 == 1) {
            this.walkingView.setText(R.string.walking);
            this.walkingView.setVisibility(View.VISIBLE);
        } else if (i27 == 2 || i27 == 3) {
            this.walkingView.setText(R.string.running);
            this.walkingView.setVisibility(View.VISIBLE);
        } else {
            this.walkingView.setVisibility(View.GONE);
        }
        // The assignment inside the condition copies figureState into the local only when flag
        // 4096 is set. A negative state hides the auto-click view.
        if (gameSettingsInstance.isFlagSet(4096, gameName) && (figureState = this.figureState) >= 0) {
            if (figureState == 1) {
                textView6 = this.autoClickView;
                autoClickColor = this.accentColor;
            } else {
                textView6 = this.autoClickView;
                autoClickColor = this.dimColor;
            }
            textView6.setTextColor(autoClickColor);
            this.autoClickView.setVisibility(View.VISIBLE);
        } else {
            this.autoClickView.setVisibility(View.GONE);
        }
        // True once any connected device's config reports simulated input. The icon shows only
        // when that holds and the input client says the simulator is paused.
        Device deviceInstance = Device.getInstance();
        Iterator<Device.DeviceState> it2 = deviceInstance.getDevicesByState(2, false).iterator();
        while (true) {
            if (!it2.hasNext()) {
                hasSimulated = 0;
                break;
            }
            if (deviceInstance.getConfig(it2.next().name).hasSimulated()) {
                hasSimulated = 1;
                break;
            }
        }
        if (hasSimulated == 0 || !inputClientInstance.simulatorPaused) {
            this.simulatorView.setVisibility(View.GONE);
        } else {
            this.simulatorView.setVisibility(View.VISIBLE);
        }
        // The private-mode label shows only when the preference is on and the overlay's private
        // mode view shows at least one of its home, ranking or kill masks.
        if (gameSettingsInstance.preferences.getBoolean("private_mode", false)) {
            PrivateModeView privateModeView = OverlayManager.getInstance().privateModeView;
            if (privateModeView != null && (privateModeView.homeMask.isShown() || privateModeView.rankingMask.isShown() || privateModeView.killMask.isShown())) {
                this.privateModeView.setVisibility(View.VISIBLE);
            } else {
                this.privateModeView.setVisibility(View.GONE);
            }
        } else {
            this.privateModeView.setVisibility(View.GONE);
        }
        // With no current weapon, every weapon-specific view is hidden, whatever was decided
        // above. This check must stay after those decisions.
        if (this.weaponName == null) {
            this.weaponNameView.setVisibility(View.GONE);
            this.sightOnView.setVisibility(View.GONE);
            this.buttView.setVisibility(View.GONE);
            this.gripView.setVisibility(View.GONE);
            this.muzzleView.setVisibility(View.GONE);
            this.figureView.setVisibility(View.GONE);
            this.assistIntensityLayout.setVisibility(View.GONE);
            this.walkingView.setVisibility(View.GONE);
            this.autoClickView.setVisibility(View.GONE);
        }
        // Fills slots up to the shorter of the filtered list and the five views, and only while
        // the detector is enabled. When it is disabled the loop does not run, i4 stays 0, and
        // every slot is hidden below.
        WeaponConfig.WeaponInfo[] filteredWeapons = weaponDetectorClientInstance.getFilteredWeapons(true);
        for (i4 = 0; i4 < filteredWeapons.length && i4 < this.weaponViews.size() && weaponDetectorClientInstance.enabled; i4++) {
            String weaponShortName = weaponDetectorClientInstance.getWeaponShortName(filteredWeapons[i4].id);
            // The shortcut label comes from KeyUtils when it gives one. Otherwise a shortcut
            // containing "_" is split, and its first two parts are labelled and joined with "  +
            // "; for "A_B" that is label(A) + "  +  " + label(B).
            if (!TextUtils.isEmpty(filteredWeapons[i4].shortcut)) {
                String keyLabel = KeyUtils.getKeyLabel(null, filteredWeapons[i4].shortcut);
                if (!TextUtils.isEmpty(keyLabel)) {
                    weaponShortName = this.context.getResources().getString(R.string.weapon_name_with_shortcut, weaponShortName, keyLabel);
                } else if (filteredWeapons[i4].shortcut.contains("_")) {
                    String[] strArrSplit = filteredWeapons[i4].shortcut.split("_");
                    if (strArrSplit.length > 1) {
                        weaponShortName = this.context.getResources().getString(R.string.weapon_name_with_shortcut, weaponShortName, KeyUtils.getKeyLabel(null, strArrSplit[0]) + "  +  " + KeyUtils.getKeyLabel(null, strArrSplit[1]));
                    }
                }
            }
            // The short name, which may include the shortcut text, is read as HTML, so markup in
            // it is rendered.
            this.weaponViews.get(i4).setText(Html.fromHtml(weaponShortName));
            this.weaponViews.get(i4).setVisibility(View.VISIBLE);
        }
        // Continues from where the fill loop stopped and hides the remaining slots, so that a
        // shorter list does not leave old names visible.
        while (i4 < this.weaponViews.size()) {
            this.weaponViews.get(i4).setVisibility(View.GONE);
            i4++;
        }
        // Replaces the size from the constructor with the real display size, which onTouchEvent
        // uses to clamp dragging.
        WindowManager windowManager = this.windowManager;
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealSize(this.screenSize);
        }
    }

    /**
     * Registration is tied to attachment, and onDetachedFromWindow undoes it. Broadcasts therefore
     * update the strip only while it is on screen, and unregisterReceiver is always paired with a
     * registration.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivel.input.api.action.CPU_TEMP_CHANGED");
        intentFilter.addAction("com.ixvivel.input.api.action.FPS_CHANGED");
        intentFilter.addAction("com.ixvivel.input.api.action.APM_CHANGED");
        intentFilter.addAction("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED");
        intentFilter.addAction("com.ixvivel.input.api.action.SAVE_WEAPON_FINISHED");
        getContext().registerReceiver(this.receiver, intentFilter);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(this.receiver);
    }

    /**
     * Cuts the template-sized area out of the saved screenshot, keeps the template's transparent pixels
     * and stores the result as the image of the weapon id passed in the message.
     */
    public static final class ConfigListener extends Handler {
        /**
         * Supplies the context, for messages, and savedBitmap, for cropping.
         */
        public final AnchorEntry anchorEntry;

        public ConfigListener(AnchorEntry anchorEntry) {
            this.anchorEntry = anchorEntry;
        }

        @Override
        public final void handleMessage(Message message) {
            // Only message 0 is handled. Its obj must be a List of Integer weapon ids; an empty
            // list does nothing, and only the first id is used.
            if (message.what == 0) {
                OverlayManager overlayManagerInstance = OverlayManager.getInstance();
                InputClient inputClientInstance = InputClient.getInstance();
                WeaponDetectorClient weaponDetectorClientInstance = WeaponDetectorClient.getInstance();
                File file = new File(weaponDetectorClientInstance.getStoragePath(), "weapons/" + weaponDetectorClientInstance.gameName + "/" + inputClientInstance.screenWidth + "x" + inputClientInstance.screenHeight);
                final List<Integer> list = (List) message.obj;
                if (list.size() == 0) {
                    return;
                }
                final int iIntValue = list.get(0).intValue();
                FileInputStream fileInputStream = null;
                Bitmap bitmapDecodeStream;
                try {
                    // The template is read from the same per-game, per-resolution folder. If it is
                    // missing or unreadable, nothing is saved.
                    fileInputStream = new FileInputStream(new File(file, "3.pngx"));
                    bitmapDecodeStream = BitmapFactory.decodeStream(fileInputStream);
                } catch (Exception unused) {
                    bitmapDecodeStream = null;
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmapDecodeStream == null) {
                    return;
                }
                final int width = bitmapDecodeStream.getWidth();
                final int height = bitmapDecodeStream.getHeight();
                Bitmap savedBitmap = this.anchorEntry.savedBitmap;
                // The screenshot must be at least as large as the template in both dimensions;
                // otherwise the template is recycled and the method returns without writing
                // anything.
                if (savedBitmap == null || savedBitmap.getWidth() < width || savedBitmap.getHeight() < height) {
                    bitmapDecodeStream.recycle();
                    return;
                }
                // Cuts a template-sized area from the center of the screenshot. A 200 by 100
                // screenshot with a 120 by 60 template starts the crop at 40,20.
                final Bitmap bitmapCreateBitmap = Bitmap.createBitmap(savedBitmap, (savedBitmap.getWidth() - width) / 2, (this.anchorEntry.savedBitmap.getHeight() - height) / 2, width, height);
                // Goes through every template pixel in turn. Where the template is fully
                // transparent, the crop takes that transparent pixel; all other crop pixels keep
                // the screenshot colors.
                for (int i = 0; i < height; i++) {
                    for (int i2 = 0; i2 < width; i2++) {
                        int pixel = bitmapDecodeStream.getPixel(i2, i);
                        if (Color.alpha(pixel) == 0) {
                            bitmapCreateBitmap.setPixel(i2, i, pixel);
                        }
                    }
                }
                FileOutputStream fileOutputStream = null;
                boolean written = false;
                try {
                    // The output file is named after the weapon id. Id 7 writes "7.pngx" next to
                    // the template.
                    fileOutputStream = new FileOutputStream(new File(file, iIntValue + ".pngx"));
                    // compress returns false when encoding fails, which also suppresses the reload
                    // and the success message below.
                    written = bitmapCreateBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } catch (Exception unused) {
                    written = false;
                    // a failed write skips saving the image and the success message
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Both bitmaps are recycled whether or not the write worked; neither is used after
                // this point.
                bitmapCreateBitmap.recycle();
                bitmapDecodeStream.recycle();
                if (!written) {
                    return;
                }
                // Reloads so the new image file is used. Success is reported only when the write
                // succeeded.
                inputClientInstance.reloadWeapon();
                Context context = this.anchorEntry.context;
                overlayManagerInstance.showMessage(context, context.getString(R.string.save_success), true);
            }
        }
    }

    /**
     * Uses raw screen coordinates, because the window moves under the finger while dragging. Every
     * event is consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int rawX = (int) motionEvent.getRawX();
        int rawY = (int) motionEvent.getRawY();
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    float f = this.startLayoutX;
                    float f2 = rawX;
                    // Horizontal position is the start position plus the finger's travel. With
                    // start 10 and a down point of 100, a finger at 150 puts the window at 60.
                    layoutParams.x = (int) ((f + f2) - this.touchDownX);
                    // On clamping, the down point is moved so that the clamped position equals
                    // start plus travel. With start 10, down 100 and finger 50, x clamps to 0 and
                    // the down point becomes 60; moving back to 70 then gives x 20 at once, with
                    // no dead zone.
                    if (layoutParams.x < 0) {
                        this.layoutParams.x = 0;
                        this.touchDownX = (f + f2) - this.layoutParams.x;
                    } else if (this.layoutParams.x > this.screenSize.x - getWidth()) {
                        this.layoutParams.x = this.screenSize.x - getWidth();
                        this.touchDownX = (this.startLayoutX + f2) - this.layoutParams.x;
                    }
                    // the vertical position grows upwards, opposite to the raw touch coordinate
                    float f3 = this.startLayoutY;
                    float f4 = rawY;
                    // With start 300 and a down point of 500, a finger at 450 gives y 350. Both
                    // clamps below shift touchDownY the same way as the horizontal case.
                    this.layoutParams.y = (int) (f3 - (f4 - this.touchDownY));
                    if (this.layoutParams.y < 0) {
                        this.layoutParams.y = 0;
                        this.touchDownY = 0 + f4 - f3;
                    } else if (this.layoutParams.y > this.screenSize.y - getHeight()) {
                        this.layoutParams.y = this.screenSize.y - getHeight();
                        this.touchDownY = (rawY + this.layoutParams.y) - this.startLayoutY;
                    }
                    DbManager appDatabaseInstance = DbManager.getInstance();
                    String gameName = GameConfig.getInstance().currentName;
                    Point point = new Point(this.layoutParams.x, this.layoutParams.y);
                    SQLiteDatabase db = appDatabaseInstance.openWriteDatabase();
                    ContentValues contentValues = new ContentValues();
                    // Packs the position into one int, with y in the upper 16 bits and x in the
                    // lower 16. For x 120 and y 300 the value is 19660920, so x has to fit in 16
                    // bits for the two to be separated again.
                    contentValues.put("miniInfoPos", Integer.valueOf((point.y << 16) | point.x));
                    // The row and the in-memory cache are both updated on every move event, so the
                    // stored position always follows the last drag step.
                    db.update("game", contentValues, "gameName = ?", new String[]{gameName});
                    appDatabaseInstance.release();
                    appDatabaseInstance.miniInfoPosCache.put(gameName, new Point(point));
                    this.windowManager.updateViewLayout(this, this.layoutParams);
                    float f5 = this.touchDownX - f2;
                    float f6 = this.touchDownY - f4;
                    // Measures distance from the down point, which the clamping may have shifted.
                    // Once it passes the touch slop, the pending long-press runnable is cancelled.
                    if (Math.sqrt((f5 * f5) + (f6 * f6)) > ViewConfiguration.get(this.context).getScaledTouchSlop()) {
                        this.weaponNameView.removeCallbacks(this.resetRunnable);
                    }
                }
            } else {
                // Release always cancels the long-press runnable. It counts as a tap only if the
                // finger stayed within the slop and the press was shorter than the long-press
                // timeout.
                this.weaponNameView.removeCallbacks(this.resetRunnable);
                float f7 = this.touchDownX - rawX;
                float f8 = this.touchDownY - rawY;
                if (Math.sqrt((f7 * f7) + (f8 * f8)) <= ViewConfiguration.get(this.context).getScaledTouchSlop()) {
                    WeaponDetectorClient weaponDetectorClientInstance = WeaponDetectorClient.getInstance();
                    OverlayManager overlayManagerInstance = OverlayManager.getInstance();
                    Device deviceInstance = Device.getInstance();
                    DeviceManager deviceManagerInstance = DeviceManager.getInstance();
                    if (System.currentTimeMillis() - this.touchDownTime < ViewConfiguration.getLongPressTimeout()) {
                        // Hit tests are tried in priority order: private-mode label, auto-click,
                        // weapon name, then weapon slots. Only the first match acts.
                        if (this.privateModeView.isShown() && AppUtils.isTouchInView(this.privateModeView, motionEvent)) {
                            PrivateModeView privateModeView = overlayManagerInstance.privateModeView;
                            if (privateModeView != null) {
                                WeaponDetectorClient weaponDetectorClientInstance2 = WeaponDetectorClient.getInstance();
                                // From the ranking mask, switches to the home mask unless game
                                // status is 0. From the home mask, hides it unless status is 1.
                                // With neither mask shown, shows the kill mask.
                                if (privateModeView.rankingMask.isShown()) {
                                    if (weaponDetectorClientInstance2.gameStatus != 0) {
                                        privateModeView.setMaskHomeVisible(true);
                                        privateModeView.setMaskRankingVisible(false);
                                    }
                                } else if (privateModeView.homeMask.isShown()) {
                                    if (weaponDetectorClientInstance2.gameStatus != 1) {
                                        privateModeView.setMaskHomeVisible(false);
                                    }
                                } else {
                                    privateModeView.setMaskKillVisible(true);
                                }
                            }
                        } else if (this.autoClickView.isShown() && AppUtils.isTouchInView(this.autoClickView, motionEvent)) {
                            int iCurrentWeapon = weaponDetectorClientInstance.currentWeapon;
                            // For a weapon whose shot mode can be selected, the toggle happens
                            // only if auto-click is allowed for this game and the weapon is
                            // switchable and not editable; otherwise the tap is swallowed. Other
                            // weapons toggle without these checks.
                            if (weaponDetectorClientInstance.isShotSelectable(iCurrentWeapon)) {
                                if (!GameSettings.getInstance().isAutoWeaponCanAutoClick(GameConfig.getInstance().currentName) || weaponDetectorClientInstance.isEditable(iCurrentWeapon) || !weaponDetectorClientInstance.isSwitchable(iCurrentWeapon)) {
                                    return true;
                                }
                            }
                            // Flips continuous mode, then rebinds all devices and sends the
                            // status, in that order, so that the devices receive the new setting.
                            weaponDetectorClientInstance.setContinuous(iCurrentWeapon, !weaponDetectorClientInstance.isContinuous(iCurrentWeapon));
                            weaponDetectorClientInstance.bindAllDevices(this.context);
                            weaponDetectorClientInstance.sendStatus();
                        } else if (weaponDetectorClientInstance.active && this.weaponNameView.isShown() && AppUtils.isTouchInView(this.weaponNameView, motionEvent)) {
                            // A tap on the weapon name only acts while the detector is active.
                            weaponDetectorClientInstance.setActive(false);
                        } else {
                            int[] iArr = {R.id.weapon1, R.id.weapon2, R.id.weapon3, R.id.weapon4, R.id.weapon5};
                            WeaponConfig.WeaponInfo[] filteredWeapons = weaponDetectorClientInstance.getFilteredWeapons(true);
                            // -2 means no slot was hit, and a later matching slot overrides an
                            // earlier one. Any id of -1 or above is taken as the fixed weapon and
                            // stored both in the database and in the input client.
                            int i2 = -2;
                            for (int i3 = 0; i3 < filteredWeapons.length && i3 < 5; i3++) {
                                TextView textView = (TextView) findViewById(iArr[i3]);
                                if (textView.isShown() && AppUtils.isTouchInView(textView, motionEvent)) {
                                    i2 = filteredWeapons[i3].id;
                                }
                            }
                            if (i2 >= -1) {
                                DbManager appDatabaseInstance2 = DbManager.getInstance();
                                GameConfig gameConfigInstance = GameConfig.getInstance();
                                appDatabaseInstance2.setFixedWeaponId(i2, gameConfigInstance.currentName);
                                InputClient.getInstance().setFixedWeaponId(i2);
                            } else if (deviceInstance.getDevicesByState(2, true).size() > 1) {
                                overlayManagerInstance.showMainOverlay(1);
                            } else {
                                // Checked before get(0) so that an empty device list does not
                                // throw; the first connected device becomes the selected index.
                                if (deviceInstance.hasActiveDevice(true)) {
                                    deviceManagerInstance.deviceIndex = deviceInstance.getDevicesByState(2, true).get(0).id;
                                }
                                int currentWeapon = weaponDetectorClientInstance.currentWeapon;
                                int cachedIndex = weaponDetectorClientInstance.cachedIndex;
                                int cachedLeft = weaponDetectorClientInstance.cachedLeft;
                                // Opens the weapon panel with the detector's current weapon,
                                // cached index and offset, bag index, and whether continuous fire
                                // is available.
                                overlayManagerInstance.showWeaponPanel(weaponDetectorClientInstance.canUseContinuousFire(), currentWeapon, cachedIndex, cachedLeft, weaponDetectorClientInstance.bagIndex);
                            }
                        }
                    }
                }
            }
        } else {
            // Records the start time, the raw point and the window position that the move and
            // release branches measure from. layoutParams must already be set at this point.
            this.touchDownTime = System.currentTimeMillis();
            this.touchDownX = rawX;
            this.touchDownY = rawY;
            this.startLayoutX = this.layoutParams.x;
            this.startLayoutY = this.layoutParams.y;
            // The long-press runnable is armed only when the press starts on the visible weapon
            // name.
            if (this.weaponNameView.isShown() && AppUtils.isTouchInView(this.weaponNameView, motionEvent)) {
                this.weaponNameView.postDelayed(this.resetRunnable, ViewConfiguration.getLongPressTimeout());
            }
        }
        return true;
    }
}
