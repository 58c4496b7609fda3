/*
 * Builds an overlay panel that edits two values on the MouseConfig held by DeviceManager: a
 * touchSlots count and an optional stop key kept in touchName. A seek bar and minus/plus buttons
 * all write touchSlots and its label, kept within 1 to maxSeekValue. The stop key is picked from a
 * grid of key buttons, or in simple mapping mode from broadcast key actions received while the
 * picker panel is open; both routes end in setStopKey. The receiver is registered on attach and
 * removed on detach. The outer OK and cancel buttons close the overlay through OverlayManager.
 */
package app.minenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;

import java.util.List;
import util.MathUtil;

public final class WheelPropertyView extends RelativeLayout
{
    private static final String ACTION_HANDLE_ACTION = "com.ixvivel.input.api.action.HANDLE_ACTION";
    private static final String EXTRA_ACTION_NAME = "com.ixvivel.input.api.extra.ACTION_NAME";
    private static final String EXTRA_DEV_ID = "com.ixvivel.input.api.extra.DEV_ID";
    private static final String EXTRA_ACTION_DATA = "com.ixvivel.input.api.extra.ACTION_DATA";

    /**
     * Time of the last M1 press that was held back, or 0 when none is waiting; the receiver uses
     * it to require a second M1 within 200 ms.
     */
    public long lastTapTime = 0;
    /**
     * Key name chosen in the simple picker but not yet applied; the picker's OK applies it through
     * applyStopKey, while null or empty only closes the picker.
     */
    public String pendingKey = null;
    /**
     * Assigned only in simple mapping mode, together with stopKeyText; the receiver and the add
     * button touch them only in that mode, so they stay null in grid mode.
     */
    public TextView hintText;       // tv_hint
    public TextView stopKeyText;    // tv_key
    public final Context context;
    public final DeviceManager gameConfig;
    /**
     * Upper bound for touchSlots: 50 dp converted to pixels, so it grows with screen density, for
     * example 100 at a density of 2.0.
     */
    public final int maxSeekValue;
    public final RelativeLayout keyGridLayout;
    /**
     * Starts as the grid picker and is replaced by the simple picker when that mode is on; every
     * show and hide call goes through this field, so it reaches whichever panel was chosen.
     */
    public RelativeLayout stopKeyLayout;
    public final SeekBar seekBar;
    public final TextView stopKeyValue;
    public final TextView addStopKeyButton;
    public final int viewWidth;
    public final int viewHeight;
    public final ImageView stopKeyIcon;
    public final TextView valueText;
    /**
     * The stop key label's color from the layout, used as the base color for KeyUtils.getColor so
     * each key's color is derived from the same default.
     */
    public final int stopKeyColor;

    /**
     * Keeps the receiver from being registered twice and lets detach unregister only when
     * registered, since unregisterReceiver throws for a receiver that is not registered.
     */
    public boolean registered;
    /**
     * Turns incoming key actions into a pending stop key shown in the simple picker; it never
     * writes touchName itself.
     */
    public final BroadcastReceiver keyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action == null)
                return;

            if (action.equals(ACTION_HANDLE_ACTION))
            {
                // Key actions are ignored unless the picker panel is open, so ordinary input does
                // not change the pending key.
                if (stopKeyLayout.getVisibility() != View.VISIBLE)
                    return;

                int type = intent.getIntExtra(EXTRA_ACTION_NAME, 0);

                // Only actions of this type whose device id matches the current device index are
                // used; any other action has no effect.
                if (type == 23)
                {
                    int value = intent.getIntExtra(EXTRA_DEV_ID, -1);
                    if (value == DeviceManager.getInstance().deviceIndex)
                    {
                        Device device = Device.getInstance();
                        // The config is looked up through the name for that index, so the code is
                        // turned into the label and name of that device's layout.
                        Device.DeviceConfig config = device.getConfig(device.getConfigName(value));
                        int code = intent.getIntExtra(EXTRA_ACTION_DATA, 0);
                        String label = config.getLabel(code);
                        String name = config.getName(code);

                        // A code with no label is dropped and leaves the pending key unchanged.
                        if (label != null)
                        {
                            // M1 is only taken on a second press within 200 ms
                            if ("M1".equals(name))
                            {
                                // A first press at t=1000 stores 1000 and returns. A press at 1150
                                // (gap 150) goes through. One at 1300 measures a gap of 300 from
                                // the stored 1000, because an accepted press does not reset the
                                // stamp, so it stores 1300 and returns again.
                                if (lastTapTime == 0 ||
                                    System.currentTimeMillis() - lastTapTime > 200)
                                {
                                    lastTapTime = System.currentTimeMillis();
                                    return;
                                }
                            }
                            else
                                lastTapTime = 0;

                            // Navigation keys and wheel keys cannot become the stop key: the
                            // pending key is cleared and the hint gives the reason, so a later OK
                            // only closes the picker.
                            if (KeyUtils.isNavigate(gameConfig.profileId, name))
                            {
                                pendingKey = null;
                                stopKeyText.setText("");
                                hintText.setText(R.string.navigatekey_disable);
                            }
                            else
                            {
                                if ("WHEEL".equals(name) ||
                                    "WHEELUP".equals(name) ||
                                    "WHEELDOWN".equals(name))
                                {
                                    pendingKey = null;
                                    stopKeyText.setText("");
                                    hintText.setText(R.string.wheel_disable);
                                }
                                else
                                {
                                    // This is the only place pendingKey gets a value; the label is
                                    // shown, but touchName is not written until OK.
                                    pendingKey = name;
                                    stopKeyText.setText(label);
                                    hintText.setText("");
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    public WheelPropertyView(Context context)
    {
        super(context);
        this.context = context;
        gameConfig = DeviceManager.getInstance();
        LayoutInflater.from(context).inflate(R.layout.floatview_property_tool_wheel, this);

        maxSeekValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        View win = findViewById(R.id.joystick_window_layout);
        // Read from the container's layout params as declared in the layout, before any measuring,
        // and returned unchanged by getViewWidth and getViewHeight.
        viewWidth = win.getLayoutParams().width;
        viewHeight = win.getLayoutParams().height;

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removes the WheelPropertyView recorded in OverlayManager.rootMask, if any, and
                // clears the record so a later close does not remove it again.
                OverlayManager manager = OverlayManager.getInstance();
                WheelPropertyView shown = manager.rootMask;
                if (shown != null)
                {
                    manager.removeOverlay(shown);
                    manager.rootMask = null;
                }
                // Cancel discards the edited config by clearing device on the shared
                // DeviceManager, while OK leaves it in place.
                gameConfig.device = null;
            }
        });

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The result broadcast carries only its action string and is sent before the
                // overlay is removed.
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyWheel.result");
                context.sendBroadcast(intent);
                OverlayManager manager = OverlayManager.getInstance();
                WheelPropertyView shown = manager.rootMask;
                if (shown != null)
                {
                    manager.removeOverlay(shown);
                    manager.rootMask = null;
                }
            }
        });

        stopKeyLayout = findViewById(R.id.rl_stopkey_grid);
        keyGridLayout = findViewById(R.id.rl_keymouse_key_grid);
        // The mode decides which picker panel is used and, in onAttachedToWindow, whether the key
        // receiver is registered.
        boolean useSimpleMapping = GameSettings.getInstance().isSimpleMappingKey();
        if (useSimpleMapping)
        {
            stopKeyLayout = findViewById(R.id.rl_stopkey_grid2);

            stopKeyText = stopKeyLayout.findViewById(R.id.tv_key);
            hintText = stopKeyLayout.findViewById(R.id.tv_hint);

            TextView tv_title = stopKeyLayout.findViewById(R.id.tv_title);
            tv_title.setText(R.string.property_setting_wheel_zoom_key_edit);

            // The picker's own cancel and OK are looked up inside stopKeyLayout so they are not
            // confused with the outer tv_cancel and tv_ok found earlier on this view.
            View cancelButton2 = stopKeyLayout.findViewById(R.id.tv_cancel);
            cancelButton2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    stopKeyLayout.setVisibility(View.GONE);
                }
            });

            View okButton2 = stopKeyLayout.findViewById(R.id.tv_ok);
            okButton2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // An empty pending key closes the picker without touching touchName; otherwise
                    // setStopKey saves the key and closes the picker.
                    if (TextUtils.isEmpty(pendingKey))
                        stopKeyLayout.setVisibility(GONE);
                    else
                        applyStopKey(WheelPropertyView.this, pendingKey);
                }
            });
        }
        else
        {
            // padding2 is used as the cell width and padding as the cell height for every grid
            // button.
            int padding2 = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);

            int mcol = 12;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);
            // Portrait, meaning the real display width is below its height, gets 8 columns;
            // landscape gets 12.
            if (metrics.widthPixels < metrics.heightPixels)
                mcol = 8;

            List<String> data = DeviceManager.getInstance().getConfig().getKeyNames();
            int disabledColor = context.getResources().getColor(R.color.color_gray_80);
            // The gap between cells is half the difference between the pressed and normal icon
            // widths, for example 10 px if they differ by 20.
            int margin = (context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) -
                          context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 2;

            for (int i = 0; i < data.size(); i++)
            {
                String keyName = data.get(i);
                // JOYSTICK gets no button, but its index i still counts toward positioning, so its
                // cell is left empty.
                if ("JOYSTICK".equals(keyName))
                    continue;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(padding2, padding);
                TextView tv = new TextView(this.context);
                tv.setLayoutParams(params);
                tv.setText(KeyUtils.getKeyLabel(null, keyName));
                tv.setHint(data.get(i));

                // Disabled views do not deliver clicks, so navigation, mouse and wheel keys cannot
                // be chosen from the grid; setStopKey also rejects any name
                // KeyUtils.isKeySupported refuses.
                if (KeyUtils.isNavigate(gameConfig.profileId, keyName) ||
                    "MOUSE".equals(keyName) ||
                    "WHEEL".equals(keyName) ||
                    "WHEELUP".equals(keyName) ||
                    "WHEELDOWN".equals(keyName))
                {
                    tv.setEnabled(false);
                    tv.setTextColor(disabledColor);
                }
                else
                {
                    tv.setEnabled(true);
                    tv.setTextColor(Color.CYAN);
                }

                tv.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setStopKey(keyName);
                    }
                });

                keyGridLayout.addView(tv);
                // Placement is row-major: with 8 columns, index 10 lands in column 2 of row 1, at
                // x = 2 × (width + gap) and y = height + gap.
                int line = i / mcol;
                tv.setX((padding2 + margin) * (i % mcol));
                tv.setY((padding + margin) * line);
            }
        }

        // btn_cancel closes whichever picker panel stopKeyLayout refers to.
        TextView cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stopKeyLayout.setVisibility(View.GONE);
            }
        });

        stopKeyValue = findViewById(R.id.value_stop_key);
        stopKeyColor = stopKeyValue.getCurrentTextColor();
        stopKeyIcon = findViewById(R.id.value_stop_key_icon);

        addStopKeyButton = findViewById(R.id.add_stop_key);
        addStopKeyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button serves as both add and delete. Its current label, tested with
                // AppHelpers.isString first against the add string and then against the delete
                // string, picks the action.
                String value = addStopKeyButton.getText().toString();
                if (androidx.appcompat.widget.AppHelpers.isString(context, R.string.property_setting_macro_add, value))
                {
                    // When a mouse is connected in simple mode, opening the picker clears the
                    // pending key and both texts left over from the last time it was open.
                    if (AppUtils.isMouseConnected() &&
                        GameSettings.getInstance().isSimpleMappingKey())
                    {
                        pendingKey = null;
                        stopKeyText.setText("");
                        hintText.setText("");
                    }
                    stopKeyLayout.setVisibility(View.VISIBLE);
                }
                else if (androidx.appcompat.widget.AppHelpers.isString(context, R.string.property_setting_macro_delete, value))
                {
                    // Delete hides both the text and icon displays, switches the button back to
                    // the add label and clears touchName.
                    stopKeyValue.setVisibility(View.GONE);
                    stopKeyIcon.setVisibility(View.GONE);
                    MathUtil.setTextRes(context, R.string.property_setting_macro_add, addStopKeyButton);
                    gameConfig.device.touchName = null;
                }
            }
        });

        // The starting state matches what setStopKey produces: "H" shows the logo image, any other
        // name shows its KeyUtils label and color, and a stored key turns the button into delete.
        String value = gameConfig.device.touchName;
        if (value != null)
        {
            if ("H".equals(value))
            {
                stopKeyIcon.setImageResource(R.drawable.logo);
                stopKeyIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                stopKeyValue.setText(KeyUtils.getKeyLabel(null, value));
                stopKeyValue.setTextColor(KeyUtils.getColor(stopKeyColor, null, value));
                stopKeyValue.setVisibility(View.VISIBLE);
            }
            addStopKeyButton.setText(context.getResources().getString(R.string.property_setting_macro_delete));
        }
        else
        {
            stopKeyValue.setVisibility(View.GONE);
            stopKeyIcon.setVisibility(View.GONE);
            addStopKeyButton.setText(context.getResources().getString(R.string.property_setting_macro_add));
        }

        valueText = findViewById(R.id.value_1);
        MouseConfig cfg = gameConfig.device;

        // A stored value outside 1 to maxSeekValue, such as 0, is reset to the midpoint, for
        // example 50 when maxSeekValue is 100.
        if (cfg.touchSlots < 1 || cfg.touchSlots > maxSeekValue)
            cfg.touchSlots = maxSeekValue / 2;

        valueText.setText(String.valueOf(cfg.touchSlots));

        seekBar = findViewById(R.id.seekbar_1);
        // SeekBar.setMin exists only from API 26, so on older versions the bar's own minimum stays
        // 0 while the buttons still clamp to 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            seekBar.setMin(1);

        seekBar.setMax(maxSeekValue);
        seekBar.setProgress(gameConfig.device.touchSlots);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Also fires for setProgress calls from the buttons when the value changes, so
                // drags and buttons write the config through the same path.
                gameConfig.device.touchSlots = progress;
                valueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button minusButton = findViewById(R.id.btn_minus_1);
        minusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clamped at 1, so repeated minus presses stop at the lowest value.
                int value2 = gameConfig.device.touchSlots - 1;
                if (value2 < 1)
                    value2 = 1;
                seekBar.setProgress(value2);
                valueText.setText(String.valueOf(value2));
                gameConfig.device.touchSlots = value2;
            }
        });

        Button plusButton = findViewById(R.id.btn_plus_1);
        plusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clamped at maxSeekValue, the same bound the seek bar uses.
                int value2 = gameConfig.device.touchSlots + 1;
                if (value2 > maxSeekValue)
                    value2 = maxSeekValue;
                seekBar.setProgress(value2);
                valueText.setText(String.valueOf(value2));
                gameConfig.device.touchSlots = value2;
            }
        });
    }

    private void setStopKey(String keyName)
    {
        // Names that KeyUtils rejects are ignored, and the picker stays open.
        if (!KeyUtils.isKeySupported(null, keyName))
            return;

        // touchName is written to the shared config at once; only the outer cancel, by clearing
        // the device, discards it along with the other edits.
        gameConfig.device.touchName = keyName;
        stopKeyLayout.setVisibility(View.GONE);

        if ("H".equals(keyName))
        {
            stopKeyIcon.setImageResource(R.drawable.logo);
            stopKeyIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            stopKeyValue.setText(KeyUtils.getKeyLabel(null, keyName));
            stopKeyValue.setTextColor(KeyUtils.getColor(stopKeyColor, null, keyName));
            stopKeyValue.setVisibility(View.VISIBLE);
        }

        MathUtil.setTextRes(context, R.string.property_setting_macro_delete, addStopKeyButton);
    }

    /**
     * Delegates to setStopKey; the simple picker's OK button calls it with the pending key.
     */
    public static void applyStopKey(WheelPropertyView view, String keyName)
    {
        view.setStopKey(keyName);
    }

    public int getViewHeight()
    {
        return viewHeight;
    }

    public int getViewWidth()
    {
        return viewWidth;
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Only simple mapping mode listens for key actions; grid mode needs no receiver.
        if (!GameSettings.getInstance().isSimpleMappingKey())
            return;

        if (!registered)
        {
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_HANDLE_ACTION);
            context.registerReceiver(keyReceiver, filter);
        }
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (registered)
        {
            // Unregistering on detach pairs with registering on attach, so a view that is attached
            // again registers again.
            context.unregisterReceiver(keyReceiver);
            registered = false;
        }
    }
}
