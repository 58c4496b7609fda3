/*
 * Builds a floating settings panel for mouse-related key-mapping options. Most of its values are
 * stored on the device object held by the manager that DeviceManager.getInstance() returns. The
 * constructor inflates the layout and reads each stored value into a seek bar with minus and plus
 * buttons, into a checkbox, or into one of three key rows (stop key, speed stop key, switch key).
 * Out-of-range numbers are reset before they are shown. A key is picked either from a grid of key
 * buttons or, in simple mapping mode, by pressing a key on the input device; a broadcast receiver
 * registered while the panel is attached delivers that press. A chosen key reaches the private
 * setters through the static apply methods; each setter writes the device field, hides the capture
 * grid and redraws its row.
 */
package app.minenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;


import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;

import java.util.List;
import debug.Log2;

/**
 * The panel keeps little state of its own: settings are read from and written straight to
 * keyMappingManager.device, so an edit made here is already on that object before any OK or cancel
 * handler runs.
 */
public final class KeySettingPanel extends RelativeLayout {
    /**
     * Written by the broadcast receiver: the captured key name when the key is accepted, or null
     * after a navigation or wheel key is refused, so null means there is currently nothing
     * acceptable to apply.
     */
    public String pendingKeyName;
    public int editMode = 0;
    /**
     * Copied from the declared layout params of joystick_window_layout, so it can be a
     * MATCH_PARENT or WRAP_CONTENT constant (negative) rather than a pixel size.
     */
    public final int viewWidth;
    public final int viewHeight;
    public final ImageView stopKeyIcon;
    public final DeviceManager keyMappingManager;
    public final Context context;
    public final TextView stopKeyValue;
    /**
     * Captured before any setTextColor call, so KeyUtils.getColor always gets the layout's
     * original colour as its base, whichever key is shown later.
     */
    public final int stopKeyDefaultColor;
    public final TextView addStopKeyButton;
    public final ImageView speedStopKeyIcon;
    public final TextView speedStopKeyValue;
    public final int speedStopKeyDefaultColor;
    public final TextView speedAddStopKeyButton;
    public final TextView mouseFollowedAddSwitchButton;
    public final TextView mouseFollowedSwitchKeyValue;
    public final ImageView mouseFollowedSwitchIcon;
    public final int mouseFollowedSwitchDefaultColor;
    /**
     * Not final because in simple mapping mode the constructor replaces rl_stopkey_grid with
     * rl_stopkey_grid2; the receiver's visibility check and the setters both use whichever grid
     * ends up here.
     */
    public RelativeLayout stopKeyGrid;
    public final TextView stopKeyGridTitle;
    public final RelativeLayout keyMouseKeyGrid;
    /**
     * Assigned only in simple mapping mode and null otherwise; the receiver that writes to these
     * views is likewise registered only in that mode.
     */
    public TextView stopKeyGridValue;
    public TextView stopKeyGridName;
    public TextView stopKeyGridHint;
    public int getViewHeight() {
        return viewHeight;
    }
    public final BroadcastReceiver actionReceiver;
    /**
     * Guards both directions: registering twice would attach a second copy of the same receiver,
     * and unregistering a receiver that is not registered makes Context.unregisterReceiver throw
     * IllegalArgumentException.
     */
    public boolean receiverRegistered;
    /**
     * Time of a first M1 press that is waiting for its confirming second press; 0 means none is
     * waiting, and any other key resets it to 0.
     */
    public long lastM1PressTime = 0L;
    /** Which key the stop-key grid picks: 0 the stop key, 1 the speed stop key, 2 the switch key. */
    public int unusedIndex;

    public int getViewWidth() {
        return viewWidth;
    }


    /**
     * Registers the receiver only in simple mapping mode, because only then do stopKeyGridValue
     * and the other capture-grid views exist for onReceive to update.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!GameSettings.getInstance().isSimpleMappingKey()) {
            return;
        }
        if (!receiverRegistered) {
            // The flag is set before registering, so a repeated attach cannot register the same
            // receiver again.
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            context.registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * Paired with onAttachedToWindow, so the receiver is never left registered on the context
     * after the panel leaves its window.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiverRegistered) {
            context.unregisterReceiver(actionReceiver);
            receiverRegistered = false;
        }
    }


    public KeySettingPanel(Context context) {
        super(context);
        this.pendingKeyName = null;
        // Created before the views are looked up, but it cannot run until onAttachedToWindow
        // registers it, by which time the constructor has assigned every field it reads.
        this.actionReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Declared outside the condition so the DEV_ID check can store the value inline
                // and reuse it below to choose the device config.
                int intExtra;
                String action = intent.getAction();
                if (action != null) {
                    if (!action.equals("com.ixvivel.input.api.action.HANDLE_ACTION")) {
                        return;
                    }
                    // Only handle the event while the capture grid is VISIBLE, the action name
                    // extra is 23 and the event comes from the current device index. A missing
                    // DEV_ID defaults to -1, so it matches only if deviceIndex is -1 too.
                    if (stopKeyGrid.getVisibility() != View.VISIBLE || intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0) != 23 || (intExtra = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1)) != DeviceManager.getInstance().deviceIndex) {
                        return;
                    }

                    Device device = Device.getInstance();
                    // The config is chosen by the name of the device that sent the event, so label
                    // and name lookups use that device's key table.
                    Device.DeviceConfig inputManager = device.getConfig(device.getConfigName(intExtra));
                    int actionData = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
                    // label is the text shown to the user; str2 is the raw key name that is stored
                    // and checked against the navigation and wheel rules.
                    String label = inputManager.getLabel(actionData);
                    String str2 = inputManager.getName(actionData);
                    // A code with no label in this config is ignored outright, leaving
                    // pendingKeyName and the displayed text unchanged.
                    if (label == null) {
                        return;
                    }
                    // M1 is only taken on a second press within 200 ms
                    if ("M1".equals(str2)) {
                        // Example: a first M1 at t=1000 ms stores 1000 and returns. A second at
                        // 1150 is 150 ms later, which is within 200 ms, so it falls through and is
                        // accepted. A second at 1300 is 300 ms later, so 1300 is stored and the
                        // press is swallowed again. The stored time is not cleared after an
                        // accepted press, so another M1 at 1180 would also be accepted.
                        if (lastM1PressTime == 0 || System.currentTimeMillis() - lastM1PressTime > 200) {
                            lastM1PressTime = System.currentTimeMillis();
                            return;
                        }
                    } else {
                        // Any other key cancels a waiting M1, so the two M1 presses must come with
                        // no other key between them.
                        lastM1PressTime = 0;
                    }
                    // Navigation keys for the current profile are refused: the pending name is
                    // cleared so OK has nothing to apply, and a hint explains why.
                    if (KeyUtils.isNavigate(keyMappingManager.profileId, str2)) {
                        pendingKeyName = null;
                        stopKeyGridValue.setText("");
                        stopKeyGridHint.setText(R.string.navigatekey_disable);
                    } else if (!"WHEEL".equals(str2) && !"WHEELUP".equals(str2) && !"WHEELDOWN".equals(str2)) {
                        // Accepted key: the raw name is kept for applying and the label is shown,
                        // with any earlier refusal hint cleared.
                        pendingKeyName = str2;
                        stopKeyGridValue.setText(label);
                        stopKeyGridHint.setText("");
                    } else {
                        // Wheel names are refused the same way as navigation keys, with their own
                        // hint.
                        pendingKeyName = null;
                        stopKeyGridValue.setText("");
                        stopKeyGridHint.setText(R.string.wheel_disable);
                    }

                }
            }
        };
        this.context = context;
        this.keyMappingManager = DeviceManager.getInstance();
        // Inflates straight into this panel, so every findViewById below searches the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.floatview_property_tool_mouse, this);
        View findViewById = findViewById(R.id.joystick_window_layout);
        // Read before any layout pass, so these are the values declared in XML rather than
        // measured sizes.
        this.viewWidth = findViewById.getLayoutParams().width;
        this.viewHeight = findViewById.getLayoutParams().height;
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(new StopKeyCancelListener(this));
        ((TextView) findViewById(R.id.tv_ok)).setOnClickListener(new StopKeyOkListener(this));
        this.stopKeyGrid = (RelativeLayout) findViewById(R.id.rl_stopkey_grid);
        this.keyMouseKeyGrid = (RelativeLayout) findViewById(R.id.rl_keymouse_key_grid);
        this.stopKeyGridTitle = (TextView) findViewById(R.id.tv_stopkey_grid_title);
        if (GameSettings.getInstance().isSimpleMappingKey()) {
            // In simple mapping mode the capture grid is rl_stopkey_grid2 instead of the grid
            // found above. The grid that keyMouseKeyGrid would have filled is left empty in this
            // mode.
            this.stopKeyGrid = (RelativeLayout) findViewById(R.id.rl_stopkey_grid2);
            this.stopKeyGridValue = (TextView) this.stopKeyGrid.findViewById(R.id.tv_key);
            this.stopKeyGridHint = (TextView) this.stopKeyGrid.findViewById(R.id.tv_hint);
            this.stopKeyGridName = (TextView) this.stopKeyGrid.findViewById(R.id.tv_title);
            // tv_cancel and tv_ok are looked up inside the grid because the panel-level lookups
            // above already matched the first views with those ids; these are the grid's own
            // buttons.
            this.stopKeyGrid.findViewById(R.id.tv_cancel).setOnClickListener(new StopKeyGridCancelListener(this));
            this.stopKeyGrid.findViewById(R.id.tv_ok).setOnClickListener(new StopKeyGridOkListener(this));
        } else {
            int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
            int dimensionPixelOffset2 = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
            // Columns per grid row: 12 in landscape, cut to 8 when the real display is taller than
            // wide. getRealMetrics includes the system bar areas.
            int i = 12;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                i = 8;
            }
            List<String> keyNames = DeviceManager.getInstance().getConfig().getKeyNames();
            int color = context.getResources().getColor(R.color.color_gray_80);
            // The gap between cells is half the difference between the pressed and normal icon
            // widths. Example: pressed 60 px and normal 50 px gives a 5 px gap, so columns are 55
            // px apart.
            int j = (context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) - context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 2;
            // Positions use i2, which also counts the skipped JOYSTICK and NONE entries, so each
            // skipped name leaves an empty cell in the grid.
            for (int i2 = 0; i2 < keyNames.size(); i2++) {
                String str = keyNames.get(i2);
                if (!"JOYSTICK".equals(str) && !"NONE".equals(str)) {
                    TextView textView = new TextView(this.context);
                    textView.setLayoutParams(new LayoutParams(dimensionPixelOffset, dimensionPixelOffset2));
                    textView.setText(KeyUtils.getKeyLabel(null, str));
                    // The hint holds the raw key name, while the text holds the display label from
                    // KeyUtils.getKeyLabel.
                    textView.setHint(keyNames.get(i2));
                    // Navigation, MOUSE and wheel keys are shown grey and disabled. A disabled
                    // view does not fire its click listener on touch, so these keys cannot be
                    // picked even though every cell gets ActionDispatchListener.
                    if (!KeyUtils.isNavigate(this.keyMappingManager.profileId, str) && !"MOUSE".equals(str) && !"WHEEL".equals(str) && !"WHEELUP".equals(str) && !"WHEELDOWN".equals(str)) {
                        textView.setEnabled(true);
                        textView.setTextColor(Color.CYAN);
                    } else {
                        textView.setEnabled(false);
                        textView.setTextColor(color);
                    }
                    textView.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setOnClickListener(new ActionDispatchListener(this, str));
                    this.keyMouseKeyGrid.addView(textView);
                    // Example with 12 columns, a 50x50 cell and a 5 px gap: i2=13 gives row 1 and
                    // column 1, so x = 1*55 = 55 and y = 1*55 = 55.
                    int i4 = i2 / i;
                    textView.setX((i2 % i) * (dimensionPixelOffset + j));
                    textView.setY(i4 * (j + dimensionPixelOffset2));
                }
            }
        }
        ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new CancelButtonListener(this));
        this.stopKeyValue = (TextView) findViewById(R.id.value_stop_key);
        // Taken before the row is filled in, so the colour passed later to KeyUtils.getColor is
        // the XML default and not a colour from an earlier key.
        this.stopKeyDefaultColor = this.stopKeyValue.getCurrentTextColor();
        this.stopKeyIcon = (ImageView) findViewById(R.id.value_stop_key_icon);
        this.addStopKeyButton = (TextView) findViewById(R.id.add_stop_key);
        this.addStopKeyButton.setOnClickListener(new MacroClickListener(this));
        // A null name means no stop key is set: both value views are hidden and the button offers
        // add. Any name shows the key and turns the button into delete.
        String str = this.keyMappingManager.device.pressCodes;
        if (str != null) {
            // For the key "H" with no mouse present, the logo icon is shown in place of a text
            // label. Every other case, including "H" with a mouse, shows the label in the key's
            // colour.
            if ("H".equals(str)) {
                DeviceManager.getInstance();
                if (!DeviceManager.hasMouse()) {
                    this.stopKeyIcon.setImageResource(R.drawable.logo);
                    this.stopKeyIcon.setVisibility(VISIBLE);
                } else {
                    this.stopKeyValue.setText(KeyUtils.getKeyLabel(null, str));
                    this.stopKeyValue.setTextColor(KeyUtils.getColor(this.stopKeyDefaultColor, null, str));
                    this.stopKeyValue.setVisibility(VISIBLE);
                }
            } else {
                this.stopKeyValue.setText(KeyUtils.getKeyLabel(null, str));
                this.stopKeyValue.setTextColor(KeyUtils.getColor(this.stopKeyDefaultColor, null, str));
                this.stopKeyValue.setVisibility(VISIBLE);
            }
            TextView button = this.addStopKeyButton;
            button.setText(this.context.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            this.stopKeyValue.setVisibility(GONE);
            this.stopKeyIcon.setVisibility(GONE);
            TextView button2 = this.addStopKeyButton;
            button2.setText(this.context.getResources().getString(R.string.property_setting_macro_add));
        }
        Button button3 = (Button) findViewById(R.id.checkbox_mouse_lock_unlock_call);
        findViewById(R.id.ll_checkbox_mouse_lock_unlock_call).setOnClickListener(new ToggleClickListener(this, button3));
        // 0 is shown as unchecked and any non-zero value as checked; the same rule applies to
        // axisInvert, axisScale and touchMode below.
        if (this.keyMappingManager.device.tickBias == 0) {
            button3.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            button3.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        }
        TextView textView3 = (TextView) findViewById(R.id.value_1);
        // A stored value outside 0..50 is reset to 25 and written back to the device at once, so
        // the reset persists even if the panel is then cancelled. Example: -3 becomes 25.
        if (this.keyMappingManager.device.pressCount < 0 || this.keyMappingManager.device.pressCount > 50) {
            this.keyMappingManager.device.pressCount = 25;
        }
        textView3.setText(String.valueOf(this.keyMappingManager.device.pressCount));
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_1);
        // setMin exists only from API 26. On older versions a SeekBar's minimum is already 0, so
        // the range is 0..50 everywhere.
        if (Build.VERSION.SDK_INT >= 26) {
            seekBar.setMin(0);
        }
        // The maximum matches the range checked above, so setProgress never clips the stored
        // value.
        seekBar.setMax(50);
        seekBar.setProgress(this.keyMappingManager.device.pressCount);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, textView3));
        ((Button) findViewById(R.id.btn_minus_1)).setOnClickListener(new MinusButtonListener(this, seekBar, textView3));
        ((Button) findViewById(R.id.btn_plus_1)).setOnClickListener(new PressCountPlusListener(this, seekBar, textView3));
        TextView textView4 = (TextView) findViewById(R.id.value_2);
        if (this.keyMappingManager.device.pressKeys < 0 || this.keyMappingManager.device.pressKeys > 50) {
            this.keyMappingManager.device.pressKeys = 25;
        }
        textView4.setText(String.valueOf(this.keyMappingManager.device.pressKeys));
        SeekBar seekBar2 = (SeekBar) findViewById(R.id.seekbar_2);
        if (Build.VERSION.SDK_INT >= 26) {
            seekBar2.setMin(0);
        }
        seekBar2.setMax(50);
        seekBar2.setProgress(this.keyMappingManager.device.pressKeys);
        seekBar2.setOnSeekBarChangeListener(new SeekBarListener2(this, textView4));
        ((Button) findViewById(R.id.btn_minus_2)).setOnClickListener(new MinusButtonListener2(this, seekBar2, textView4));
        ((Button) findViewById(R.id.btn_plus_2)).setOnClickListener(new PlusButtonListener2(this, seekBar2, textView4));
        TextView textView5 = (TextView) findViewById(R.id.release_value);
        // Same reset pattern on a wider range: anything outside 0..500 becomes the midpoint 250.
        if (this.keyMappingManager.device.axisIndex < 0 || this.keyMappingManager.device.axisIndex > 500) {
            this.keyMappingManager.device.axisIndex = 250;
        }
        textView5.setText(String.valueOf(this.keyMappingManager.device.axisIndex));
        SeekBar seekBar3 = (SeekBar) findViewById(R.id.release_seekbar);
        if (Build.VERSION.SDK_INT >= 26) {
            seekBar3.setMin(0);
        }
        seekBar3.setMax(500);
        seekBar3.setProgress(this.keyMappingManager.device.axisIndex);
        seekBar3.setOnSeekBarChangeListener(new ReleaseSeekBarListener(this, textView5));
        ((Button) findViewById(R.id.release_btn_minus)).setOnClickListener(new ReleaseMinusButtonListener(this, seekBar3, textView5));
        ((Button) findViewById(R.id.release_btn_plus)).setOnClickListener(new ReleasePlusButtonListener(this, seekBar3, textView5));
        this.speedStopKeyValue = (TextView) findViewById(R.id.speed_value_stop_key);
        this.speedStopKeyDefaultColor = this.speedStopKeyValue.getCurrentTextColor();
        this.speedStopKeyIcon = (ImageView) findViewById(R.id.speed_value_stop_key_icon);
        this.speedAddStopKeyButton = (TextView) findViewById(R.id.speed_add_stop_key);
        this.speedAddStopKeyButton.setOnClickListener(new SpeedAddStopKeyListener(this));
        // The speed stop key row follows the same null, "H" and label rules as the stop key row,
        // but reads axisName.
        String str2 = this.keyMappingManager.device.axisName;
        if (str2 != null) {
            if ("H".equals(str2)) {
                DeviceManager.getInstance();
                if (!DeviceManager.hasMouse()) {
                    this.speedStopKeyIcon.setImageResource(R.drawable.logo);
                    this.speedStopKeyIcon.setVisibility(VISIBLE);
                } else {
                    this.speedStopKeyValue.setText(KeyUtils.getKeyLabel(null, str2));
                    this.speedStopKeyValue.setTextColor(KeyUtils.getColor(this.speedStopKeyDefaultColor, null, str2));
                    this.speedStopKeyValue.setVisibility(VISIBLE);
                }
            } else {
                this.speedStopKeyValue.setText(KeyUtils.getKeyLabel(null, str2));
                this.speedStopKeyValue.setTextColor(KeyUtils.getColor(this.speedStopKeyDefaultColor, null, str2));
                this.speedStopKeyValue.setVisibility(VISIBLE);
            }
            TextView textView6 = this.speedAddStopKeyButton;
            textView6.setText(this.context.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            this.speedStopKeyValue.setVisibility(GONE);
            this.speedStopKeyIcon.setVisibility(GONE);
            TextView textView7 = this.speedAddStopKeyButton;
            textView7.setText(this.context.getResources().getString(R.string.property_setting_macro_add));
        }
        TextView textView8 = (TextView) findViewById(R.id.speed_value_1);
        // Reset to 25 when outside 0..50, as for pressCount.
        if (this.keyMappingManager.device.pressNames < 0 || this.keyMappingManager.device.pressNames > 50) {
            this.keyMappingManager.device.pressNames = 25;
        }
        textView8.setText(String.valueOf(this.keyMappingManager.device.pressNames));
        SeekBar seekBar4 = (SeekBar) findViewById(R.id.speed_seekbar_1);
        if (Build.VERSION.SDK_INT >= 26) {
            seekBar4.setMin(0);
        }
        seekBar4.setMax(50);
        seekBar4.setProgress(this.keyMappingManager.device.pressNames);
        seekBar4.setOnSeekBarChangeListener(new SpeedSeekBarListener(this, textView8));
        ((Button) findViewById(R.id.speed_btn_minus_1)).setOnClickListener(new SpeedMinusButtonListener(this, seekBar4, textView8));
        ((Button) findViewById(R.id.speed_btn_plus_1)).setOnClickListener(new SpeedPlusButtonListener(this, seekBar4, textView8));
        TextView textView9 = (TextView) findViewById(R.id.speed_value_2);
        // Same 0..50 range with default 25.
        if (this.keyMappingManager.device.pressMode < 0 || this.keyMappingManager.device.pressMode > 50) {
            this.keyMappingManager.device.pressMode = 25;
        }
        textView9.setText(String.valueOf(this.keyMappingManager.device.pressMode));
        SeekBar seekBar5 = (SeekBar) findViewById(R.id.speed_seekbar_2);
        if (Build.VERSION.SDK_INT >= 26) {
            seekBar5.setMin(0);
        }
        seekBar5.setMax(50);
        seekBar5.setProgress(this.keyMappingManager.device.pressMode);
        seekBar5.setOnSeekBarChangeListener(new SpeedSeekBarListener2(this, textView9));
        ((Button) findViewById(R.id.speed_btn_minus_2)).setOnClickListener(new SpeedMinusButtonListener2(this, seekBar5, textView9));
        ((Button) findViewById(R.id.speed_btn_plus_2)).setOnClickListener(new SpeedPlusButtonListener2(this, seekBar5, textView9));
        Button button4 = (Button) findViewById(R.id.checkbox_mouse_followed_left);
        findViewById(R.id.ll_checkbox_mouse_followed_left).setOnClickListener(new MouseFollowedLeftCheckboxListener(this, button4));
        if (this.keyMappingManager.device.axisInvert == 0) {
            button4.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            button4.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        }
        Button button5 = (Button) findViewById(R.id.checkbox_mouse_followed_right);
        findViewById(R.id.ll_checkbox_mouse_followed_right).setOnClickListener(new MouseFollowedRightCheckboxListener(this, button5));
        if (this.keyMappingManager.device.axisScale == 0) {
            button5.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            button5.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        }
        this.mouseFollowedSwitchKeyValue = (TextView) findViewById(R.id.mouse_followed_switch_key);
        this.mouseFollowedSwitchDefaultColor = this.mouseFollowedSwitchKeyValue.getCurrentTextColor();
        this.mouseFollowedSwitchIcon = (ImageView) findViewById(R.id.mouse_followed_switch_key_icon);
        this.mouseFollowedAddSwitchButton = (TextView) findViewById(R.id.mouse_followed_add_switch_key);
        this.mouseFollowedAddSwitchButton.setOnClickListener(new MouseFollowedAddSwitchListener(this));
        // The switch key row uses wheelName with the same display rules as the two stop key rows.
        String str3 = this.keyMappingManager.device.wheelName;
        if (str3 != null) {
            if ("H".equals(str3)) {
                DeviceManager.getInstance();
                if (!DeviceManager.hasMouse()) {
                    this.mouseFollowedSwitchIcon.setImageResource(R.drawable.logo);
                    this.mouseFollowedSwitchIcon.setVisibility(VISIBLE);
                } else {
                    this.mouseFollowedSwitchKeyValue.setText(KeyUtils.getKeyLabel(null, str3));
                    this.mouseFollowedSwitchKeyValue.setTextColor(KeyUtils.getColor(this.mouseFollowedSwitchDefaultColor, null, str3));
                    this.mouseFollowedSwitchKeyValue.setVisibility(VISIBLE);
                }
            } else {
                this.mouseFollowedSwitchKeyValue.setText(KeyUtils.getKeyLabel(null, str3));
                this.mouseFollowedSwitchKeyValue.setTextColor(KeyUtils.getColor(this.mouseFollowedSwitchDefaultColor, null, str3));
                this.mouseFollowedSwitchKeyValue.setVisibility(VISIBLE);
            }
            TextView textView10 = this.mouseFollowedAddSwitchButton;
            textView10.setText(this.context.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            this.mouseFollowedSwitchKeyValue.setVisibility(GONE);
            this.mouseFollowedSwitchIcon.setVisibility(GONE);
            TextView textView11 = this.mouseFollowedAddSwitchButton;
            textView11.setText(this.context.getResources().getString(R.string.property_setting_macro_add));
        }
        Button button6 = (Button) findViewById(R.id.checkbox_mouse_rect);
        findViewById(R.id.ll_checkbox_mouse_rect).setOnClickListener(new MouseRectCheckboxListener(this, button6));
        if (this.keyMappingManager.device.touchMode == 0) {
            button6.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            button6.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        }
    }


    /**
     * An unsupported key returns before anything changes, so the device field keeps its old value
     * and the capture grid stays open.
     */
    private void setSpeedStopKey(String str) {
        if (!KeyUtils.isKeySupported(null, str)) {
            return;
        }
        // The field is written before the grid is hidden and the row redrawn, so the device holds
        // the new key even if the redraw fails.
        this.keyMappingManager.device.axisName = str;
        this.stopKeyGrid.setVisibility(GONE);
        // The logo is shown only for "H" without a mouse. The text view is not hidden on that
        // path, so an old label set earlier stays visible next to the icon.
        if ("H".equals(str)) {
            DeviceManager.getInstance();
            if (!DeviceManager.hasMouse()) {
                this.speedStopKeyIcon.setImageResource(R.drawable.logo);
                this.speedStopKeyIcon.setVisibility(VISIBLE);
            } else {
                this.speedStopKeyValue.setText(KeyUtils.getKeyLabel(null, str));
                this.speedStopKeyValue.setTextColor(KeyUtils.getColor(this.speedStopKeyDefaultColor, null, str));
                this.speedStopKeyValue.setVisibility(VISIBLE);
            }
        } else {
            this.speedStopKeyValue.setText(KeyUtils.getKeyLabel(null, str));
            this.speedStopKeyValue.setTextColor(KeyUtils.getColor(this.speedStopKeyDefaultColor, null, str));
            this.speedStopKeyValue.setVisibility(VISIBLE);
        }
        TextView button = this.speedAddStopKeyButton;
        // The row now holds a key, so the button is given the delete string, matching what the
        // constructor shows for a non-null key.
        Log2.setText(this.context, R.string.property_setting_macro_delete, button);
    }

    /**
     * Same steps as setSpeedStopKey, but it writes pressCodes and updates the stop key row.
     */
    private void setStopKey(String str) {
        if (!KeyUtils.isKeySupported(null, str)) {
            return;
        }
        // Only a supported key reaches this write; refused keys leave the stored stop key
        // unchanged.
        this.keyMappingManager.device.pressCodes = str;
        this.stopKeyGrid.setVisibility(GONE);
        if ("H".equals(str)) {
            DeviceManager.getInstance();
            if (!DeviceManager.hasMouse()) {
                this.stopKeyIcon.setImageResource(R.drawable.logo);
                this.stopKeyIcon.setVisibility(VISIBLE);
            } else {
                this.stopKeyValue.setText(KeyUtils.getKeyLabel(null, str));
                this.stopKeyValue.setTextColor(KeyUtils.getColor(this.stopKeyDefaultColor, null, str));
                this.stopKeyValue.setVisibility(VISIBLE);
            }
        } else {
            this.stopKeyValue.setText(KeyUtils.getKeyLabel(null, str));
            this.stopKeyValue.setTextColor(KeyUtils.getColor(this.stopKeyDefaultColor, null, str));
            this.stopKeyValue.setVisibility(VISIBLE);
        }
        TextView button = this.addStopKeyButton;
        Log2.setText(this.context, R.string.property_setting_macro_delete, button);
    }

    /**
     * Same steps again for the switch key, stored in wheelName and shown in the mouse-followed
     * switch row.
     */
    private void setSwitchStopKey(String str) {
        if (!KeyUtils.isKeySupported(null, str)) {
            return;
        }
        this.keyMappingManager.device.wheelName = str;
        this.stopKeyGrid.setVisibility(GONE);
        if ("H".equals(str)) {
            DeviceManager.getInstance();
            if (!DeviceManager.hasMouse()) {
                this.mouseFollowedSwitchIcon.setImageResource(R.drawable.logo);
                this.mouseFollowedSwitchIcon.setVisibility(VISIBLE);
            } else {
                this.mouseFollowedSwitchKeyValue.setText(KeyUtils.getKeyLabel(null, str));
                this.mouseFollowedSwitchKeyValue.setTextColor(KeyUtils.getColor(this.mouseFollowedSwitchDefaultColor, null, str));
                this.mouseFollowedSwitchKeyValue.setVisibility(VISIBLE);
            }
        } else {
            this.mouseFollowedSwitchKeyValue.setText(KeyUtils.getKeyLabel(null, str));
            this.mouseFollowedSwitchKeyValue.setTextColor(KeyUtils.getColor(this.mouseFollowedSwitchDefaultColor, null, str));
            this.mouseFollowedSwitchKeyValue.setVisibility(VISIBLE);
        }
        TextView button = this.mouseFollowedAddSwitchButton;
        Log2.setText(this.context, R.string.property_setting_macro_delete, button);
    }

    // Entry points for the listeners, which cannot reach the private setters
    public static void applySwitchStopKey(KeySettingPanel panel, String str) {
        // Goes through the same support check as the other setters, so a listener may pass any
        // name, including null, without checking it first.
        panel.setSwitchStopKey(str);
    }

    public static void applySpeedStopKey(KeySettingPanel panel, String str) {
        panel.setSpeedStopKey(str);
    }

    public static void applyStopKey(KeySettingPanel panel, String str) {
        panel.setStopKey(str);
    }

}
