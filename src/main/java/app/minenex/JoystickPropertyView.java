/*
 * Builds the floating property panel for a joystick mapping and binds every control straight to
 * fields of the DeviceManager singleton's current device, so each change is written at once. OK
 * sends a result broadcast and cancel sets the device to null; both close the overlay's keyboard
 * view. The stop key and the navigate stop key are chosen in a picker panel that takes one of
 * three forms, depending on whether a mouse is connected and whether simple mapping is on: gamepad
 * buttons, a generated grid of keys, or a hardware-input panel fed by keyReceiver. The add button
 * that opens the picker sets keyTarget, and keyTarget decides which of the two setters gets the
 * pick. Five slider rows pair a SeekBar with minus and plus buttons, each clamped to its own
 * range, and three option groups handle navigate mode, radius-change mode and keep-pressing. The
 * receiver is registered on attach only when simple mapping is on, and it is unregistered on
 * detach.
 */
package app.minenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;

import java.util.List;
import util.MathUtil;

/**
 * Keeps no model of its own: every value shown is read from and written back to gameState.device,
 * so that object must exist before construction.
 */
public final class JoystickPropertyView extends RelativeLayout {
    
    /**
     * Copied from the layout params of joystick_window_layout at construction. Because they are
     * the params' values, a MATCH_PARENT or WRAP_CONTENT setting comes back as its negative
     * constant, not a measured size.
     */
    public final int layoutWidth;
    public final int layoutHeight;
    
    public final TextView stopKeyValue;
    public final ImageView stopKeyIcon;
    public final TextView addStopKeyButton;
    /**
     * The stop-key label's original text color. It is the base color passed to KeyUtils.getColor
     * for both the stop and the navigate stop labels.
     */
    public final int defaultTextColor;
    
    public final TextView navigateStopKeyValue;
    public final ImageView navigateStopKeyIcon;
    public final TextView addNavigateStopKeyButton;
    
    /**
     * Holds the generated key grid used when a mouse is connected without simple mapping; key
     * views are added and positioned by hand.
     */
    public final RelativeLayout keyMouseGrid;
    /**
     * The DeviceManager singleton; its device field is the object every control edits in place.
     */
    public final DeviceManager gameState;
    public final Context context;
    /**
     * Radius bounds in density-independent units: pixel sizes divided by display density, plus
     * 0.5, then truncated. They bound the radius seek bar and its buttons.
     */
    public final int minRadius;
    public final int maxRadius;

    public final SeekBar sensitivitySeekBar;
    public final TextView sensitivityValue;
    public final SeekBar alphaSeekBar;
    public final TextView alphaValue;
    public final SeekBar scaleSeekBar;
    public final TextView scaleValue;
    public final SeekBar delaySeekBar;
    public final TextView delayValue;
    public final SeekBar radiusSeekBar;
    public final TextView radiusValue;
    /**
     * keyValueView and hintView are only assigned in the mouse plus simple-mapping branch. The add
     * buttons test that keyValueView was assigned before touching them.
     */
    public TextView keyValueView;
    public TextView hintView;
    /**
     * Starts as rl_stopkey_grid and is swapped for rl_stopkey_grid2 in the simple-mapping branch,
     * so listeners read this field rather than a local copy.
     */
    public RelativeLayout keyGridPanel;
    /**
     * The title of whichever panel keyGridPanel ends on; each add button rewrites it to show which
     * key is being picked.
     */
    public TextView titleView;

    // 0 = the picked key becomes the stop key, 1 = the navigate-by-mouse stop key
    public int keyTarget = 0;

    /**
     * Key name from the last accepted hardware event, held until the panel's OK commits it; null
     * when nothing valid is pending.
     */
    public String pendingKey = null;
    /**
     * Ensures the receiver is registered at most once and unregistered only when registered,
     * because unregisterReceiver throws for a receiver that is not registered.
     */
    public boolean receiverRegistered;
    
    /**
     * Turns one hardware key event into a pending key while the simple-mapping panel is open. It
     * never commits the key; that is left to the panel's OK button.
     */
    public final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctx, Intent i) {
            String act = i.getAction();
            if (act == null) return;
            if (act.equals("com.ixvivel.input.api.action.HANDLE_ACTION")) {
                // keyValueView is null outside the simple-mapping branch, and events are ignored
                // unless the picker is showing, so presses during normal use leave pendingKey
                // alone.
                if (keyValueView == null || keyGridPanel.getVisibility() != View.VISIBLE) return;
                int type = i.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0);
                // Only actions whose name extra equals 0x17 go on; a missing extra reads as 0 and
                // is dropped.
                if (type != 0x00000017) return;
                // Events from any device other than DeviceManager's current deviceIndex are
                // ignored; a missing DEV_ID extra reads as -1.
                int devIdFlt = i.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                if (devIdFlt != DeviceManager.getInstance().deviceIndex) {
                    return;
                }
                Device dev = Device.getInstance();
                // The device's hardware config maps the action data value to a display label and a
                // key name; a null label marks an unknown value, and the event is dropped.
                Device.DeviceConfig hardwareCfg = dev.getConfig(dev.getConfigName(devIdFlt));
                int val = i.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
                String lbl = hardwareCfg.getLabel(val);
                String keycode = hardwareCfg.getName(val);
                if (lbl == null) return;

                // M1 is only accepted when pressed twice within 200 ms
                if ("M1".equals(keycode)) {
                    // Example: a press at t=1000 stores 1000 and returns. A press at t=1150 is 150
                    // ms later, so it goes on and 1000 stays stored. A press at t=1300 is 300 ms
                    // after 1000, so it is stored and swallowed again.
                    if (lastM1Press == 0 || (System.currentTimeMillis() - lastM1Press) > 200) {
                        lastM1Press = System.currentTimeMillis();
                        return;
                    }
                } else {
                    // Any other key clears the timer, so two M1 presses separated by another key
                    // do not count as a pair.
                    lastM1Press = 0;
                }

                // Navigate keys and wheel inputs cannot be stop keys. The pending key is cleared
                // and the hint says why, so OK then just closes the panel.
                if (KeyUtils.isNavigate(gameState.profileId, keycode)) {
                    pendingKey = null;
                    keyValueView.setText("");
                    hintView.setText(R.string.navigatekey_disable);
                } else if ("WHEEL".equals(keycode) || "WHEELUP".equals(keycode) || "WHEELDOWN".equals(keycode)) {
                    pendingKey = null;
                    keyValueView.setText("");
                    hintView.setText(R.string.wheel_disable);
                } else {
                    // Accepted key: its name is held for OK and its label is shown.
                    pendingKey = keycode;
                    keyValueView.setText(lbl);
                    hintView.setText("");
                }
            }
        }
    };
    
    /**
     * Needs gameState.device to be non-null, since nearly every step reads or writes it; each
     * control is wired here and given its starting state from that object.
     */
    public JoystickPropertyView(Context ctx) {
        super(ctx);
        this.context = ctx;
        this.gameState = DeviceManager.getInstance();
        LayoutInflater.from(ctx).inflate(R.layout.floatview_property_tool_joystick, this);
        View joystickLayout = findViewById(R.id.joystick_window_layout);
        layoutWidth = joystickLayout.getLayoutParams().width;
        layoutHeight = joystickLayout.getLayoutParams().height;
        // Example: a 1080 px wide screen, a 120 px ball and density 3 give (540 - 60) / 3 = 160,
        // plus 0.5, truncated to 160.
        maxRadius = (int) (((JoystickMappingView.getScreenWidth() / 2) - (ctx.getResources().getDimensionPixelSize(R.dimen.float_mapping_joystick_ball_width) / 2)) / ctx.getResources().getDisplayMetrics().density + 0.5f);
        // Example: a 90 px icon at density 3 gives 45 / 3 = 15, plus 0.5, truncated to 15.
        minRadius = (int) (ctx.getResources().getDimensionPixelSize(R.dimen.float_mapping_joystick_icon_width) / 2 / ctx.getResources().getDisplayMetrics().density + 0.5f);
        
        TextView cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Cancel removes the overlay's keyboard view when there is one and sets
                // gameState.device to null. Edits were written to that object in place, so nothing
                // is rolled back here.
                OverlayManager hostMgr = OverlayManager.getInstance();
                if (hostMgr.keyboardView != null) {
                    hostMgr.removeFloatView(hostMgr.keyboardView);
                    hostMgr.keyboardView = null;
                }
                gameState.device = null;
            }
        });
        
        TextView okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Unlike cancel, OK keeps gameState.device with its edits and only announces the
                // result by broadcast before closing the keyboard view.
                Intent i = new Intent("com.ixvivel.game.floatview.FloatViewPropertyJoystick.result");
                context.sendBroadcast(i);
                OverlayManager hostMgr = OverlayManager.getInstance();
                if (hostMgr.keyboardView != null) {
                    hostMgr.removeFloatView(hostMgr.keyboardView);
                    hostMgr.keyboardView = null;
                }
            }
        });
        
        // These defaults stay in use when no mouse is connected, so the gamepad buttons wired
        // below feed this panel.
        keyGridPanel = (RelativeLayout) findViewById(R.id.rl_stopkey_grid);
        titleView = (TextView) keyGridPanel.findViewById(R.id.tv_title);
        LinearLayout keyPanel = (LinearLayout) findViewById(R.id.ll_key_select);
        LinearLayout mouseKeyPanel = (LinearLayout) findViewById(R.id.ll_keymouse_key_select);
        keyMouseGrid = (RelativeLayout) findViewById(R.id.rl_keymouse_key_grid);
        
        // Mouse plus simple mapping uses rl_stopkey_grid2, fed by keyReceiver. Mouse without
        // simple mapping swaps the gamepad key panel for a generated grid. No mouse keeps the
        // gamepad buttons.
        if (AppUtils.isMouseConnected()) {
            if (GameSettings.getInstance().isSimpleMappingKey()) {
                // Replacing keyGridPanel here sends every later show and hide, including the add
                // buttons and the cancel-key button, to the second panel.
                keyGridPanel = (RelativeLayout) findViewById(R.id.rl_stopkey_grid2);
                keyValueView = (TextView) keyGridPanel.findViewById(R.id.tv_key);
                hintView = (TextView) keyGridPanel.findViewById(R.id.tv_hint);
                titleView = (TextView) keyGridPanel.findViewById(R.id.tv_title);
                
                keyGridPanel.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        keyGridPanel.setVisibility(View.GONE);
                    }
                });
                
                keyGridPanel.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // With nothing pending, OK just closes. Otherwise keyTarget picks the
                        // setter, which closes the panel only when KeyUtils.isKeySupported accepts
                        // the key.
                        if (TextUtils.isEmpty(pendingKey)) {
                            keyGridPanel.setVisibility(View.GONE);
                            return;
                        }
                        if (keyTarget == 1) {
                            onNavigateKeyPicked(JoystickPropertyView.this, pendingKey);
                        } else {
                            onStopKeyPicked(JoystickPropertyView.this, pendingKey);
                        }
                    }
                });
            } else {
                // Mouse without simple mapping: the gamepad key panel is hidden and the generated
                // grid is shown in its place.
                keyPanel.setVisibility(View.GONE);
                mouseKeyPanel.setVisibility(View.VISIBLE);
                
                int keyWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
                int keyHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
                // Column count of the grid: 12 in landscape, 8 when the real display is taller
                // than it is wide.
                int containerWidth = 12;
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                // getRealMetrics covers the whole display, including system bar areas, so the
                // orientation test is not skewed by them.
                wm.getDefaultDisplay().getRealMetrics(metrics);
                
                if (metrics.widthPixels < metrics.heightPixels) {
                    containerWidth = 8;
                }
                
                List<String> keysList = DeviceManager.getInstance().getConfig().getKeyNames();
                int disabledColor = context.getResources().getColor(R.color.color_gray_80);
                int pressSize = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press);
                int normalSize = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
                // The gap between cells is half the difference between the pressed and normal icon
                // widths.
                int margin = (pressSize - normalSize) / 2;
                
                for (int idx = 0; idx < keysList.size(); idx++) {
                    final String currentKey = keysList.get(idx);
                    // These entries get no view, but idx still advances, so their grid cells stay
                    // empty.
                    if ("JOYSTICK".equals(currentKey) || "NONE".equals(currentKey)) {
                        continue;
                    }
                    TextView keyView = new TextView(this.context);
                    keyView.setLayoutParams(new RelativeLayout.LayoutParams(keyWidth, keyHeight));
                    keyView.setText(KeyUtils.getKeyLabel(null, currentKey));
                    // The hint keeps the raw key name, while the text shows its label.
                    keyView.setHint(keysList.get(idx));
                    
                    // Navigate keys, the mouse and wheel inputs are greyed and disabled so they
                    // cannot be picked as stop keys; every other key is enabled.
                    if (KeyUtils.isNavigate(gameState.profileId, keysList.get(idx))
                            || "MOUSE".equals(currentKey) || "WHEEL".equals(currentKey)
                            || "WHEELUP".equals(currentKey) || "WHEELDOWN".equals(currentKey)) {
                        keyView.setEnabled(false);
                        keyView.setTextColor(disabledColor);
                    } else {
                        keyView.setEnabled(true);
                        keyView.setTextColor(0xFF00FFFF);
                    }
                    keyView.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                    keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    keyView.setGravity(Gravity.CENTER);
                    keyView.setTypeface(null, Typeface.BOLD);
                    keyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            if (keyTarget == 1) {
                                onNavigateKeyPicked(JoystickPropertyView.this, currentKey);
                            } else {
                                onStopKeyPicked(JoystickPropertyView.this, currentKey);
                            }
                        }
                    });
                    keyMouseGrid.addView(keyView);
                    // grid position follows the index in the key list
                    int row = idx / containerWidth;
                    int col = idx % containerWidth;
                    keyView.setX((col * (keyWidth + margin)));
                    keyView.setY((row * (keyHeight + margin)));
                }
            }
        }
        
        // Each fixed gamepad button calls onStopKeyPicked, whatever keyTarget holds; its label and
        // color come from KeyUtils for that key name.
        TextView keyA = (TextView) findViewById(R.id.ic_a);
        keyA.setText(KeyUtils.getKeyLabel(null, "A"));
        keyA.setTextColor(KeyUtils.getColor(keyA.getCurrentTextColor(), null, "A"));
        keyA.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onStopKeyPicked(JoystickPropertyView.this, "A");
            }
        });
        
        TextView keyB = (TextView) findViewById(R.id.ic_b);
        keyB.setText(KeyUtils.getKeyLabel(null, "B"));
        keyB.setTextColor(KeyUtils.getColor(keyB.getCurrentTextColor(), null, "B"));
        keyB.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onStopKeyPicked(JoystickPropertyView.this, "B");
            }
        });
        
        TextView keyLb = (TextView) findViewById(R.id.ic_lb);
        keyLb.setText(KeyUtils.getKeyLabel(null, "LB"));
        keyLb.setTextColor(KeyUtils.getColor(keyLb.getCurrentTextColor(), null, "LB"));
        keyLb.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onStopKeyPicked(JoystickPropertyView.this, "LB");
            }
        });
        
        TextView keyLt = (TextView) findViewById(R.id.ic_lt);
        keyLt.setText(KeyUtils.getKeyLabel(null, "LT"));
        keyLt.setTextColor(KeyUtils.getColor(keyLt.getCurrentTextColor(), null, "LT"));
        keyLt.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onStopKeyPicked(JoystickPropertyView.this, "LT");
            }
        });
        
        // H shows the logo image instead of a text label, matching how a stored H stop key is
        // shown when there is no mouse.
        ImageView keyHome = (ImageView) findViewById(R.id.ic_h);
        keyHome.setImageResource(R.drawable.logo);
        keyHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onStopKeyPicked(JoystickPropertyView.this, "H");
            }
        });
        
        TextView keyM = (TextView) findViewById(R.id.ic_m);
        keyM.setText(KeyUtils.getKeyLabel(null, "M"));
        keyM.setTextColor(KeyUtils.getColor(keyM.getCurrentTextColor(), null, "M"));
        keyM.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onStopKeyPicked(JoystickPropertyView.this, "M");
            }
        });
        
        TextView keyExt1 = (TextView) findViewById(R.id.ic_ext1);
        keyExt1.setText(KeyUtils.getKeyLabel(null, "EXT1"));
        keyExt1.setTextColor(KeyUtils.getColor(keyExt1.getCurrentTextColor(), null, "EXT1"));
        keyExt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onStopKeyPicked(JoystickPropertyView.this, "EXT1");
            }
        });
        
        // Closes the picker without choosing; stored keys stay as they are.
        TextView cancelKeyBtn = (TextView) findViewById(R.id.btn_cancel);
        cancelKeyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                keyGridPanel.setVisibility(View.GONE);
            }
        });
        
        stopKeyValue = (TextView) findViewById(R.id.value_stop_key);
        // Read before any KeyUtils color is applied, so it keeps the layout's original label
        // color.
        defaultTextColor = stopKeyValue.getCurrentTextColor();
        stopKeyIcon = (ImageView) findViewById(R.id.value_stop_key_icon);
        addStopKeyButton = (TextView) findViewById(R.id.add_stop_key);
        // Sets keyTarget to 0 first, so a pick from the shared panel lands on the stop key. The
        // button's text decides the action: the add string opens the picker and clears any pending
        // hardware pick; the delete string hides the label and icon, restores the add text and
        // clears device.profileName.
        addStopKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                keyTarget = 0;
                titleView.setText(R.string.property_setting_joystick_key_change_radius_edit);
                String btnText = addStopKeyButton.getText().toString();
                if (androidx.appcompat.widget.AppHelpers.isString(context, R.string.property_setting_macro_add, btnText)) {
                     if (keyValueView != null) {
                        pendingKey = null;
                        keyValueView.setText("");
                        hintView.setText("");
                    }
                    keyGridPanel.setVisibility(View.VISIBLE);
                } else if (androidx.appcompat.widget.AppHelpers.isString(context, R.string.property_setting_macro_delete, btnText)) {
                    stopKeyValue.setVisibility(View.GONE);
                    stopKeyIcon.setVisibility(View.GONE);
                    MathUtil.setText(context, R.string.property_setting_macro_add, addStopKeyButton);
                    gameState.device.profileName = null;
                }
            }
        });
        
        // Initial display of the stored stop key. H shows the logo when DeviceManager reports no
        // mouse; any other key shows its label and color. A stored key turns the button to delete.
        if (gameState.device.profileName != null) {
            if ("H".equals(gameState.device.profileName)) {
                if (!DeviceManager.getInstance().hasMouse()) {
                    stopKeyIcon.setImageResource(R.drawable.logo);
                    stopKeyIcon.setVisibility(View.VISIBLE);
                } else {
                    stopKeyValue.setText(KeyUtils.getKeyLabel(null, gameState.device.profileName));
                    stopKeyValue.setTextColor(KeyUtils.getColor(defaultTextColor, null, gameState.device.profileName));
                    stopKeyValue.setVisibility(View.VISIBLE);
                }
            } else {
                stopKeyValue.setText(KeyUtils.getKeyLabel(null, gameState.device.profileName));
                stopKeyValue.setTextColor(KeyUtils.getColor(defaultTextColor, null, gameState.device.profileName));
                stopKeyValue.setVisibility(View.VISIBLE);
            }
            addStopKeyButton.setText(context.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            stopKeyValue.setVisibility(View.GONE);
            stopKeyIcon.setVisibility(View.GONE);
            addStopKeyButton.setText(context.getResources().getString(R.string.property_setting_macro_add));
        }
        
        navigateStopKeyValue = (TextView) findViewById(R.id.value_navigate_by_mouse_stop_key);
        navigateStopKeyIcon = (ImageView) findViewById(R.id.value_navigate_by_mouse_stop_key_icon);
        addNavigateStopKeyButton = (TextView) findViewById(R.id.add_navigate_by_mouse_stop_key);
        // Same flow as the stop-key button, but with keyTarget 1, its own title, and
        // device.caption as the stored field.
        addNavigateStopKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                keyTarget = 1;
                titleView.setText(R.string.navigate_by_mouse_stop_key_hint);
                String btnText = addNavigateStopKeyButton.getText().toString();
                if (androidx.appcompat.widget.AppHelpers.isString(context, R.string.property_setting_macro_add, btnText)) {
                     if (keyValueView != null) {
                        pendingKey = null;
                        keyValueView.setText("");
                        hintView.setText("");
                    }
                    keyGridPanel.setVisibility(View.VISIBLE);
                } else if (androidx.appcompat.widget.AppHelpers.isString(context, R.string.property_setting_macro_delete, btnText)) {
                    navigateStopKeyValue.setVisibility(View.GONE);
                    navigateStopKeyIcon.setVisibility(View.GONE);
                    MathUtil.setText(context, R.string.property_setting_macro_add, addNavigateStopKeyButton);
                    gameState.device.caption = null;
                }
            }
        });
        
        // Initial display of the stored navigate stop key, using the same H and label rules as the
        // stop key.
        if (gameState.device.caption != null) {
            if ("H".equals(gameState.device.caption)) {
                if (!DeviceManager.getInstance().hasMouse()) {
                    navigateStopKeyIcon.setImageResource(R.drawable.logo);
                    navigateStopKeyIcon.setVisibility(View.VISIBLE);
                } else {
                    navigateStopKeyValue.setText(KeyUtils.getKeyLabel(null, gameState.device.caption));
                    navigateStopKeyValue.setTextColor(KeyUtils.getColor(defaultTextColor, null, gameState.device.caption));
                    navigateStopKeyValue.setVisibility(View.VISIBLE);
                }
            } else {
                navigateStopKeyValue.setText(KeyUtils.getKeyLabel(null, gameState.device.caption));
                navigateStopKeyValue.setTextColor(KeyUtils.getColor(defaultTextColor, null, gameState.device.caption));
                navigateStopKeyValue.setVisibility(View.VISIBLE);
            }
            addNavigateStopKeyButton.setText(context.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            navigateStopKeyValue.setVisibility(View.GONE);
            navigateStopKeyIcon.setVisibility(View.GONE);
            addNavigateStopKeyButton.setText(context.getResources().getString(R.string.property_setting_macro_add));
        }
        
        radiusValue = (TextView) findViewById(R.id.value_1);
        // both bounds are checked against the stored value
        int radius = gameState.device.gain;
        if (radius < minRadius) {
            gameState.device.gain = minRadius;
        }
        if (radius > maxRadius) {
            gameState.device.gain = maxRadius;
        }
        radiusValue.setText(String.valueOf(gameState.device.gain));
        radiusSeekBar = (SeekBar) findViewById(R.id.seekbar_1);
        radiusSeekBar.setMax(maxRadius);
        // SeekBar.setMin exists only from API 26; on earlier levels the bar's range starts at 0.
        if (Build.VERSION.SDK_INT >= 26) {
            radiusSeekBar.setMin(minRadius);
        }
        radiusSeekBar.setProgress(gameState.device.gain);
        // Writes each progress value straight into device.gain and the label, including progress
        // set from code by the buttons.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                gameState.device.gain = progress;
                radiusValue.setText(String.valueOf(progress));
            }
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {}
        });
        
        Button minusRadius = (Button) findViewById(R.id.btn_minus_1);
        minusRadius.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Steps from the stored value, not from the bar, and stops at minRadius.
                // setProgress also fires the listener above, and the two writes after it store the
                // same value.
                int newValue = gameState.device.gain - 1;
                if (newValue < minRadius) {
                    newValue = minRadius;
                }
                radiusSeekBar.setProgress(newValue);
                radiusValue.setText(String.valueOf(newValue));
                gameState.device.gain = newValue;
            }
        });
        
        Button plusRadius = (Button) findViewById(R.id.btn_plus_1);
        plusRadius.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Plus steps up from the stored value and stops at maxRadius, keeping bar, label
                // and gain in step as minus does.
                int newValue = gameState.device.gain + 1;
                if (newValue > maxRadius) {
                    newValue = maxRadius;
                }
                radiusSeekBar.setProgress(newValue);
                radiusValue.setText(String.valueOf(newValue));
                gameState.device.gain = newValue;
            }
        });
        
        alphaValue = (TextView) findViewById(R.id.value_2);
        // device.pace ranges from 0 to 250; anything outside that range is reset to 250, the top
        // of the bar.
        if (gameState.device.pace < 0 || gameState.device.pace > 250) {
            gameState.device.pace = 250;
        }
        alphaValue.setText(String.valueOf(gameState.device.pace));
        alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_2);
        alphaSeekBar.setMax(250);
        alphaSeekBar.setProgress(gameState.device.pace);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                gameState.device.pace = progress;
                alphaValue.setText(String.valueOf(progress));
            }
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {}
        });
        
        Button minusAlpha = (Button) findViewById(R.id.btn_minus_2);
        minusAlpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The alpha minus and plus buttons clamp to 0 to 250 and follow the same write
                // pattern as the radius buttons.
                int newValue = gameState.device.pace - 1;
                if (newValue < 0) {
                    newValue = 0;
                }
                alphaSeekBar.setProgress(newValue);
                alphaValue.setText(String.valueOf(newValue));
                gameState.device.pace = newValue;
            }
        });
        
        Button plusAlpha = (Button) findViewById(R.id.btn_plus_2);
        plusAlpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int newValue = gameState.device.pace + 1;
                if (newValue > 250) {
                    newValue = 250;
                }
                alphaSeekBar.setProgress(newValue);
                alphaValue.setText(String.valueOf(newValue));
                gameState.device.pace = newValue;
            }
        });
        
        scaleValue = (TextView) findViewById(R.id.value_3);
        // device.wait ranges from 0 to 100 and is shown as a percentage; out-of-range values reset
        // to 100.
        if (gameState.device.wait < 0 || gameState.device.wait > 100) {
            gameState.device.wait = 100;
        }
        scaleValue.setText(gameState.device.wait + "%");
        scaleSeekBar = (SeekBar) findViewById(R.id.seekbar_3);
        scaleSeekBar.setMax(100);
        scaleSeekBar.setProgress(gameState.device.wait);
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                gameState.device.wait = progress;
                scaleValue.setText(progress + "%");
            }
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {}
        });
        
        Button minusScale = (Button) findViewById(R.id.btn_minus_3);
        minusScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The scale buttons clamp to 0 to 100 and keep the percent suffix in the label.
                int newValue = gameState.device.wait - 1;
                if (newValue < 0) {
                    newValue = 0;
                }
                scaleSeekBar.setProgress(newValue);
                scaleValue.setText(newValue + "%");
                gameState.device.wait = newValue;
            }
        });
        
        Button plusScale = (Button) findViewById(R.id.btn_plus_3);
        plusScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int newValue = gameState.device.wait + 1;
                if (newValue > 100) {
                    newValue = 100;
                }
                scaleSeekBar.setProgress(newValue);
                scaleValue.setText(newValue + "%");
                gameState.device.wait = newValue;
            }
        });
        
        sensitivityValue = (TextView) findViewById(R.id.value_4);
        // device.width ranges from 0 to 200 and is shown as a percentage; an out-of-range value
        // resets to 100, the middle of the bar rather than a bound.
        if (gameState.device.width < 0 || gameState.device.width > 200) {
            gameState.device.width = 100;
        }
        sensitivityValue.setText(gameState.device.width + "%");
        sensitivitySeekBar = (SeekBar) findViewById(R.id.seekbar_4);
        sensitivitySeekBar.setMax(200);
        sensitivitySeekBar.setProgress(gameState.device.width);
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                gameState.device.width = progress;
                sensitivityValue.setText(progress + "%");
            }
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {}
        });
        
        Button minusSensitivity = (Button) findViewById(R.id.btn_minus_4);
        minusSensitivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The sensitivity buttons clamp to 0 to 200 and write bar, label and field.
                int newValue = gameState.device.width - 1;
                if (newValue < 0) {
                    newValue = 0;
                }
                sensitivitySeekBar.setProgress(newValue);
                sensitivityValue.setText(newValue + "%");
                gameState.device.width = newValue;
            }
        });
        
        Button plusSensitivity = (Button) findViewById(R.id.btn_plus_4);
        plusSensitivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int newValue = gameState.device.width + 1;
                if (newValue > 200) {
                    newValue = 200;
                }
                sensitivitySeekBar.setProgress(newValue);
                sensitivityValue.setText(newValue + "%");
                gameState.device.width = newValue;
            }
        });
        
        delayValue = (TextView) findViewById(R.id.value_5);
        // device.maxTicks ranges from 0 to 2000; an out-of-range value resets to 750.
        if (gameState.device.maxTicks < 0 || gameState.device.maxTicks > 2000) {
            gameState.device.maxTicks = 750;
        }
        delayValue.setText(String.valueOf(gameState.device.maxTicks));
        delaySeekBar = (SeekBar) findViewById(R.id.seekbar_5);
        delaySeekBar.setMax(2000);
        delaySeekBar.setProgress(gameState.device.maxTicks);
        delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                gameState.device.maxTicks = progress;
                delayValue.setText(String.valueOf(progress));
            }
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {}
        });
        
        Button minusDelay = (Button) findViewById(R.id.btn_minus_5);
        minusDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The delay buttons clamp to 0 to 2000 in steps of 1.
                int newValue = gameState.device.maxTicks - 1;
                if (newValue < 0) {
                    newValue = 0;
                }
                delaySeekBar.setProgress(newValue);
                delayValue.setText(String.valueOf(newValue));
                gameState.device.maxTicks = newValue;
            }
        });
        
        Button plusDelay = (Button) findViewById(R.id.btn_plus_5);
        plusDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int newValue = gameState.device.maxTicks + 1;
                if (newValue > 2000) {
                    newValue = 2000;
                }
                delaySeekBar.setProgress(newValue);
                delayValue.setText(String.valueOf(newValue));
                gameState.device.maxTicks = newValue;
            }
        });
        
        // Navigate mode lives in device.active: 0 is WASD, 1 is arrow, 2 is mouse. Each option has
        // its own listener class, and the mouse-click animation row is enabled only in mode 2.
        View aniLayout = findViewById(R.id.ll_checkbox_navigate_mode_mouse_ani);
        Drawable checkedDrawable = this.context.getResources()
                .getDrawable(R.drawable.float_setting_icon_checkbox_checked);
        final Drawable uncheckedDrawable = this.context.getResources()
                .getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);
        final TextView wasdText = (TextView) findViewById(R.id.navigate_mode_wasd);
        final TextView arrowText = (TextView) findViewById(R.id.navigate_mode_arrow);
        final TextView mouseText = (TextView) findViewById(R.id.navigate_mode_mouse);
        
        wasdText.setOnClickListener(new WasdModeListener(checkedDrawable, uncheckedDrawable, aniLayout, wasdText, arrowText, mouseText, this));
        // ArrowModeListener and MouseModeListener take the unchecked drawable first and
        // WasdModeListener the checked one; each call's argument order matches its constructor.
        arrowText.setOnClickListener(new ArrowModeListener(uncheckedDrawable, checkedDrawable, aniLayout, wasdText, arrowText, mouseText, this));
        mouseText.setOnClickListener(new MouseModeListener(uncheckedDrawable, checkedDrawable, aniLayout, wasdText, arrowText, mouseText, this));
        
        // A value outside 0 to 2 leaves all three options unchecked.
        wasdText.setCompoundDrawablesWithIntrinsicBounds(gameState.device.active == 0 ? checkedDrawable : uncheckedDrawable, null, null, null);
        arrowText.setCompoundDrawablesWithIntrinsicBounds(gameState.device.active == 1 ? checkedDrawable : uncheckedDrawable, null, null, null);
        mouseText.setCompoundDrawablesWithIntrinsicBounds(gameState.device.active == 2 ? checkedDrawable : uncheckedDrawable, null, null, null);
        
        // Without a mouse the whole navigate-mode section is hidden, though its listeners stay
        // set.
        if (!AppUtils.isMouseConnected()) {
            findViewById(R.id.navigate_mode).setVisibility(View.GONE);
        }
        
        GameSettings settings = GameSettings.getInstance();
        // The profile name is read once here, and the animation toggle keeps using it for the life
        // of this view.
        String profileName = GameConfig.getInstance().currentName;
        Button aniCheckBox = (Button) findViewById(R.id.checkbox_navigate_mode_mouse_ani);
        // Toggles the per-profile mouse-click animation in GameSettings and swaps the checkbox
        // image. The row ignores clicks unless navigate mode is 2.
        aniLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (settings.isMouseClickAnimation(profileName)) {
                    settings.setMouseClickAnimation(profileName, false);
                    aniCheckBox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
                } else {
                    settings.setMouseClickAnimation(profileName, true);
                    aniCheckBox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                }
            }
        });
        
        if (settings.isMouseClickAnimation(profileName)) {
            aniCheckBox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        } else {
            aniCheckBox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }
        // Starts enabled only in mouse mode; the three mode listeners switch it afterwards.
        aniLayout.setEnabled(gameState.device.active == 2);
        
        final TextView pressMode = (TextView) findViewById(R.id.change_radius_mode_press);
        final TextView clickMode = (TextView) findViewById(R.id.change_radius_mode_click);
        // device.step is 0 for press mode and 1 for click mode. Clicking the option already
        // selected does nothing.
        pressMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (gameState.device.step != 0) {
                    pressMode.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
                    clickMode.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
                    gameState.device.step = 0;
                }
            }
        });
        
        clickMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (gameState.device.step != 1) {
                    pressMode.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
                    clickMode.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
                    gameState.device.step = 1;
                }
            }
        });
        
        // Any other step value shows neither option as checked.
        pressMode.setCompoundDrawablesWithIntrinsicBounds(gameState.device.step == 0 ? checkedDrawable : uncheckedDrawable, null, null, null);
        clickMode.setCompoundDrawablesWithIntrinsicBounds(gameState.device.step == 1 ? checkedDrawable : uncheckedDrawable, null, null, null);
        
        View keepPressLayout = findViewById(R.id.ll_checkbox_keep_pressing_mode);
        final Button keepPressBox = (Button) findViewById(R.id.checkbox_keep_pressing_mode);
        keepPressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // device.minTicks works as a flag: 1 is on and any other value counts as off, so a
                // click from any other value sets it to 1.
                if (gameState.device.minTicks == 1) {
                    gameState.device.minTicks = 0;
                    keepPressBox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
                } else {
                    gameState.device.minTicks = 1;
                    keepPressBox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                }
            }
        });
        
        if (gameState.device.minTicks == 1) {
            keepPressBox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        } else {
            keepPressBox.setBackground(this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }
    }
    
    /**
     * Commits keyName as the navigate stop key. An unsupported key returns before anything changes
     * and leaves the panel open. Otherwise it stores the key in device.caption, closes the panel,
     * shows the key and switches the button to delete.
     */
    private void setNavigateByMouseStopKey(String keyName) {
        if (!KeyUtils.isKeySupported(null, keyName)) return;
        gameState.device.caption = keyName;
        keyGridPanel.setVisibility(View.GONE);
        
        // H without a mouse shows the logo; in every other case the text label is shown with its
        // key color.
        if ("H".equals(keyName)) {
            if (!DeviceManager.getInstance().hasMouse()) {
                navigateStopKeyIcon.setImageResource(R.drawable.logo);
                navigateStopKeyIcon.setVisibility(View.VISIBLE);
            } else {
                navigateStopKeyValue.setText(KeyUtils.getKeyLabel(null, keyName));
                navigateStopKeyValue.setTextColor(KeyUtils.getColor(defaultTextColor, null, keyName));
                navigateStopKeyValue.setVisibility(View.VISIBLE);
            }
        } else {
            navigateStopKeyValue.setText(KeyUtils.getKeyLabel(null, keyName));
            navigateStopKeyValue.setTextColor(KeyUtils.getColor(defaultTextColor, null, keyName));
            navigateStopKeyValue.setVisibility(View.VISIBLE);
        }
        MathUtil.setText(context, R.string.property_setting_macro_delete, addNavigateStopKeyButton);
    }
    
    /**
     * Same steps as setNavigateByMouseStopKey, but it writes device.profileName and updates the
     * stop-key views.
     */
    private void setStopKey(String keyName) {
        if (!KeyUtils.isKeySupported(null, keyName)) return;
        gameState.device.profileName = keyName;
        keyGridPanel.setVisibility(View.GONE);
        
        if ("H".equals(keyName)) {
            if (!DeviceManager.getInstance().hasMouse()) {
                stopKeyIcon.setImageResource(R.drawable.logo);
                stopKeyIcon.setVisibility(View.VISIBLE);
            } else {
                stopKeyValue.setText(KeyUtils.getKeyLabel(null, keyName));
                stopKeyValue.setTextColor(KeyUtils.getColor(defaultTextColor, null, keyName));
                stopKeyValue.setVisibility(View.VISIBLE);
            }
        } else {
            stopKeyValue.setText(KeyUtils.getKeyLabel(null, keyName));
            stopKeyValue.setTextColor(KeyUtils.getColor(defaultTextColor, null, keyName));
            stopKeyValue.setVisibility(View.VISIBLE);
        }
        MathUtil.setText(context, R.string.property_setting_macro_delete, addStopKeyButton);
    }
    
    /**
     * Static entry points used by the inner listeners; each one only forwards to the matching
     * instance setter.
     */
    public static void onNavigateKeyPicked(JoystickPropertyView view, String keyName) {
        view.setNavigateByMouseStopKey(keyName);
    }
    
    public static void onStopKeyPicked(JoystickPropertyView view, String keyName) {
        view.setStopKey(keyName);
    }
    
    /**
     * Returns the params height captured at construction, not a measured height.
     */
    public int getViewHeight() {
        return layoutHeight;
    }
    
    public int getViewWidth() {
        return layoutWidth;
    }

    /**
     * Time of the last unpaired M1 press, in milliseconds from System.currentTimeMillis; 0 means
     * no press is waiting for its pair.
     */
    public long lastM1Press = 0;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration depends on the simple-mapping setting at attach time. When it is off, the
        // receiver is not registered and keyValueView gets no hardware input.
        if (!GameSettings.getInstance().isSimpleMappingKey()) return;
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            // Registered on the view's context and paired with the unregister in
            // onDetachedFromWindow.
            context.registerReceiver(keyReceiver, filter);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiverRegistered) {
            context.unregisterReceiver(keyReceiver);
            // Clearing the flag lets a later attach register the receiver again.
            receiverRegistered = false;
        }
    }
}
