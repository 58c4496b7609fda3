package app.minenex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.CrossHairsView;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;
import com.suke.widget.SwitchButton;

/**
 * The in-game settings dialog of the current game (the main menu's settings entry): weapon
 * detection, distance markers, mouse motion, vibration, mini-info, sight chooser, crosshairs and
 * game sensitivity. Its controls write the fields below; OK (SaveSettingsClickListener) stores
 * them, "reset defaults" (ResetDefaultsDialogListener) restores the stored defaults.
 */
public final class DetectSettingsDialogListener implements View.OnClickListener {
    /** Colours offered for the crosshairs. */
    public static final int[] CROSSHAIR_COLORS = {Color.WHITE, Color.RED, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    /** The lowest mouse resolution of the automatic resolution levels, and their step. */
    public static final int[] RESOLUTION_BOUNDS = {400, 12000};
    public static final int RESOLUTION_STEP = 100;

    public final BigFloatView panel;
    /** The game whose settings are edited; its listeners read it under these three names. */
    public final String settingsKey;
    public final String profileKey;
    public final String deviceKey;
    public final int gameFlags;

    public float detectRate;
    public int sensitivity, sightFigureSensitivity, detectSize, markerAdjustFactor, handMoveFactor;
    public boolean detectShape, showMarkers, sightOnByLongPress, autoWeaponCanAutoClick, separateIntensity,
            stopAssistOnSightOff, autoResetAccessoryStatus, bagRegionMode2, simulatorQuickPause;
    public int muteUpNoMoveTime;
    public boolean mouseUpWhenNoMove, autoMouseResolution;
    public int[] autoMouseResolutions;
    public boolean weaponVibrate, accessoryVibrate;
    public int vibrateIntensity;
    public boolean showMiniInfo, miniInfoCpuTemp, miniInfoBatteryTemp, miniInfoWeaponName, miniInfoSightStatus,
            miniInfoIntensity, miniInfoFps, miniInfoFixed, miniInfoFigure, miniInfoDetector, miniInfoAutoClick,
            miniInfoApm, miniInfoAccessoryName;
    public boolean sightChooser;
    public int sightChooserAlpha;
    public boolean showCrosshairs, crosshairAuto;
    public int crosshairStyle, crosshairColor, crosshairX, crosshairY;
    public float crosshairSize;
    public int gameSensitivityGlobal;
    public int[] gameSensitivityGlobalUser;

    public AlertDialog alertDialog;
    private LinearLayout list;

    public DetectSettingsDialogListener(BigFloatView panel, String settingsKey, int gameFlags) {
        this.panel = panel;
        this.settingsKey = settingsKey;
        this.profileKey = settingsKey;
        this.deviceKey = settingsKey;
        this.gameFlags = gameFlags;
    }

    /** Greys out the mini-info's items while the mini-info is off. */
    public static void setMiniInfoEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setMiniInfoEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /** Reads the stored settings of the game into the dialog's fields. */
    public final void load() {
        SharedPreferences preferences = GameSettings.getInstance().preferences;
        DbManager db = DbManager.getInstance();
        String game = settingsKey;
        detectRate = preferences.getFloat("detect_rate", 4);
        sensitivity = db.getWeaponDetectorFactor(game);
        if (sensitivity == 0) {
            sensitivity = 1000;
        }
        sightFigureSensitivity = db.getSightFigureDetectorFactor(game);
        if (sightFigureSensitivity == 0) {
            sightFigureSensitivity = 50;
        }
        detectSize = db.getWeaponDetectorSize(100, game);
        if (detectSize < 50) {
            detectSize = 100;
        }
        detectShape = GameSettings.isShowWeaponShape(game);
        showMarkers = GameSettings.isShowMarkers(game);
        markerAdjustFactor = db.getMarkerAdjustFactor(game);
        if (markerAdjustFactor < 0) {
            markerAdjustFactor = 100;
        }
        handMoveFactor = db.getHandMoveFactor(game);
        sightOnByLongPress = GameSettings.isSightOnByLongPress(game);
        autoWeaponCanAutoClick = GameSettings.isAutoWeaponCanAutoClick(game);
        separateIntensity = GameSettings.isSeparateIntensity(game);
        stopAssistOnSightOff = GameSettings.isStopAssistOnSightOff(game);
        autoResetAccessoryStatus = GameSettings.isAutoResetAccessoryStatus(game);
        bagRegionMode2 = GameSettings.isBagRegionMode2(game);
        simulatorQuickPause = db.getSimulatorQuickPause(game) != 0;
        muteUpNoMoveTime = GameSettings.getMouseUpNoMoveTime(game);
        mouseUpWhenNoMove = GameSettings.isMouseUpWhenNoMove(game);
        autoMouseResolution = GameSettings.isAutoResolution(game);
        autoMouseResolutions = GameSettings.getAutoResolutionLevels(game);
        weaponVibrate = preferences.getBoolean("weapon_vibrate", false);
        accessoryVibrate = preferences.getBoolean("accessory_vibrate", true);
        vibrateIntensity = preferences.getInt("vibrate_intensity", 10);
        int info = db.getMiniInfo(game);
        showMiniInfo = (info & 0x200) != 0;
        miniInfoCpuTemp = (info & 1) != 0;
        miniInfoWeaponName = (info & 2) != 0;
        miniInfoSightStatus = (info & 4) != 0;
        miniInfoFigure = (info & 8) != 0;
        miniInfoIntensity = (info & 16) != 0;
        miniInfoFixed = (info & 32) != 0;
        miniInfoFps = (info & 64) != 0;
        miniInfoApm = (info & 128) != 0;
        miniInfoBatteryTemp = (info & 256) != 0;
        miniInfoAccessoryName = (info & 1024) != 0;
        miniInfoDetector = (info & 2048) != 0;
        miniInfoAutoClick = (info & 4096) != 0;
        sightChooser = preferences.getBoolean("sight_chooser", true);
        sightChooserAlpha = preferences.getInt("sight_chooser_alpha", 75);
        showCrosshairs = GameSettings.isShowCrosshairs(game);
        crosshairStyle = preferences.getInt("crosshairs_style", 0);
        crosshairColor = preferences.getInt("crosshairs_color", -1);
        crosshairSize = preferences.getFloat("crosshairs_size", 4);
        crosshairAuto = preferences.getBoolean("crosshairs_auto", false);
        crosshairX = GameSettings.getCrosshairsX(game);
        crosshairY = GameSettings.getCrosshairsY(game);
        gameSensitivityGlobal = GameSettings.getGlobalSensitivity(game);
        gameSensitivityGlobalUser = GameSettings.getUserSensitivity(game);
    }

    @Override
    public void onClick(View view) {
        load();
        Context context = panel.context;
        ScrollView scrollView = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        scrollView.addView(list);

        section(R.string.detect_settings_detect);
        slider(R.string.detect_rate, 0, 40, Math.round((detectRate - 1) * 10), new ScaleTenthSeekListener40(this));
        slider(R.string.detect_factor, 0, 400, sensitivity - 800, new ScaleSeekListener32(this));
        slider(R.string.detect_figure_factor, 0, 90, sightFigureSensitivity - 10, new ScaleHundredthSeekListener48(this));
        slider(R.string.detect_size, 0, 100, detectSize - 50, new OffsetSeekListener36(this));
        toggle(R.string.detect_shape, detectShape, new SwitchToggleListener49(this));
        toggle(R.string.detect_long_press_sight, sightOnByLongPress, new SwitchToggleListener37(this));
        toggle(R.string.detect_auto_click, autoWeaponCanAutoClick, new SwitchToggleListener35(this));
        toggle(R.string.detect_separate_intensity, separateIntensity, new SwitchToggleListener34(this));
        toggle(R.string.detect_stop_assist, stopAssistOnSightOff, new ToggleSetting22Listener(this));
        toggle(R.string.detect_reset_accessory, autoResetAccessoryStatus, new AuxSwitchListener(this));
        toggle(R.string.detect_bag_region_2, bagRegionMode2, new SwitchToggleListener51(this));
        toggle(R.string.detect_markers, showMarkers, new ToggleSetting20Listener(this));
        slider(R.string.detect_marker_factor, 50, 200, markerAdjustFactor, new PercentSeekListener4(this));

        toggle(R.string.detect_mouse_up, mouseUpWhenNoMove, new SwitchToggleListener3(this));
        slider(R.string.detect_mouse_up_time, 100, 2000, muteUpNoMoveTime, new IdentitySliderListener(this));
        toggle(R.string.detect_auto_resolution, autoMouseResolution, new ToggleSetting24Listener(this));
        int max = RESOLUTION_BOUNDS[1] / RESOLUTION_STEP;
        ValueSliderView.ValueCallback[] levels = {
                new ScaledIndexSlider0Listener(this, RESOLUTION_BOUNDS, RESOLUTION_STEP),
                new ScaledIndexSlider1Listener(this, RESOLUTION_BOUNDS, RESOLUTION_STEP),
                new ScaledIndexSlider2Listener(this, RESOLUTION_BOUNDS, RESOLUTION_STEP),
                new ScaleSliderListener(this, RESOLUTION_BOUNDS, RESOLUTION_STEP),
                new ScaledIndexSlider4Listener(this, RESOLUTION_BOUNDS, RESOLUTION_STEP),
                new ScaledIndexSlider5Listener(this, RESOLUTION_BOUNDS, RESOLUTION_STEP)};
        for (int i = 0; i < levels.length; i++) {
            slider(context.getString(R.string.detect_resolution_level, i + 1), 0, max, autoMouseResolutions[i] / RESOLUTION_STEP, levels[i]);
        }
        toggle(R.string.detect_quick_pause, simulatorQuickPause, new SwitchToggleListener31(this));

        toggle(R.string.detect_weapon_vibrate, weaponVibrate, new ToggleSetting2Listener(this));
        toggle(R.string.detect_accessory_vibrate, accessoryVibrate, new BigViewSwitchListener(this));
        slider(R.string.detect_vibrate_intensity, 0, 49, vibrateIntensity - 1, new OneBasedSliderListener(this));

        LinearLayout miniInfo = new LinearLayout(context);
        miniInfo.setOrientation(LinearLayout.VERTICAL);
        toggle(R.string.detect_mini_info, showMiniInfo, new ToggleViewVisibilityListener(this, miniInfo));
        list.addView(miniInfo);
        CheckBox cpuTemp = check(miniInfo, R.string.detect_info_cpu, miniInfoCpuTemp, null);
        CheckBox batteryTemp = check(miniInfo, R.string.detect_info_battery, miniInfoBatteryTemp, null);
        cpuTemp.setOnCheckedChangeListener(new MutualExclusiveCheckListener5(this, batteryTemp));
        batteryTemp.setOnCheckedChangeListener(new MutualExclusiveCheckListener9(this, cpuTemp));
        check(miniInfo, R.string.detect_info_weapon, miniInfoWeaponName, new CheckChangeListener7(this));
        check(miniInfo, R.string.detect_info_sight, miniInfoSightStatus, new CheckChangeListener38(this));
        check(miniInfo, R.string.detect_info_intensity, miniInfoIntensity, new CheckChangeListener39(this));
        check(miniInfo, R.string.detect_info_figure, miniInfoFigure, new CheckChangeListener41(this));
        check(miniInfo, R.string.detect_info_accessory, miniInfoAccessoryName, new CheckChangeListener42(this));
        check(miniInfo, R.string.detect_info_fps, miniInfoFps, new CheckChangeListener8(this));
        check(miniInfo, R.string.detect_info_apm, miniInfoApm, new CheckChangeListener6(this));
        check(miniInfo, R.string.detect_info_detector, miniInfoDetector, new CheckChangeListener43(this));
        check(miniInfo, R.string.detect_info_auto_click, miniInfoAutoClick, new CheckChangeListener47(this));
        SwitchButton fixed = toggle(R.string.detect_mini_info_fixed, miniInfoFixed, new SwitchToggleListener45(this));
        list.removeView((View) fixed.getParent());
        miniInfo.addView((View) fixed.getParent());
        setMiniInfoEnabled(miniInfo, showMiniInfo);

        SwitchButton sightChooserSwitch = toggle(R.string.sight_chooser, sightChooser, null);
        ValueSliderView alpha = slider(R.string.detect_sight_chooser_alpha, 0, 100, sightChooserAlpha, new IntegerSeekListener46(this));
        sightChooserSwitch.setOnCheckedChangeListener(new SwitchNotifyListener44(this, alpha));
        alpha.setControlsEnabled(sightChooser);

        section(R.string.detect_crosshairs);
        CrossHairsView crosshairs = new CrossHairsView(context, null);
        crosshairs.setCrosshair(crosshairStyle, crosshairSize, crosshairColor);
        SwitchButton showSwitch = toggle(R.string.detect_crosshairs, showCrosshairs, null);
        list.addView(crosshairs, new LinearLayout.LayoutParams(padding * 4, padding * 4));
        RadioGroup styles = radios(new int[]{R.id.crosshairs_style_circle, R.id.crosshairs_style_line, R.id.crosshairs_style_arc},
                new int[]{R.string.detect_style_circle, R.string.detect_style_line, R.string.detect_style_arc},
                crosshairStyle == 1 ? R.id.crosshairs_style_line : crosshairStyle == 2 ? R.id.crosshairs_style_arc : R.id.crosshairs_style_circle);
        styles.setOnCheckedChangeListener(new CrossHairStyleListener(this, crosshairs));
        LinearLayout colors = new LinearLayout(context);
        for (int i = 0; i < CROSSHAIR_COLORS.length; i++) {
            RelativeLayout item = new RelativeLayout(context);
            View mark = new View(context);
            mark.setBackgroundColor(Color.DKGRAY);
            mark.setVisibility(CROSSHAIR_COLORS[i] == crosshairColor ? View.VISIBLE : View.INVISIBLE);
            item.addView(mark, new RelativeLayout.LayoutParams(padding * 2, padding * 2));
            View swatch = new View(context);
            swatch.setBackgroundColor(CROSSHAIR_COLORS[i]);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(padding, padding);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            item.addView(swatch, params);
            item.setOnClickListener(new CrossHairColorClickListener(this, CROSSHAIR_COLORS, i, crosshairs, colors));
            colors.addView(item, new LinearLayout.LayoutParams(padding * 2, padding * 2));
        }
        list.addView(colors);
        ValueSliderView size = slider(R.string.detect_crosshairs_size, 0, 60, Math.round((crosshairSize - 2) * 10), new CrossHairSizeSliderListener(this, crosshairs));
        SwitchButton auto = toggle(R.string.detect_crosshairs_auto, crosshairAuto, new ToggleSetting15Listener(this));
        ValueSliderView x = slider(R.string.detect_crosshairs_x, 0, 100, crosshairX + 50, new OffsetSliderListener18(this));
        ValueSliderView y = slider(R.string.detect_crosshairs_y, 0, 100, crosshairY + 50, new OffsetSliderListener17(this));
        ToggleEnableDependentsListener dependents = new ToggleEnableDependentsListener(this, size, auto, x, y);
        showSwitch.setOnCheckedChangeListener(dependents);
        dependents.onCheckedChanged(showSwitch, showCrosshairs);

        section(R.string.detect_sensitivity);
        RadioGroup modes = radios(new int[]{R.id.game_sensitivity_global_medium, R.id.game_sensitivity_global_user},
                new int[]{R.string.detect_sensitivity_medium, R.string.detect_sensitivity_user},
                gameSensitivityGlobal == 1 ? R.id.game_sensitivity_global_user : R.id.game_sensitivity_global_medium);
        LinearLayout userLevels = new LinearLayout(context);
        userLevels.setOrientation(LinearLayout.VERTICAL);
        list.addView(userLevels);
        ValueSliderView.ValueCallback[] channels = {new ChannelZeroSliderListener(this), new ChannelOneSliderListener(this),
                new ChannelTwoSliderListener(this), new ChannelThreeSliderListener(this), new ChannelFourSliderListener(this),
                new ChannelFiveSliderListener(this), new ChannelSixSliderListener(this)};
        LinearLayout outer = list;
        list = userLevels;
        for (int i = 0; i < channels.length; i++) {
            slider(context.getString(R.string.detect_sensitivity_level, i + 1), 1, 200, gameSensitivityGlobalUser[i], channels[i]);
        }
        list = outer;
        userLevels.setVisibility(gameSensitivityGlobal == 1 ? View.VISIBLE : View.GONE);
        modes.setOnCheckedChangeListener(new SensitivityModeRadioListener(this, userLevels));

        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.detect_settings)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new SaveSettingsClickListener(this, WeaponDetectorClient.getInstance(), OverlayManager.getInstance()))
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.reset_default, new ResetDefaultsDialogListener(this, WeaponDetectorClient.getInstance(), OverlayManager.getInstance()))
                .create();
        dialog.setOnShowListener(new DialogColorShowListener52(this, dialog));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setType(OverlayManager.getWindowType());
        }
        alertDialog = dialog;
        dialog.show();
        OverlayManager.getInstance().refreshLayers();
    }

    private void section(int title) {
        TextView text = new TextView(panel.context);
        text.setText(title);
        text.setTextColor(panel.context.getResources().getColor(R.color.colorAccent));
        list.addView(text);
    }

    private ValueSliderView slider(int title, int min, int max, int value, ValueSliderView.ValueCallback callback) {
        return slider(panel.context.getString(title), min, max, value, callback);
    }

    private ValueSliderView slider(String title, int min, int max, int value, ValueSliderView.ValueCallback callback) {
        View row = LayoutInflater.from(panel.context).inflate(R.layout.value_slider, list, false);
        ((TextView) row.findViewById(R.id.title)).setText(title);
        list.addView(row);
        return new ValueSliderView(row, min, max, value, 0, callback);
    }

    private SwitchButton toggle(int title, boolean checked, SwitchButton.OnCheckedChangeListener listener) {
        LinearLayout row = new LinearLayout(panel.context);
        TextView text = new TextView(panel.context);
        text.setText(title);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        SwitchButton button = new SwitchButton(panel.context);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
        row.addView(button);
        list.addView(row);
        return button;
    }

    private CheckBox check(LinearLayout parent, int title, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox box = new CheckBox(panel.context);
        box.setText(title);
        box.setTextColor(panel.context.getResources().getColorStateList(android.R.color.primary_text_dark));
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
        parent.addView(box);
        return box;
    }

    private RadioGroup radios(int[] ids, int[] titles, int checked) {
        RadioGroup group = new RadioGroup(panel.context);
        group.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < ids.length; i++) {
            RadioButton button = new RadioButton(panel.context);
            button.setId(ids[i]);
            button.setText(titles[i]);
            button.setTextColor(panel.context.getResources().getColorStateList(android.R.color.primary_text_dark));
            group.addView(button);
        }
        group.check(checked);
        list.addView(group);
        return group;
    }
}
