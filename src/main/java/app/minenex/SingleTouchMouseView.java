/*
 * Settings panel for four fields of the shared MouseConfig from DeviceManager. wheelRate runs 0 to
 * 200 and is shown as a percentage. wheelStep and wheelMode are two on/off flags that exclude each
 * other. wheelCount runs from 0 up to a tenth of the rotated screen height. Each value is
 * range-checked once at construction; after that, a seek bar and plus or minus one buttons write
 * straight into the shared config, and turning one flag on clears the other.
 */
package app.minenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.DeviceManager;

public final class SingleTouchMouseView extends RelativeLayout {

   public final SeekBar seekBar;
   public final SeekBar movableSeekBar;
   public final Context context;
   public final TextView valueText;
   public final TextView movableValueText;
   public final DeviceManager settings;
   /**
    * Upper bound for wheelCount, fixed when the panel is built and not updated if the rotated
    * height changes later.
    */
   public final int movableMax;

   public SingleTouchMouseView(final Context context) {
      super(context);
      this.context = context;
      this.settings = DeviceManager.getInstance();
      LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_mouse_targeted, this, true);
      // Integer division drops the remainder: a rotated height of 2405 gives 240, and a height
      // under 10 gives 0, which leaves the movable seek bar with no range.
      movableMax = InputClient.getInstance().getRotatedHeight() / 10;

      {
         // 滚轮率
         valueText = findViewById(R.id.value);
         MouseConfig mouse = settings.device;
         // Out-of-range rates are reset to 100, not clamped, so a stored 250 becomes 100 rather
         // than 200.
         if (mouse.wheelRate < 0 || mouse.wheelRate > 200) mouse.wheelRate = 100;
         valueText.setText(settings.device.wheelRate + "%");

         seekBar = findViewById(R.id.seekbar);
         seekBar.setMax(200);
         seekBar.setProgress(settings.device.wheelRate);
         seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // Also runs when the buttons call setProgress, so the field and text are written
               // twice with the same value.
               settings.device.wheelRate = progress;
               valueText.setText(settings.device.wheelRate + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
         });
         Button minusButton = findViewById(R.id.btn_minus);
         minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // One step per tap with a floor of 0, matching the seek bar minimum.
               int appliedValue = settings.device.wheelRate - 1;
               if (appliedValue < 0) {
                  appliedValue = 0;
               }
               seekBar.setProgress(appliedValue);
               settings.device.wheelRate = appliedValue;
               valueText.setText(settings.device.wheelRate + "%");
            }
         });
         Button plusButton = findViewById(R.id.btn_plus);
         plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The ceiling is 200, the same as the seek bar max set above.
               int appliedValue = settings.device.wheelRate + 1;
               if (appliedValue > 200) {
                  appliedValue = 200;
               }
               seekBar.setProgress(appliedValue);
               settings.device.wheelRate = appliedValue;
               valueText.setText(settings.device.wheelRate + "%");
            }
         });
      }
      final Button appearTouchCheckBox = findViewById(R.id.checkbox_mouse_targeted_trigger);
      final Button adaptiveTouchCheckBox = findViewById(R.id.checkbox_mouse_targeted_fast);
      findViewById(R.id.ll_checkbox_mouse_targeted_trigger).setOnClickListener(
         new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Turning wheelStep off leaves wheelMode alone. Turning it on also forces wheelMode
               // to 0 and unchecks its box, but only if wheelMode was exactly 1.
               if (settings.device.wheelStep == 1) {
                  settings.device.wheelStep = 0;
                  androidx.appcompat.widget.AppHelpers.setBackgroundRes(context, R.drawable.float_setting_checkbox_no,
                     appearTouchCheckBox);
               } else {
                  settings.device.wheelStep = 1;
                  androidx.appcompat.widget.AppHelpers.setBackgroundRes(context, R.drawable.float_setting_checkbox_yes,
                     appearTouchCheckBox);
                  // 两个选项互斥
                  if (settings.device.wheelMode != 1) return;
                  settings.device.wheelMode = 0;
                  androidx.appcompat.widget.AppHelpers.setBackgroundRes(context, R.drawable.float_setting_checkbox_no,
                     adaptiveTouchCheckBox);
               }
            }
         });
         // The initial box reflects only whether wheelStep is exactly 1; any other stored number
         // shows unchecked.
         appearTouchCheckBox.setBackground(settings.device.wheelStep == 1 ?
            context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes) :
            context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
         findViewById(R.id.ll_checkbox_mouse_targeted_fast).setOnClickListener(
            new OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Mirror of the wheelStep toggle: switching wheelMode on clears wheelStep if it
                  // was 1, and switching it off leaves wheelStep alone.
                  if (settings.device.wheelMode == 1) {
                     settings.device.wheelMode = 0;
                     androidx.appcompat.widget.AppHelpers.setBackgroundRes(context, R.drawable.float_setting_checkbox_no,
                        adaptiveTouchCheckBox);
                  } else {
                     settings.device.wheelMode = 1;
                     androidx.appcompat.widget.AppHelpers.setBackgroundRes(context, R.drawable.float_setting_checkbox_yes,
                        adaptiveTouchCheckBox);
                     // 两个选项互斥
                     if (settings.device.wheelStep != 1) return;
                     settings.device.wheelStep = 0;
                     androidx.appcompat.widget.AppHelpers.setBackgroundRes(context, R.drawable.float_setting_checkbox_no,
                        appearTouchCheckBox);
                  }
               }
         });
         // As with wheelStep, only a stored 1 shows checked.
         adaptiveTouchCheckBox.setBackground(settings.device.wheelMode == 1 ?
            context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes) :
            context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));

      {
         // 移动距离
         movableValueText = findViewById(R.id.value_movable);
         MouseConfig mouse = settings.device;
         // Counts outside 0 to movableMax reset to 0. For example, a count of 300 saved under a
         // larger height is reset to 0 when movableMax is 240.
         if (mouse.wheelCount < 0 || mouse.wheelCount > movableMax) mouse.wheelCount = 0;
         movableValueText.setText(String.valueOf(mouse.wheelCount));

         movableSeekBar = findViewById(R.id.seekbar_movable);
         // The movable bar's range follows movableMax, so the seek bar and the buttons share one
         // bound.
         movableSeekBar.setMax(movableMax);
         movableSeekBar.setProgress(settings.device.wheelCount);
         movableSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // Like the rate bar, this also runs for the buttons' setProgress calls.
               settings.device.wheelCount = progress;
               movableValueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
         });
         Button minusMovableButton = findViewById(R.id.btn_minus_movable);
         minusMovableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // One step per tap with a floor of 0.
               int appliedValue = settings.device.wheelCount - 1;
               if (appliedValue < 0) {
                  appliedValue = 0;
               }
               movableSeekBar.setProgress(appliedValue);
               settings.device.wheelCount = appliedValue;
               movableValueText.setText(String.valueOf(appliedValue));
            }
         });
         Button plusMovableButton = findViewById(R.id.btn_plus_movable);
         plusMovableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int appliedValue = settings.device.wheelCount + 1;
               // Capped at movableMax so the count never exceeds the seek bar range: 240 stays 240
               // when movableMax is 240.
               if (appliedValue > movableMax) {
                  appliedValue = movableMax;
               }
               movableSeekBar.setProgress(appliedValue);
               settings.device.wheelCount = appliedValue;
               movableValueText.setText(String.valueOf(appliedValue));
            }
         });
      }
   }
}
