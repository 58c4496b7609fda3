/*
 * Builds the cooler settings screen for the device whose id arrives in the launching intent. Each
 * control covers fan mode and duty, temperature source, cryogen auto-off values, light mode or
 * user RGB colour. It is loaded from a GameSettings preference key, and its listener writes the
 * new value back to the same key and to the matching public field. Some listeners also act on the
 * hardware at once through Device.LightControl or InputClient, usually followed by setParam() or
 * enableDebug(). A broadcast receiver, registered at the end of onCreate and unregistered in
 * onDestroy, refreshes the CPU, battery and cryogen status labels through updateStatus().
 */
package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.suke.widget.SwitchButton;
import com.xw.repo.BubbleSeekBar;

import java.util.Locale;
import prefs.PrefsHelper;

/**
 * 散热器设置
 */
public class CoolerSettingsActivity extends BaseActivity {
    /** 设备ID */
    public int deviceId;

    /** 风扇控制 */
    public int fanSpeedMode;
    /** 风扇控制模式 */
    public int fanTempMode;
    /** 自动风扇转速 - 上限 */
    public int fanSpeedAutoHigh;
    /** 自动风扇转速 - 下限 */
    public int fanSpeedAutoMid;
    /** 固定风扇转速 */
    public int fanSpeedFixed;

    /** 液氮设置 */
    public boolean cryogenAutoOff;
    /**
     * Mirrors the "cooler_cryogen_temp" preference (25 when unset); its seek bar updates this
     * field, saves it and then calls setCryogenAutoOff().
     */
    public int cryogenTemp;
    /**
     * Mirrors "cooler_cryogen_idle" (30 when unset); its seek bar row is shown only when
     * InputClient reports activate mode.
     */
    public int cryogenIdle;
    /**
     * Mirrors "cooler_cryogen_screen_off" (15 when unset); changes are saved and followed by
     * setCryogenAutoOff().
     */
    public int cryogenScreenOff;
    /**
     * Temperature source for the cryogen setting: 0 selects the CPU radio button, 1 the battery
     * one; defaults to 1.
     */
    public int cryogenTempMode;

    /** 灯光设置 */
    public int lightMode;
    /** 用户颜色值 */
    public int userColor;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Counterpart of the registerReceiver call at the end of onCreate; the receiver is a final
     * field, so the same instance is removed that was added.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(); once removed, no further broadcasts reach updateStatus()
        // from this screen.
        this.unregisterReceiver(receiver);
    }

    /**
     * Wires every control in a fixed order: device lookup, master switch, fan, cryogen, light,
     * scroll correction, test button, then status labels and the broadcast receiver.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_cooler_settings);

        final Intent intent = getIntent();
        // Falls back to -1 when the extra is absent; the same id is reused by every listener and
        // by the test screen launch below.
        deviceId = intent.getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
        // The LightControl taken from this lookup is captured once as light and is what the
        // light-mode and user-colour listeners below act on.
        Device.DeviceState dev = Device.getInstance().findDevice(deviceId);
        Device.LightControl light = dev.light;
        final GameSettings gameSettings = GameSettings.getInstance();

        // Back navigation is enabled before the listener is set, and the listener simply routes
        // the toolbar back click to onBackPressed().
        enableBackNavigation();

        setTitle(R.string.cooler_settings);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Master cooler switch; its state is saved as "cooler_status" and applied to every
        // matching device, not only the one this screen was opened for.
        SwitchButton switcher = (SwitchButton) findViewById(R.id.switcher);
        switcher.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean checked) {
                // The flag is written first, so the device loop below runs after the new state is
                // already stored.
                gameSettings.preferences.edit().putBoolean("cooler_status", checked).apply();

                // Only devices returned by getDevicesByState(2, false) that also pass isCooler2()
                // are touched; any other device is skipped in both directions.
                for (Device.DeviceState d : Device.getInstance().getDevicesByState(2, false)) {
                    if (d.isCooler2()) {
                        // Turning on re-sends the stored light, cryogen and fan state for each
                        // device; turning off falls through to resetLight.
                        if (checked) {
                            // 恢复设备的灯光、液氮和风扇状态
                            Device.LightControl control = d.light;
                            int id = d.id;
                            InputClient adbPoller = InputClient.getInstance();
                            GameSettings settings = GameSettings.getInstance();
                            // In user-colour mode (1) the saved colour overwrites the device
                            // channels before sending, e.g. a saved 0xFF3366CC gives red 51, green
                            // 102 and blue 204.
                            if (settings.getCoolerLightMode() == 1) {
                                int color = settings.getCoolerUserColor();
                                control.red = Color.red(color);
                                control.green = Color.green(color);
                                control.blue = Color.blue(color);
                            }
                            // Sends the current colour together with the control's own brightness,
                            // speed and mode, so those three keep whatever values the LightControl
                            // already holds.
                            adbPoller.sendLightSettings(id, control.red, control.green, control.blue, control.brightness, control.speed, control.mode);
                            // The boolean cryogen flag is turned into 1 or 0 because
                            // CryogenState.of takes an int here.
                            int cryogen = Device.getInstance().findDevice(id).cryogen ? 1 : 0;
                            Device.DeviceState state = Device.getInstance().findDevice(id);
                            if (state != null) {
                                // Passes the device's index as well as its id; the final false
                                // argument is the same one used for the fan speed call below.
                                adbPoller.sendCryogen(state.id, state.index, CoolerProtocol.CryogenState.of(cryogen), false);
                            }
                            adbPoller.sendFanSpeed(id, control.fanSpeed, false);
                            adbPoller.enableDebug();
                            // After all three device commands, debug is enabled and setParam() is
                            // called once per device.
                            adbPoller.setParam();
                            // Skips resetLight, which only runs when the switch was turned off.
                            continue;
                        }
                        // Called with the id only, for each matching cooler device when the switch
                        // is off.
                        Device.LightControl.resetLight(d.id);
                    }
                }
            }
        });
        // Initial position comes from isCoolerStatusOn(), the stored master state.
        switcher.setChecked(gameSettings.isCoolerStatusOn());
        switcher.setVisibility(View.VISIBLE);

        final InputClient poller = InputClient.getInstance();
        /**
         * 风扇转速
         */
        final View fanSpeedFixedLayout = (View) findViewById(R.id.ll_fan_speed_fixed);
        final View fanSpeedAutoLayout = (View) findViewById(R.id.ll_fan_speed_auto);
        // 0 checks the auto radio, 1 the fixed one; any other stored value leaves both unchecked
        // and both layouts hidden.
        fanSpeedMode = gameSettings.getCoolerFanSpeed();
        if (fanSpeedMode == 0) {
            final RadioButton cb = (RadioButton) findViewById(R.id.fan_speed_auto);
            cb.setChecked(true);
        } else if (fanSpeedMode == 1) {
            final RadioButton cb = (RadioButton) findViewById(R.id.fan_speed_fixed);
            cb.setChecked(true);
        }
        ((RadioGroup) findViewById(R.id.fan_speed)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fan_speed_auto: fanSpeedMode = 0; break;
                    case R.id.fan_speed_fixed: fanSpeedMode = 1; break;
                }
                // Saved before any device call, so the fixed-duty lookup below and later reads see
                // the new mode.
                PrefsHelper.putInt(gameSettings.preferences, "cooler_fan_speed", fanSpeedMode);

                // Only fixed mode sends a duty right away; it re-reads
                // "cooler_fan_speed_fixed_duty" with 90 when unset. Switching to auto sends no
                // speed here.
                if (fanSpeedMode != 0) {
                    //立即生效
                    Device.DeviceState dev = Device.getInstance().findDevice(deviceId);
                    Device.LightControl light = dev.light;
                    light.setFanSpeed(deviceId, gameSettings.preferences.getInt("cooler_fan_speed_fixed_duty", 90));
                }

                // Exactly one of the two layouts is visible for modes 0 and 1, matching the
                // initial setup further down.
                fanSpeedFixedLayout.setVisibility(fanSpeedMode == 1 ? View.VISIBLE : View.GONE);
                fanSpeedAutoLayout.setVisibility(fanSpeedMode == 0 ? View.VISIBLE : View.GONE);

                // setParam() runs after every mode change, whether or not a fixed duty was sent
                // above.
                InputClient.getInstance().setParam();
            }
        });
        // Same visibility rule as the listener, applied once for the stored mode.
        fanSpeedFixedLayout.setVisibility(fanSpeedMode == 1 ? View.VISIBLE : View.GONE);
        fanSpeedAutoLayout.setVisibility(fanSpeedMode == 0 ? View.VISIBLE : View.GONE);

        // Fixed duty defaults to 90 when the preference has never been written.
        fanSpeedFixed = gameSettings.preferences.getInt("cooler_fan_speed_fixed_duty", 90);
        BubbleSeekBar seekbarFanSpeedFixed = (BubbleSeekBar) findViewById(R.id.seekbar_fan_speed_fixed);
        seekbarFanSpeedFixed.setProgress(fanSpeedFixed);
        seekbarFanSpeedFixed.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                fanSpeedFixed = progress;
                // The value is saved before the device call, so the getInt below reads back this
                // same progress.
                PrefsHelper.putInt(gameSettings.preferences, "cooler_fan_speed_fixed_duty", progress);

                // Dragging only drives the fan live while fixed mode is selected; in auto mode the
                // value is just stored.
                if (fanSpeedMode != 0) {
                    //立即生效
                    Device.DeviceState dev = Device.getInstance().findDevice(deviceId);
                    Device.LightControl light = dev.light;
                    light.setFanSpeed(deviceId, gameSettings.preferences.getInt("cooler_fan_speed_fixed_duty", 90));
                }
            }

            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });

        // Fan temperature source: 0 means CPU, 1 battery, with battery as the default.
        fanTempMode = gameSettings.preferences.getInt("cooler_fan_temp_mode", 1);
        if (fanTempMode == 0) {
            final RadioButton cb = (RadioButton) findViewById(R.id.fan_temp_mode_cpu);
            cb.setChecked(true);
        } else if (fanTempMode == 1) {
            final RadioButton cb = (RadioButton) findViewById(R.id.fan_temp_mode_battery);
            cb.setChecked(true);
        }
        ((RadioGroup) findViewById(R.id.fan_temp_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fan_temp_mode_cpu: fanTempMode = 0; break;
                    case R.id.fan_temp_mode_battery: fanTempMode = 1; break;
                }
                // Stored through the preference editor directly, then setParam() is called.
                gameSettings.preferences.edit().putInt("cooler_fan_temp_mode", fanTempMode).apply();
                InputClient.getInstance().setParam();
            }
        });
        // The CPU radio button is hidden when InputClient reports no CPU temperature support; the
        // stored mode is not changed here.
        if (poller.cpuTempSupported) {
            findViewById(R.id.fan_temp_mode_cpu).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fan_temp_mode_cpu).setVisibility(View.GONE);
        }

        // Upper auto-speed value, 45 when unset. Changes are only saved to preferences; this
        // listener sends nothing to the device.
        fanSpeedAutoHigh = gameSettings.preferences.getInt("cooler_fan_speed_auto_high_value", 45);
        BubbleSeekBar seekbarFanSpeedHigh = (BubbleSeekBar) findViewById(R.id.seekbar_fan_speed_high);
        seekbarFanSpeedHigh.setProgress(fanSpeedAutoHigh);
        seekbarFanSpeedHigh.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                fanSpeedAutoHigh = progress;
                PrefsHelper.putInt(gameSettings.preferences, "cooler_fan_speed_auto_high_value", progress);
            }

            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });
        // Middle auto-speed value, 30 when unset; like the upper one it is only persisted.
        fanSpeedAutoMid = gameSettings.preferences.getInt("cooler_fan_speed_auto_mid_value", 30);
        BubbleSeekBar seekbarFanSpeedMid = (BubbleSeekBar) findViewById(R.id.seekbar_fan_speed_mid);
        seekbarFanSpeedMid.setProgress(fanSpeedAutoMid);
        seekbarFanSpeedMid.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                fanSpeedAutoMid = progress;
                PrefsHelper.putInt(gameSettings.preferences, "cooler_fan_speed_auto_mid_value", progress);
            }

            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });

        /**
         * 控温
         */
        cryogenAutoOff = gameSettings.preferences.getBoolean("cooler_cryogen_auto_off", true);
        // Cryogen auto-off defaults to true; the listener is attached before setChecked and also
        // toggles the ll_cryogen_auto block.
        SwitchButton switcherCryogenAutoOff = (SwitchButton) findViewById(R.id.checkbox_cryogen_auto_off);
        switcherCryogenAutoOff.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean checked) {
                cryogenAutoOff = checked;
                PrefsHelper.putBoolean(gameSettings.preferences, "cooler_cryogen_auto_off", checked);

                // The auto-off detail rows are visible only while auto-off is on.
                findViewById(R.id.ll_cryogen_auto).setVisibility(cryogenAutoOff ? View.VISIBLE : View.GONE);
                // setParam() follows every toggle of the auto-off switch.
                InputClient.getInstance().setParam();
            }
        });
        // Visibility is then set explicitly from the stored flag, using the same rule as the
        // listener.
        switcherCryogenAutoOff.setChecked(cryogenAutoOff);
        if (cryogenAutoOff)
            findViewById(R.id.ll_cryogen_auto).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.ll_cryogen_auto).setVisibility(View.GONE);

        // Screen-off value, 15 when unset; each change is saved and then setCryogenAutoOff() is
        // called.
        cryogenScreenOff = gameSettings.preferences.getInt("cooler_cryogen_screen_off", 15);
        BubbleSeekBar seekbarCryogenScreenOff = (BubbleSeekBar) findViewById(R.id.seekbar_cryogen_screen_off);
        seekbarCryogenScreenOff.setProgress(cryogenScreenOff);
        seekbarCryogenScreenOff.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                cryogenScreenOff = progress;
                gameSettings.preferences.edit().putInt("cooler_cryogen_screen_off", progress).apply();

                InputClient.getInstance().setCryogenAutoOff();
            }

            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });
        cryogenIdle = gameSettings.preferences.getInt("cooler_cryogen_idle", 30);
        BubbleSeekBar seekbarCryogenIdle = (BubbleSeekBar) findViewById(R.id.seekbar_cryogen_idle);
        seekbarCryogenIdle.setProgress(cryogenIdle);
        seekbarCryogenIdle.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                cryogenIdle = progress;
                gameSettings.preferences.edit().putInt("cooler_cryogen_idle", progress).apply();

                InputClient.getInstance().setCryogenAutoOff();
            }

            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });
        // The idle row appears only in activate mode, and the cryogen description text below uses
        // the same test.
        if (poller.isActivateMode()) {
            findViewById(R.id.ll_cryogen_idle).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_cryogen_idle).setVisibility(View.GONE);
        }
        // Cryogen temperature, 25 when unset; it goes through the same save then
        // setCryogenAutoOff() path.
        cryogenTemp = gameSettings.preferences.getInt("cooler_cryogen_temp", 25);
        BubbleSeekBar seekbarCryogenTemp = (BubbleSeekBar) findViewById(R.id.seekbar_cryogen_temp);
        seekbarCryogenTemp.setProgress(cryogenTemp);
        seekbarCryogenTemp.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                cryogenTemp = progress;
                gameSettings.preferences.edit().putInt("cooler_cryogen_temp", progress).apply();

                InputClient.getInstance().setCryogenAutoOff();
            }

            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });

        // Same 0 for CPU, 1 for battery encoding as the fan source, stored under its own key with
        // battery as the default.
        cryogenTempMode = gameSettings.preferences.getInt("cooler_cryogen_temp_mode", 1);
        if (cryogenTempMode == 0) {
            final RadioButton cb = (RadioButton) findViewById(R.id.cryogen_temp_mode_cpu);
            cb.setChecked(true);
        } else if (cryogenTempMode == 1) {
            final RadioButton cb = (RadioButton) findViewById(R.id.cryogen_temp_mode_battery);
            cb.setChecked(true);
        }
        ((RadioGroup) findViewById(R.id.cryogen_temp_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.cryogen_temp_mode_cpu: cryogenTempMode = 0; break;
                    case R.id.cryogen_temp_mode_battery: cryogenTempMode = 1; break;
                }
                gameSettings.preferences.edit().putInt("cooler_cryogen_temp_mode", cryogenTempMode).apply();
                InputClient.getInstance().setParam();
            }
        });
        // As with the fan source, the CPU choice is hidden when CPU temperature is unsupported.
        if (poller.cpuTempSupported) {
            findViewById(R.id.cryogen_temp_mode_cpu).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cryogen_temp_mode_cpu).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.cryogen_auto_desc)).setText(poller.isActivateMode() ? R.string.cooler_cryogen_settings_auto_off_des : R.string.cooler_cryogen_settings_auto_off_des_without_activate);

        /**
         * 灯光
         */
        lightMode = gameSettings.getCoolerLightMode();
        // Stored light modes: 0 off, 1 user colour, 2 colourful, 3 weapon, 4 APM; other values
        // leave no radio checked.
        if (lightMode == 0) {
            final RadioButton cb = (RadioButton) findViewById(R.id.light_mode_off);
            cb.setChecked(true);
        } else if (lightMode == 1) {
            final RadioButton cb = (RadioButton) findViewById(R.id.light_mode_user);
            cb.setChecked(true);
        } else if (lightMode == 2) {
            final RadioButton cb = (RadioButton) findViewById(R.id.light_mode_colorful);
            cb.setChecked(true);
        } else if (lightMode == 3) {
            final RadioButton cb = (RadioButton) findViewById(R.id.light_mode_weapon);
            cb.setChecked(true);
        } else if (lightMode == 4) {
            final RadioButton cb = (RadioButton) findViewById(R.id.light_mode_apm);
            cb.setChecked(true);
        }
        ((RadioGroup) findViewById(R.id.light_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.light_mode_off: lightMode = 0; break;
                    case R.id.light_mode_user: lightMode = 1; break;
                    case R.id.light_mode_colorful: lightMode = 2; break;
                    case R.id.light_mode_weapon: lightMode = 3; break;
                    case R.id.light_mode_apm: lightMode = 4; break;
                }
                // The mode is saved before the light is changed.
                PrefsHelper.putInt(gameSettings.preferences, "cooler_light_mode", lightMode);

                if (lightMode == 0) {
                    // Off sends black with mode 0 while keeping the current brightness and speed.
                    light.setLight(deviceId, 0, 0, 0, light.brightness, light.speed, 0);
                } else {
                    // 未设置颜色时使用默认颜色
                    if (light.red == 0 && light.green == 0 && light.blue == 0) {
                        // All three channels at 0 count as "no colour", so the default colour is
                        // loaded first and mode 2 then sends a visible colour.
                        int defaultColor = Device.LightControl.DEFAULT_COLOR;
                        light.setLightColor(deviceId, Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor));
                    }

                    // Mode 2 sends the current colour with mode 1, mode 1 applies the saved user
                    // colour, and modes 3 and 4 get only the default-colour fill here.
                    if (lightMode == 2) {
                        light.setLight(deviceId, light.red, light.green, light.blue, light.brightness, light.speed, 1);
                    } else if (lightMode == 1) {
                        light.applyUserColor(deviceId);
                    }
                }

                // The RGB sliders are shown only in user-colour mode.
                findViewById(R.id.ll_light_mode_user_color).setVisibility(lightMode == 1 ? View.VISIBLE : View.GONE);
                // enableDebug() runs after every light mode change, including off.
                InputClient.getInstance().enableDebug();
            }
        });
        findViewById(R.id.ll_light_mode_user_color).setVisibility(lightMode == 1 ? View.VISIBLE : View.GONE);
        final TextView lightDesc = (TextView) findViewById(R.id.light_mode_desc);
        // In activate mode the full description is shown and the APM option is offered; otherwise
        // APM is hidden and the shorter text is used.
        if (poller.isActivateMode()) {
            lightDesc.setText(R.string.cooler_light_settings_desc);
            findViewById(R.id.light_mode_apm).setVisibility(View.VISIBLE);
        } else {
            lightDesc.setText(R.string.cooler_light_settings_desc_without_activate);
            findViewById(R.id.light_mode_apm).setVisibility(View.GONE);
        }

        // The saved user colour seeds all three channel sliders.
        userColor = gameSettings.getCoolerUserColor();
        final BubbleSeekBar seekbarColorRed = (BubbleSeekBar) findViewById(R.id.seekbar_light_mode_user_color_red);
        seekbarColorRed.setProgress(Color.red(userColor));
        seekbarColorRed.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Only red is replaced; Color.rgb also forces alpha to 255, e.g. 0xFF102030 with
                // red 200 becomes 0xFFC82030.
                userColor = Color.rgb(progress, Color.green(userColor), Color.blue(userColor));
                PrefsHelper.putInt(gameSettings.preferences, "cooler_user_color", userColor);

                // The colour is applied on every slider change, whatever light mode is currently
                // selected.
                light.applyUserColor(deviceId);
            }

            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });
        final BubbleSeekBar seekbarColorGreen = (BubbleSeekBar) findViewById(R.id.seekbar_light_mode_user_color_green);
        seekbarColorGreen.setProgress(Color.green(userColor));
        seekbarColorGreen.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Only green is replaced, keeping red and blue from the stored colour.
                userColor = Color.rgb(Color.red(userColor), progress, Color.blue(userColor));
                PrefsHelper.putInt(gameSettings.preferences, "cooler_user_color", userColor);

                light.applyUserColor(deviceId);
            }

            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });
        final BubbleSeekBar seekbarColorBlue = (BubbleSeekBar) findViewById(R.id.seekbar_light_mode_user_color_blue);
        seekbarColorBlue.setProgress(Color.blue(userColor));
        seekbarColorBlue.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Only blue is replaced, keeping red and green from the stored colour.
                userColor = Color.rgb(Color.red(userColor), Color.green(userColor), progress);
                PrefsHelper.putInt(gameSettings.preferences, "cooler_user_color", userColor);

                light.applyUserColor(deviceId);
            }

            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });

        ((ScrollViewExt) findViewById(R.id.scrollView)).setOnScrollChangeListener(new ScrollViewExt.ScrollChangeListener() {
            @Override
            public void onScroll() {
                // 容器滚动后校正seekbar的位置
                seekbarFanSpeedMid.correctOffsetWhenContainerOnScrolling();
                // Each seek bar is corrected on every scroll so its bubble stays aligned with the
                // moved track.
                seekbarFanSpeedHigh.correctOffsetWhenContainerOnScrolling();
                seekbarCryogenScreenOff.correctOffsetWhenContainerOnScrolling();
                seekbarCryogenIdle.correctOffsetWhenContainerOnScrolling();
                seekbarCryogenTemp.correctOffsetWhenContainerOnScrolling();
                seekbarColorRed.correctOffsetWhenContainerOnScrolling();
                seekbarColorGreen.correctOffsetWhenContainerOnScrolling();
                seekbarColorBlue.correctOffsetWhenContainerOnScrolling();
            }
        });

        // Opens the test screen for the same device, passing the id under the same extra key that
        // this screen reads.
        findViewById(R.id.cooler_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CoolerSettingsActivity.this, CoolerTestActivity.class);
                intent.putExtra("com.ixvivel.game.util.device.extra.DEV_ID", deviceId);
                startActivity(intent);
            }
        });
        // The test row is made visible only when AppUtils reports offline; otherwise it keeps its
        // layout visibility.
        if (AppUtils.isOffline()) {
            findViewById(R.id.ll_cooler_test).setVisibility(View.VISIBLE);
        }

        // These labels must be assigned before updateStatus() runs below and before the receiver
        // is registered, because both use them.
        cpuTempText = (TextView) findViewById(R.id.cpu_temp);
        batteryTempText = (TextView) findViewById(R.id.battery_temp);
        cryogenStatusText = (TextView) findViewById(R.id.cryogen_status);
        // The CPU temperature label is hidden when unsupported, but updateStatus() still sets its
        // text.
        if (!InputClient.getInstance().cpuTempSupported) {
            cpuTempText.setVisibility(View.GONE);
        }

        // Fills the labels once so they show values before any broadcast arrives.
        updateStatus();

        // Listens for CPU temperature changes, battery changes and device state changes; all three
        // lead to the same refresh.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.input.api.action.CPU_TEMP_CHANGED");
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
        // Registered last, after every view it updates exists; onDestroy removes it.
        registerReceiver(receiver, filter);
    }

    /**
     * The intent and action are ignored; every received broadcast triggers a full updateStatus().
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateStatus();
        }
    };

    public TextView cpuTempText;
    public TextView batteryTempText;
    public TextView cryogenStatusText;

    /**
     * Float.MAX_VALUE marks a missing reading and shows "-". Otherwise one decimal in the default
     * locale, e.g. 42.36 gives "42.4", or "42,4" in locales using a decimal comma.
     */
    public final void updateStatus() {
        Device.DeviceState dev = Device.getInstance().findDevice(deviceId);
        InputClient poller = InputClient.getInstance();
        float cpuTemp = poller.cpuTemperature;
        if (cpuTemp != Float.MAX_VALUE) {
            cpuTempText.setText(Html.fromHtml(getString(R.string.cpu_temp, String.format(Locale.getDefault(), "%.1f", cpuTemp))));
        } else {
            cpuTempText.setText(Html.fromHtml(getString(R.string.cpu_temp, "-")));
        }
        float batteryTemp = poller.batteryTemp;
        if (batteryTemp != Float.MAX_VALUE) {
            batteryTempText.setText(Html.fromHtml(getString(R.string.battery_temp, String.format(Locale.getDefault(), "%.1f", batteryTemp))));
        } else {
            batteryTempText.setText(Html.fromHtml(getString(R.string.battery_temp, "-")));
        }
        // Reads as off when the device is not found or its cryogen flag is false.
        cryogenStatusText.setText(Html.fromHtml(getString(R.string.cryogen_status, getString(dev != null && dev.cryogen ? R.string.cryogen_status_on : R.string.cryogen_status_off))));
    }

    /**
     * Lifecycle overrides here only call through to the base class.
     */
    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
