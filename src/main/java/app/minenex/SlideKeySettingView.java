/*
 * Settings panel for a slide key that edits three fields of the shared device config in place.
 * timeout is set through a seek bar whose maximum is three quarters of the rotated input width.
 * radius and lockFlag each use a seek bar limited to 0..96. Every value also has minus and plus
 * buttons, which clamp the new value and push it into the bar, the label and the config. The
 * description text is picked from the config's curve value.
 */
package app.minenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.DeviceManager;

public final class SlideKeySettingView extends RelativeLayout
{
    /**
     * Singleton config: device fields are read once at construction and written on every change.
     */
    public final DeviceManager config = DeviceManager.getInstance();
    public final int maxProgress;
    public final TextView scaleText;
    public final SeekBar scaleBar;
    public final SeekBar slideBar;
    public final TextView slideText;
    public final TextView opacityText;
    public final SeekBar opacityBar;

    public SlideKeySettingView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_slide, this);
        // Upper bound for timeout; a rotated width of 1920 gives 1440. It is computed once, when
        // the view is built.
        maxProgress = InputClient.getInstance().getRotatedWidth() * 3 / 4;

        // 描述文本视图
        TextView description = findViewById(R.id.desc);
        @StringRes int textDescRes;
        // Curve values 0 to 7 map to eight slide directions. Any other value leaves textDescRes at
        // 0, so the description keeps its layout text.
        switch (config.device.curve)
        {
            default: textDescRes = 0; break;
            case 0: textDescRes = R.string.property_setting_slide_up_desc; break;
            case 1: textDescRes = R.string.property_setting_slide_down_desc; break;
            case 2: textDescRes = R.string.property_setting_slide_left_desc; break;
            case 3: textDescRes = R.string.property_setting_slide_right_desc; break;
            case 4: textDescRes = R.string.property_setting_slide_left_up_desc; break;
            case 5: textDescRes = R.string.property_setting_slide_right_up_desc; break;
            case 6: textDescRes = R.string.property_setting_slide_left_down_desc; break;
            case 7: textDescRes = R.string.property_setting_slide_right_down_desc; break;
        }
        // 未知方向时不设置描述
        if (textDescRes != 0)
            description.setText(textDescRes);

        // 滑动时间文本视图
        slideText = findViewById(R.id.value_1);
        // An out-of-range timeout is reset to the maximum rather than clamped, so -5 also becomes
        // maxProgress.
        if (config.device.timeout < 0 || config.device.timeout > maxProgress)
            config.device.timeout = maxProgress;
        slideText.setText(String.valueOf(config.device.timeout));
        // 滑动时间滑动条
        slideBar = findViewById(R.id.seekbar_1);
        slideBar.setMax(maxProgress);
        slideBar.setProgress(config.device.timeout);
        // This listener also fires for the buttons' setProgress calls, writing the same value
        // again.
        slideBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                config.device.timeout = progress;
                slideText.setText(String.valueOf(progress));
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
        Button minus = findViewById(R.id.btn_minus_1);
        minus.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // timeout moves by 1 per click, with a floor of 0.
                int time = config.device.timeout - 1;
                if (time < 0)
                    time = 0;
                slideBar.setProgress(time);
                slideText.setText(String.valueOf(time));
                config.device.timeout = time;
            }
        });
        // 加按钮
        Button plus = findViewById(R.id.btn_plus_1);
        plus.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int time = config.device.timeout + 1;
                // The ceiling is maxProgress, matching the seek bar maximum.
                if (time > maxProgress)
                    time = maxProgress;
                slideBar.setProgress(time);
                slideText.setText(String.valueOf(time));
                config.device.timeout = time;
            }
        });

        // 映射半径文本视图
        scaleText = findViewById(R.id.value_2);
        // radius is kept in 0..96 and shown divided by 100, so 48 shows 0.48. Out-of-range values,
        // negative ones included, reset to 96.
        if (config.device.radius < 0 || config.device.radius > 96)
            config.device.radius = 96;
        scaleText.setText(String.valueOf(config.device.radius / 100f));
        // 映射半径滑动条
        scaleBar = findViewById(R.id.seekbar_2);
        scaleBar.setMax(96);
        scaleBar.setProgress(config.device.radius);
        scaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                config.device.radius = progress;
                // progress / 2 * 2 rounds odd values down to even for the label only. For example,
                // 47 is labelled as 46, while radius stores 47.
                AppHelpers.setScaledText(progress / 2 * 2, 100f, scaleText);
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
        minus = findViewById(R.id.btn_minus_2);
        minus.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The buttons step by 2, matching the even rounding of the label; the floor is 0,
                // so 1 - 2 gives 0.
                int radius = config.device.radius - 2;
                if (radius < 0)
                    radius = 0;
                scaleBar.setProgress(radius);
                AppHelpers.setScaledText(radius, 100f, scaleText);
                config.device.radius = radius;
            }
        });
        // 加按钮
        plus = findViewById(R.id.btn_plus_2);
        plus.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int radius = config.device.radius + 2;
                // The cap is 96, the seek bar maximum.
                if (radius > 96)
                    radius = 96;
                scaleBar.setProgress(radius);
                AppHelpers.setScaledText(radius, 100f, scaleText);
                config.device.radius = radius;
            }
        });

        // 不透明度文本视图
        opacityText = findViewById(R.id.value_3);
        // lockFlag follows the same 0..96 range and reset-to-96 rule as radius, under the opacity
        // label.
        if (config.device.lockFlag < 0 || config.device.lockFlag > 96)
            config.device.lockFlag = 96;
        opacityText.setText(String.valueOf(config.device.lockFlag / 100f));
        // 不透明度滑动条
        opacityBar = findViewById(R.id.seekbar_3);
        opacityBar.setMax(96);
        opacityBar.setProgress(config.device.lockFlag);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                config.device.lockFlag = progress;
                // Same even rounding as the radius label; the stored lockFlag keeps odd values.
                AppHelpers.setScaledText(progress / 2 * 2, 100f, opacityText);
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
        minus = findViewById(R.id.btn_minus_3);
        minus.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Step of 2 with a floor of 0, so 1 - 2 gives 0.
                int alpha = config.device.lockFlag - 2;
                if (alpha < 0)
                    alpha = 0;
                opacityBar.setProgress(alpha);
                AppHelpers.setScaledText(alpha, 100f, opacityText);
                config.device.lockFlag = alpha;
            }
        });
        // 加按钮
        plus = findViewById(R.id.btn_plus_3);
        plus.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Step of 2 with a cap of 96, so 95 + 2 gives 96.
                int radius = config.device.lockFlag + 2;
                if (radius > 96)
                    radius = 96;
                opacityBar.setProgress(radius);
                AppHelpers.setScaledText(radius, 100f, opacityText);
                config.device.lockFlag = radius;
            }
        });
    }

}
