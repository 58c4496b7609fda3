/*
 * Builds a device settings screen where each control is loaded from the preferences held by
 * GameSettings, mirrored in a field of the activity, and passed back under the same key from its
 * listener when the user changes it. onCreate first narrows the candidate quick key names to those
 * that have a label on a connected device. It then wires switches, seek bars and radio groups in
 * turn; the simulator shape and size controls share one PackedSize and resize a preview view after
 * each change. updateUsbCastState enables the USB cast controls from two fields and must run after
 * both are loaded. onStop passes the pointer choice to OverlayManager and may reboot the
 * InputClient, and MouseListAdapter supplies the rows of the pointer style dialog.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.PackedSize;
import debug.Log2;
import app.minenex.MouseFloatView;
import app.minenex.OverlayManager;
import prefs.PrefsHelper;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;
import com.suke.widget.SwitchButton;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;

/**
 * Activity whose public fields each hold the current value of one setting; onCreate fills them,
 * and updateUsbCastState, onStop and MouseListAdapter read them again afterwards.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Candidate quick key names in display order. onCreate replaces this array with the subset
     * that has a label on some connected device, so afterwards index i matches row i of the quick
     * key spinner, which the spinner listener relies on.
     */
    public String[] keyNames = {"EXT1","H","A","B","LT","LB","M","NONE"};

    public boolean keepAlive;
    public boolean killStuck;
    public boolean hideLogo;
    public boolean showGameTime;
    public boolean privateMode;
    public boolean showSimulator;
    public float simulatorAlpha;
    /**
     * Decoded simulator size and shape, shared by the shape radio group and the three size seek
     * bars; each change to it is packed and handed to settings.setSimulatorSize.
     */
    public PackedSize simulatorConfig;
    public int touchTolerance;
    public int touchTimeTolerance;
    public boolean hidMouseMode;
    public int mouseId;
    /**
     * Pointer opacity as a percentage; views receive mouseAlpha/100f, so the default 100 is fully
     * opaque and 60 gives 0.6.
     */
    public int mouseAlpha;
    public boolean dpadMode;
    /**
     * Read by updateUsbCastState to enable the USB cast switch and by onStop to decide whether to
     * reboot the InputClient.
     */
    public boolean withoutActivateMode;
    public boolean usbCastMode;
    public int usbCastScreen;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        enableBackNavigation();
        setTitle(R.string.device_settings);
        // The title bar back button routes through onBackPressed, so it follows the same path as
        // the system back key.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.onBackPressed();
            }
        });

        final Device device = Device.getInstance();

        // The two lists grow in step: a kept key name and its joined label are appended together,
        // so index i in one matches index i in the other.
        ArrayList<String> keyNameList = new ArrayList<>();
        ArrayList<String> keyLabelList = new ArrayList<>();
        for(int keyNameIndex=0;keyNameIndex<keyNames.length;keyNameIndex++){
            StringBuilder sb = new StringBuilder();
            // Collects the key's labels over all configured devices, but a device only counts if
            // its name appears in the getDevicesByState(2,false) result.
            for(Device.DeviceConfig config : Device.getInstance().configs) {
                boolean isConnected = false;
                for(Device.DeviceState state : device.getDevicesByState(2,false)) {
                    if(state.name.equals(config.getName())){
                        isConnected = true;
                        break;
                    }
                }
                if(isConnected) {
                    final String keyLabelOne = KeyUtils.getKeyLabel(config, keyNames[keyNameIndex]);
                    // A label is skipped if it is empty, if the key is simulated on that device,
                    // or if its text already occurs in the joined string. For example labels X and
                    // Y from two devices give X/Y and a second X is dropped; because contains
                    // matches substrings, a label that is part of an earlier one is dropped as
                    // well.
                    if (!keyLabelOne.isEmpty() && !sb.toString().contains(keyLabelOne) && !config.isSimulated(keyNames[keyNameIndex])) {
                        if (sb.length() > 0) {
                            sb.append("/");
                        }
                        sb.append(keyLabelOne);
                    }
                }
            }
            // A key with no label on any connected device gets no spinner row.
            if(sb.length()>0){
                keyNameList.add(keyNames[keyNameIndex]);
                keyLabelList.add(sb.toString());
            }
        }

        // From here on keyNames holds only the kept keys; the spinner listener and the restore
        // loop below both index into this filtered array.
        keyNames = keyNameList.toArray(new String[keyNameList.size()]);

        final GameSettings settings = GameSettings.getInstance();

        final Spinner quickKeySpinner = (Spinner) findViewById(R.id.quickkey_spinner);
        final ArrayAdapter keyLabelAdapter = new ArrayAdapter(SettingsActivity.this, R.layout.settings_spinner_item, R.id.text, keyLabelList);
        quickKeySpinner.setAdapter(keyLabelAdapter);
        // The chosen row is translated through the filtered keyNames and written under
        // quick_key_name.
        quickKeySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                quickKeySpinner.setSelection(position);
                settings.preferences.edit().putString("quick_key_name", keyNames[position]).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved key by finding its name in the filtered array; if it is absent, for
        // example because its device is not connected, the spinner stays on its first row.
        for(int keyNameIndex=0;keyNameIndex<keyNames.length;keyNameIndex++){
            final String quickKeyName = keyNames[keyNameIndex];
            String value = settings.getQuickKeyName(-1);
            if(quickKeyName.equals(value)){
                quickKeySpinner.setSelection(keyNameIndex);
                break;
            }
        }

        // Each switch below follows the same order: load the field with its default, attach the
        // listener, then set the checked state. The listener updates the field and writes the
        // preference under the same key, so both hold the same value while the screen is open.
        keepAlive = settings.preferences.getBoolean("keep_alive", false);
        SwitchButton keepAliveCheckbox = (SwitchButton) findViewById(R.id.checkbox_keep_alive);
        keepAliveCheckbox.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean isChecked) {
                keepAlive = isChecked;
                settings.preferences.edit().putBoolean("keep_alive", isChecked).apply();
                // Besides being stored, a change is broadcast as KEEP_ALIVE_CHANGED through the
                // settings context for any receiver registered for that action.
                Intent intent = new Intent("com.ixvivel.game.util.action.KEEP_ALIVE_CHANGED");
                settings.context.sendBroadcast(intent);
            }
        });
        keepAliveCheckbox.setChecked(keepAlive);

        killStuck = settings.preferences.getBoolean("kill_stuck", false);
        SwitchButton killStuckCheckbox = (SwitchButton) findViewById(R.id.checkbox_kill_stuck);
        killStuckCheckbox.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean isChecked) {
                killStuck = isChecked;
                PrefsHelper.putBoolean(settings.preferences, "kill_stuck", isChecked);
            }
        });
        killStuckCheckbox.setChecked(killStuck);
        // The kill stuck row is shown only while Device reports a connected mouse; the stored
        // value is loaded and bound either way.
        if(Device.getInstance().mouseConnected){
            findViewById(R.id.ll_kill_stuck).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_kill_stuck).setVisibility(View.GONE);
        }

        hideLogo = settings.preferences.getBoolean("hide_logo", false);
        SwitchButton hideLogoCheckbox = (SwitchButton) findViewById(R.id.checkbox_hide_logo);
        hideLogoCheckbox.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean isChecked) {
                hideLogo = isChecked;
                PrefsHelper.putBoolean(settings.preferences, "hide_logo", isChecked);
            }
        });
        hideLogoCheckbox.setChecked(hideLogo);

        // Unlike the other switches this one defaults to true, and a change also broadcasts
        // GAME_TIME_CHANGED from the activity itself.
        showGameTime = settings.preferences.getBoolean("show_game_time", true);
        SwitchButton showGameTimeCheckbox = (SwitchButton) findViewById(R.id.checkbox_game_time);
        showGameTimeCheckbox.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean isChecked) {
                showGameTime = isChecked;
                PrefsHelper.putBoolean(settings.preferences, "show_game_time", isChecked);
                sendBroadcast(new Intent("com.ixvivel.game.input_client.action.GAME_TIME_CHANGED"));
            }
        });
        showGameTimeCheckbox.setChecked(showGameTime);

        privateMode = settings.preferences.getBoolean("private_mode", false);
        SwitchButton privateModeCheckbox = (SwitchButton) findViewById(R.id.checkbox_private_mode);
        privateModeCheckbox.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean isChecked) {
                privateMode = isChecked;
                PrefsHelper.putBoolean(settings.preferences, "private_mode", isChecked);
            }
        });
        privateModeCheckbox.setChecked(privateMode);

        // The starting value comes from settings.isShowSimulator while changes are written
        // directly under show_simulator; the overlay is refreshed at once instead of waiting for
        // onStop.
        showSimulator = settings.isShowSimulator();
        SwitchButton showSimulatorCheckbox = (SwitchButton) findViewById(R.id.checkbox_show_simulator);
        showSimulatorCheckbox.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean isChecked) {
                showSimulator = isChecked;
                settings.preferences.edit().putBoolean("show_simulator", isChecked).apply();

                OverlayManager.getInstance().updateOverlay();
            }
        });
        showSimulatorCheckbox.setChecked(showSimulator);

        // The seek bar reports ints, so once the user moves it the stored float alpha only takes
        // whole values; each move stores it and refreshes the overlay at once.
        simulatorAlpha = settings.getSimulatorAlpha();
        BubbleSeekBar simulatorAlphaSeekBar = (BubbleSeekBar) findViewById(R.id.simulator_alpha_seekbar);
        simulatorAlphaSeekBar.setProgress(simulatorAlpha);
        simulatorAlphaSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                simulatorAlpha = progress;
                settings.preferences.edit().putFloat("simulator_alpha", simulatorAlpha).apply();
                OverlayManager.getInstance().updateOverlay();
            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch() {

            }
        });

        final View sizeLayout = findViewById(R.id.ll_simulator_size);
        final View widthHeightLayout = findViewById(R.id.ll_simulator_width_height);
        // PackedSize turns the stored simulator size into units, pixel sizes and a shape flag;
        // flags 0 checks the circle option and any other value the rectangle option.
        simulatorConfig = new PackedSize(this,settings.getSimulatorSize());
        final BubbleSeekBar simulatorSizeSeekBar = (BubbleSeekBar) findViewById(R.id.simulator_size_seekbar);
        final BubbleSeekBar simulatorWidthSeekBar = (BubbleSeekBar) findViewById(R.id.seekbar_simulator_width);
        final BubbleSeekBar simulatorHeightSeekBar = (BubbleSeekBar) findViewById(R.id.seekbar_simulator_height);
        if(simulatorConfig.flags == 0){
            ((RadioButton)findViewById(R.id.simulator_shape_circle)).setChecked(true);
        }else{
            ((RadioButton)findViewById(R.id.simulator_shape_rectangle)).setChecked(true);
        }
        ((RadioGroup)findViewById(R.id.simulator_shape)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id matching neither option leaves flags unchanged, but the size is still
                // packed and stored.
                switch(checkedId) {
                    case R.id.simulator_shape_circle:
                        simulatorConfig.flags = 0;
                        break;
                    case R.id.simulator_shape_rectangle:
                        simulatorConfig.flags = 1;
                        break;
                }
                settings.setSimulatorSize(simulatorConfig.pack());
                // Only one size panel is visible: circles use the single size bar, rectangles the
                // width and height bars. The bars are then reset from simulatorConfig so the panel
                // now shown starts from the current values.
                sizeLayout.setVisibility(simulatorConfig.flags == 0 ? View.VISIBLE : View.GONE);
                widthHeightLayout.setVisibility(simulatorConfig.flags == 1 ? View.VISIBLE : View.GONE);
                simulatorSizeSeekBar.setProgress(simulatorConfig.heightUnits);
                simulatorWidthSeekBar.setProgress(simulatorConfig.heightUnits);
                simulatorHeightSeekBar.setProgress(simulatorConfig.widthUnits);

                // Resizes the preview for the new shape. Its width is always heightPx; a circle is
                // made square with heightPx, a rectangle takes widthPx as its height. For example
                // heightPx 120 and widthPx 80 give a 120 by 80 preview with the rectangle
                // background.
                final RelativeLayout rootLayout = findViewById(R.id.root_layout);
                final RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
                rootLayoutParams.width = simulatorConfig.heightPx;
                if(simulatorConfig.flags == 0) {
                    rootLayoutParams.height = simulatorConfig.heightPx;
                    rootLayout.setBackgroundResource(R.drawable.simulator_key_bg);
                }else{
                    rootLayoutParams.height = simulatorConfig.widthPx;
                    rootLayout.setBackgroundResource(R.drawable.simulator_key_rect_bg);
                }
                rootLayout.setLayoutParams(rootLayoutParams);
            }
        });

        // Applies the same preview sizing once at start so the preview matches the stored shape
        // before any control is touched; each later listener repeats this block after storing.
        final RelativeLayout rootLayout = findViewById(R.id.root_layout);
        final RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
        rootLayoutParams.width = simulatorConfig.heightPx;
        if(simulatorConfig.flags == 0) {
            rootLayoutParams.height = simulatorConfig.heightPx;
            rootLayout.setBackgroundResource(R.drawable.simulator_key_bg);
        }else{
            rootLayoutParams.height = simulatorConfig.widthPx;
            rootLayout.setBackgroundResource(R.drawable.simulator_key_rect_bg);
        }
        rootLayout.setLayoutParams(rootLayoutParams);

        simulatorSizeSeekBar.setProgress(simulatorConfig.heightUnits);
        simulatorSizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Changes the config through setHeight, stores the packed value, then resizes the
                // preview with the shared block.
                simulatorConfig.setHeight(progress);
                settings.setSimulatorSize(simulatorConfig.pack());

                final RelativeLayout rootLayout = findViewById(R.id.root_layout);
                final RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
                rootLayoutParams.width = simulatorConfig.heightPx;
                if(simulatorConfig.flags == 0) {
                    rootLayoutParams.height = simulatorConfig.heightPx;
                    rootLayout.setBackgroundResource(R.drawable.simulator_key_bg);
                }else{
                    rootLayoutParams.height = simulatorConfig.widthPx;
                    rootLayout.setBackgroundResource(R.drawable.simulator_key_rect_bg);
                }
                rootLayout.setLayoutParams(rootLayoutParams);
            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch() {

            }
        });

        // This bar starts from heightUnits and, like the size bar, changes the config through
        // setHeight.
        simulatorWidthSeekBar.setProgress(simulatorConfig.heightUnits);
        simulatorWidthSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                simulatorConfig.setHeight(progress);
                settings.setSimulatorSize(simulatorConfig.pack());

                final RelativeLayout rootLayout = findViewById(R.id.root_layout);
                final RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
                rootLayoutParams.width = simulatorConfig.heightPx;
                if(simulatorConfig.flags == 0) {
                    rootLayoutParams.height = simulatorConfig.heightPx;
                    rootLayout.setBackgroundResource(R.drawable.simulator_key_bg);
                }else{
                    rootLayoutParams.height = simulatorConfig.widthPx;
                    rootLayout.setBackgroundResource(R.drawable.simulator_key_rect_bg);
                }
                rootLayout.setLayoutParams(rootLayoutParams);
            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch() {

            }
        });

        simulatorHeightSeekBar.setProgress(simulatorConfig.widthUnits);
        simulatorHeightSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {

                // Sets widthUnits and converts the dp progress to pixels here; at a density of
                // 2.0, progress 40 gives widthPx 80, and the int cast drops any fraction.
                simulatorConfig.widthUnits=progress;
                simulatorConfig.widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress, simulatorConfig.metrics);

                settings.setSimulatorSize(simulatorConfig.pack());

                final RelativeLayout rootLayout = findViewById(R.id.root_layout);
                final RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
                rootLayoutParams.width = simulatorConfig.heightPx;
                if(simulatorConfig.flags == 0) {
                    rootLayoutParams.height = simulatorConfig.heightPx;
                    rootLayout.setBackgroundResource(R.drawable.simulator_key_bg);
                }else{
                    rootLayoutParams.height = simulatorConfig.widthPx;
                    rootLayout.setBackgroundResource(R.drawable.simulator_key_rect_bg);
                }
                rootLayout.setLayoutParams(rootLayoutParams);
            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch() {

            }
        });

        // Shows the panel for the stored shape; the radio listener switches it later.
        sizeLayout.setVisibility(simulatorConfig.flags == 0 ? View.VISIBLE : View.GONE);
        widthHeightLayout.setVisibility(simulatorConfig.flags == 1 ? View.VISIBLE : View.GONE);

        // The show simulator switch stays hidden unless at least one device in the
        // getDevicesByState(2,false) result has a config with simulated keys; the loop stops at
        // the first match.
        View showSimulatorCheckboxLayout = findViewById(R.id.ll_checkbox_show_simulator);
        showSimulatorCheckboxLayout.setVisibility(View.GONE);
        for(Device.DeviceState state : device.getDevicesByState(2,false)) {
            if(device.getConfig(state.name).hasSimulated()){
                showSimulatorCheckboxLayout.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Touch tolerance defaults to 10 and time tolerance to 0; both bars hand every reported
        // value to Log2.putInt along with the preferences.
        touchTolerance = settings.preferences.getInt("touch_tolerance",10);
        BubbleSeekBar touchToleranceSeekBar = (BubbleSeekBar) findViewById(R.id.touch_tolerance_seekbar);
        touchToleranceSeekBar.setProgress(touchTolerance);
        touchToleranceSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                touchTolerance = progress;
                Log2.putInt(settings.preferences,"touch_tolerance",touchTolerance);
            }
            @Override
            public void onStartTrackingTouch() {
            }
            @Override
            public void onStopTrackingTouch() {
            }
        });

        touchTimeTolerance = settings.preferences.getInt("touch_time_tolerance",0);
        BubbleSeekBar touchTimeToleranceSeekBar = (BubbleSeekBar) findViewById(R.id.touch_time_tolerance_seekbar);
        touchTimeToleranceSeekBar.setProgress(touchTimeTolerance);
        touchTimeToleranceSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                touchTimeTolerance = progress;
                Log2.putInt(settings.preferences,"touch_time_tolerance",touchTimeTolerance);
            }
            @Override
            public void onStartTrackingTouch() {
            }
            @Override
            public void onStopTrackingTouch() {
            }
        });

        // The field is loaded from "hid_mouse_mode" and the matching option is checked.
        // The preference is written only when the user changes this group.
        hidMouseMode = settings.preferences.getBoolean("hid_mouse_mode", false);
        ((RadioButton)findViewById(hidMouseMode ? R.id.mouse_mode_hid : R.id.mouse_mode_app)).setChecked(true);
        ((RadioGroup)findViewById(R.id.mouse_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id matching neither option keeps the previous value, which is written again.
                switch(checkedId) {
                    case R.id.mouse_mode_app:
                        hidMouseMode = false;
                        break;
                    case R.id.mouse_mode_hid:
                        hidMouseMode = true;
                        break;
                }
                PrefsHelper.putBoolean(settings.preferences, "hid_mouse_mode", hidMouseMode);
            }
        });

        // The mouse type row is hidden no matter what state the device is in.
        findViewById(R.id.ll_mouse_type).setVisibility(View.GONE);

        // The preview shows the first frame of the stored style at the stored opacity, for example
        // 0.6 for a stored alpha of 60.
        mouseId = settings.preferences.getInt("mouse_id",0);
        mouseAlpha = settings.preferences.getInt("mouse_alpha",100);
        final ImageView mousePointerView = (ImageView) findViewById(R.id.mouse_pointer);
        MouseFloatView.MouseStyle mouseStyle = MouseFloatView.findStyle(mouseId);
        mousePointerView.setImageResource(mouseStyle.frames[0]);
        mousePointerView.setAlpha(mouseAlpha/100f);
        TextView selectMouseView = (TextView) findViewById(R.id.select_mouse_pointer);
        // Underlines the picker link; setFlags replaces all other paint flags, so anti-aliasing is
        // switched back on in the next line.
        selectMouseView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        selectMouseView.getPaint().setAntiAlias(true);
        selectMouseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a new adapter over all styles. The dialog preselects index
                    // 0, while the adapter itself marks the row whose id equals mouseId.
                    MouseListAdapter mouseListAdapter = new MouseListAdapter(MouseFloatView.STYLES);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setSingleChoiceItems(mouseListAdapter, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped index picks the style from STYLES; its id goes to
                            // Log2.putInt with the preferences, the preview is redrawn at the
                            // current alpha, and the dialog closes. The overlay only receives the
                            // new style in onStop.
                            mouseId = MouseFloatView.STYLES[which].id;
                            Log2.putInt(settings.preferences,"mouse_id",mouseId);
                            MouseFloatView.MouseStyle mouseStyle = MouseFloatView.findStyle(mouseId);
                            mousePointerView.setImageResource(mouseStyle.frames[0]);
                            mousePointerView.setAlpha(mouseAlpha/100f);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
        });

        BubbleSeekBar mouseAlphaSeekBar = (BubbleSeekBar) findViewById(R.id.mouse_alpha_seekbar);
        mouseAlphaSeekBar.setProgress(mouseAlpha);
        mouseAlphaSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Opacity moves update the preview at once; the overlay is told in onStop.
                mouseAlpha = progress;
                Log2.putInt(settings.preferences,"mouse_alpha",mouseAlpha);
                mousePointerView.setAlpha(mouseAlpha/100f);
            }
            @Override
            public void onStartTrackingTouch() {
            }
            @Override
            public void onStopTrackingTouch() {
            }
        });

        // Without a connected mouse the whole mouse mode section is hidden.
        if(!Device.getInstance().mouseConnected){
            findViewById(R.id.ll_mouse_mode).setVisibility(View.GONE);
        }

        dpadMode = settings.preferences.getBoolean("dpad_mode",false);
        SwitchButton dpadModeCheckbox = (SwitchButton) findViewById(R.id.checkbox_dpad_mode);
        dpadModeCheckbox.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean isChecked) {
                dpadMode = isChecked;
                PrefsHelper.putBoolean(settings.preferences, "dpad_mode", isChecked);
            }
        });
        dpadModeCheckbox.setChecked(dpadMode);

        // Stored through settings.setWithoutActivateMode instead of directly in the preferences;
        // any change recomputes which USB cast controls are enabled.
        withoutActivateMode = settings.preferences.getBoolean("without_activate_mode",false);
        SwitchButton withoutActivateModeCheckbox = (SwitchButton) findViewById(R.id.checkbox_without_activate_mode);
        withoutActivateModeCheckbox.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean isChecked) {
                withoutActivateMode = isChecked;
                settings.setWithoutActivateMode(isChecked);
                updateUsbCastState();
            }
        });
        withoutActivateModeCheckbox.setChecked(withoutActivateMode);

        // This switch is only enabled while withoutActivateMode is on; a change recomputes whether
        // the screen options are enabled.
        usbCastMode = settings.preferences.getBoolean("usb_cast_mode",false);
        SwitchButton usbCastModeCheckbox = (SwitchButton) findViewById(R.id.checkbox_usb_cast_mode);
        usbCastModeCheckbox.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchView, boolean isChecked) {
                usbCastMode = isChecked;
                PrefsHelper.putBoolean(settings.preferences, "usb_cast_mode", isChecked);
                updateUsbCastState();
            }
        });
        usbCastModeCheckbox.setChecked(usbCastMode);

        // The stored screen value defaults to 1609. Each of the four radio buttons maps to one
        // fixed value; a stored value outside those four leaves none checked until the user picks
        // one.
        usbCastScreen = settings.preferences.getInt("usb_cast_screen",1609);
        if(usbCastScreen == 259) {
            ((RadioButton) findViewById(R.id.usb_cast_mode_screen_4_3)).setChecked(true);
        }else if(usbCastScreen == 324) {
            ((RadioButton) findViewById(R.id.usb_cast_mode_screen_5_4)).setChecked(true);
        }else if(usbCastScreen == 1609) {
            ((RadioButton) findViewById(R.id.usb_cast_mode_screen_16_9)).setChecked(true);
        }else if(usbCastScreen == 1610) {
            ((RadioButton) findViewById(R.id.usb_cast_mode_screen_16_10)).setChecked(true);
        }
        ((RadioGroup)findViewById(R.id.usb_cast_mode_screen)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id matching none of the four keeps the previous value, which is still written
                // back.
                switch(checkedId) {
                    case R.id.usb_cast_mode_screen_4_3:
                        usbCastScreen = 259;
                        break;
                    case R.id.usb_cast_mode_screen_5_4:
                        usbCastScreen = 324;
                        break;
                    case R.id.usb_cast_mode_screen_16_9:
                        usbCastScreen = 1609;
                        break;
                    case R.id.usb_cast_mode_screen_16_10:
                        usbCastScreen = 1610;
                        break;
                }
                Log2.putInt(settings.preferences,"usb_cast_screen",usbCastScreen);
            }
        });
        // Runs only after withoutActivateMode and usbCastMode are both loaded, because it reads
        // both fields.
        updateUsbCastState();

        final ScrollViewExt scrollView = (ScrollViewExt)findViewById(R.id.scrollView);
        // On each scroll every seek bar in the scrolling content is told to correct its offset; a
        // seek bar added to this layout needs the same call here.
        scrollView.setOnScrollChangeListener(new ScrollViewExt.ScrollChangeListener() {
            @Override
            public void onScroll() {
                touchToleranceSeekBar.correctOffsetWhenContainerOnScrolling();
                touchTimeToleranceSeekBar.correctOffsetWhenContainerOnScrolling();
                mouseAlphaSeekBar.correctOffsetWhenContainerOnScrolling();
                simulatorAlphaSeekBar.correctOffsetWhenContainerOnScrolling();
                simulatorSizeSeekBar.correctOffsetWhenContainerOnScrolling();
                simulatorWidthSeekBar.correctOffsetWhenContainerOnScrolling();
                simulatorHeightSeekBar.correctOffsetWhenContainerOnScrolling();
            }
        });
    }

    /**
     * Enables the USB cast switch only while withoutActivateMode is on, and the four screen
     * options only when both it and usbCastMode are on. For example, without-activate on and cast
     * off enables the switch but disables the options. Checked states are left untouched.
     */
    public final void updateUsbCastState(){
        findViewById(R.id.checkbox_usb_cast_mode).setEnabled(withoutActivateMode);
        findViewById(R.id.usb_cast_mode_screen_4_3).setEnabled(withoutActivateMode && usbCastMode);
        findViewById(R.id.usb_cast_mode_screen_5_4).setEnabled(withoutActivateMode && usbCastMode);
        findViewById(R.id.usb_cast_mode_screen_16_9).setEnabled(withoutActivateMode && usbCastMode);
        findViewById(R.id.usb_cast_mode_screen_16_10).setEnabled(withoutActivateMode && usbCastMode);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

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
        // Some settings take effect when the screen stops: InputClient.setParam is called, the
        // overlay receives the chosen pointer style and opacity, and an activated client is
        // rebooted when withoutActivateMode is on.
        InputClient poller = InputClient.getInstance();
        poller.setParam();
        OverlayManager.getInstance().setAlphaAndStyle(mouseId,mouseAlpha);
        if(poller.isActivated() && withoutActivateMode) {
            poller.reboot();
        }
    }

    /**
     * Adapter for the pointer style dialog; rows come from the given array, and the row whose
     * style id equals the activity's mouseId shows the selected marker.
     */
    public final class MouseListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public MouseFloatView.MouseStyle[] items;

        public MouseListAdapter(MouseFloatView.MouseStyle[] items){
            this.items=items;
            this.inflater=LayoutInflater.from(SettingsActivity.this);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            // An index equal to the length yields null; getCount never reports such a row.
            return i==items.length?null:items[i];
        }

        @Override
        public long getItemId(int i) {
            // Returns the style id, or -1 for that out-of-range index; getView compares this value
            // with mouseId.
            MouseFloatView.MouseStyle style = i==items.length?null:items[i];
            return style!=null?style.id:-1;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            MouseItemHolder holder;
            // Rows are recycled: a new view gets a holder stored as its tag, and a reused view
            // hands back that holder, so the child lookups run once per view.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.mouse_list_item,null);
                holder = new MouseItemHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (MouseItemHolder) convertView.getTag();
            }

            MouseFloatView.MouseStyle style = i==items.length?null:items[i];
            holder.pointerView.setImageResource(style.frames[0]);
            holder.nameView.setText(style.displayName);
            // INVISIBLE instead of GONE keeps the marker's space in every row.
            if(mouseId == getItemId(i)){
                holder.selectedView.setVisibility(View.VISIBLE);
            }else{
                holder.selectedView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Caches the three child views of one row so getView can fill them without searching the
         * row again.
         */
        public final class MouseItemHolder{
            public ImageView pointerView;
            public TextView nameView;
            public ImageView selectedView;

            public MouseItemHolder(View v){
                this.pointerView=(ImageView)v.findViewById(R.id.mouse_pointer);
                this.nameView=(TextView)v.findViewById(R.id.mouse_name);
                this.selectedView=(ImageView)v.findViewById(R.id.mouse_selected);
            }
        }
    }
}
