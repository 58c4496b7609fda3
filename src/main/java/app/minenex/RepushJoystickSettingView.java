/*
 * Settings panel that edits, in place, the bound event item held by the device manager. A seek bar
 * and minus/plus buttons set its maxY from 0 to 1000, and the label shows it as a two-decimal
 * fraction. Three radio-style text views set its spacing to 2, 3 or 8. Choosing 8 stashes the
 * current maxY in savedValue and forces maxY to 0. Choosing 2 or 3 afterwards brings the stashed
 * value back. Every handler writes straight into the shared item, so changes apply as soon as they
 * are made.
 */
package app.minenex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;


import com.ixvivel.game.R;
import com.ixvivel.game.util.DeviceManager;

import java.util.Locale;

public final class RepushJoystickSettingView extends RelativeLayout
{
    /**
     * Shared item from DeviceManager; the listeners below write its maxY and spacing directly.
     */
    public final KeyMappingItem joystick;
    public final TextView valueText;
    public final SeekBar seekBar;
    /**
     * Holds maxY from before spacing 8 zeroed it, so it can be restored when the user leaves
     * spacing 8.
     */
    public int savedValue;

    public RepushJoystickSettingView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_repush_joystick, this);

        // 获取摇杆项
        joystick = DeviceManager.getInstance().device.bindEvent;

        // 数值文本视图
        valueText = findViewById(R.id.value);
        // A stored maxY outside 0..1000 is clamped before it seeds the label and seek bar. For
        // example, 1200 becomes 1000 and shows 1.00. The clamped value is also what savedValue
        // starts with.
        if (joystick.maxY < 0)
            joystick.maxY = 0;
        else if (joystick.maxY > 1000)
            joystick.maxY = 1000;
        // 保存当前值
        savedValue = joystick.maxY;
        // 更新视图
        valueText.setText(String.format(Locale.getDefault(), "%.2f", joystick.maxY / 1000f));
        // 数值滑动条
        seekBar = findViewById(R.id.seekbar);
        seekBar.setMax(1000);
        // setMin only exists from API 26; below that the seek bar minimum is already 0.
        if (Build.VERSION.SDK_INT >= 26)
            seekBar.setMin(0);
        seekBar.setProgress(joystick.maxY);
        // onProgressChanged also fires for setProgress calls made by the buttons and radio
        // handlers. Those paths therefore write maxY and the label twice, with the same value.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                joystick.maxY = progress;
                // The label is progress / 1000, so 250 shows 0.25. The default locale may render
                // the decimal separator as a comma.
                valueText.setText(String.format(Locale.getDefault(), "%.2f", joystick.maxY / 1000f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
        // 减按钮
        Button btnMinus = findViewById(R.id.btn_minus);
        btnMinus.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each step of 10 moves the label by 0.01; the value stops at 0, so 5 - 10 gives
                // 0.
                int v = joystick.maxY - 10;
                if (v < 0)
                    v = 0;
                seekBar.setProgress(v);
                valueText.setText(String.format(Locale.getDefault(), "%.2f", v / 1000f));
                joystick.maxY = v;
            }
        });
        // 加按钮
        Button btnPlus = findViewById(R.id.btn_plus);
        btnPlus.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The value stops at 1000, so 995 + 10 gives 1000, shown as 1.00.
                int v = joystick.maxY + 10;
                if (v > 1000)
                    v = 1000;
                seekBar.setProgress(v);
                valueText.setText(String.format(Locale.getDefault(), "%.2f", v / 1000f));
                joystick.maxY = v;
            }
        });

        // 图标
        Resources resources = context.getResources();
        // Both drawables are shared by all three radio views; only the left compound drawable
        // marks the selection.
        Drawable checked = resources.getDrawable(R.drawable.float_setting_icon_checkbox_checked);
        Drawable unchecked = resources.getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);
        // 单选按钮
        TextView radio1 = findViewById(R.id.launch_mode_press);
        TextView radio2 = findViewById(R.id.launch_mode_release);
        TextView radio3 = findViewById(R.id.launch_mode_long_press);
        // 按下时点击按钮
        radio1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clicking the option that is already selected does nothing.
                if (joystick.spacing != 2)
                {
                    // When leaving spacing 8 with maxY still 0, the value saved before zeroing is
                    // put back. If the user moved maxY off 0 while in spacing 8, that newer value
                    // is kept instead.
                    if (joystick.spacing == 8 && joystick.maxY == 0)
                    {
                        joystick.maxY = savedValue;
                        seekBar.setProgress(joystick.maxY);
                        valueText.setText(String.format(Locale.getDefault(), "%.2f", joystick.maxY / 1000f));
                    }
                    radio1.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                    radio2.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                    radio3.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                    joystick.spacing = 2;
                }
            }
        });
        // 松开后点击按钮
        radio2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same logic as the first option, but selecting spacing 3.
                if (joystick.spacing != 3)
                {
                    if (joystick.spacing == 8 && joystick.maxY == 0)
                    {
                        joystick.maxY = savedValue;
                        seekBar.setProgress(joystick.maxY);
                        valueText.setText(String.format(Locale.getDefault(), "%.2f", joystick.maxY / 1000f));
                    }
                    radio1.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                    radio2.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                    radio3.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                    joystick.spacing = 3;
                }
            }
        });
        // 长按单选按钮
        radio3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (joystick.spacing != 8)
                {
                    // maxY is stashed before being zeroed, so options 2 or 3 can restore it. The
                    // seek bar and buttons stay active, so maxY can still be raised while spacing
                    // is 8.
                    savedValue = joystick.maxY;
                    joystick.maxY = 0;
                    seekBar.setProgress(0);
                    valueText.setText(String.format(Locale.getDefault(), "%.2f", joystick.maxY / 1000f));
                    radio1.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                    radio2.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                    radio3.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                    joystick.spacing = 8;
                }
            }
        });
        // 更新选择状态
        switch (joystick.spacing)
        {
            // Initial check marks follow the stored spacing. Any value other than 2 or 3 shows the
            // third option checked, but spacing itself is left unchanged.
            case 2:
                radio1.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                radio2.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                radio3.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                break;
            case 3:
                radio1.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                radio2.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                radio3.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                break;
            default:
                radio1.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                radio2.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                radio3.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                break;
        }
    }
}
