/*
 * Settings panel that edits the shared binding item taken from DeviceManager. It edits two things:
 * a 0 to 1000 value in maxX, shown as a fraction with two decimals, and a three-way launch mode
 * stored in columns as 2, 3 or 8. The seek bar, the minus and plus buttons (steps of 10) and the
 * three mode rows all write directly into that shared object. Picking mode 8 stashes the current
 * value in savedValue and forces it to 0. Leaving mode 8 while the value is still 0 restores the
 * stash.
 */
package app.minenex;

import android.content.Context;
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

public final class KeyRelockMouseView extends RelativeLayout {

   public final SeekBar seekBar;
   public final KeyMappingItem property;
   public final TextView valueText;
   /**
    * Set from the clamped maxX at construction, so if the panel opens already in mode 8 with a
    * value of 0, leaving that mode restores 0.
    */
   public int savedValue; // 保存切换到长按模式前的数值

   public KeyRelockMouseView(Context context) {
      super(context);
      LayoutInflater.from(context).inflate(R.layout.floatview_property_key_relock_mouse, this, true);
      property = DeviceManager.getInstance().device.bindEvent;
      valueText = findViewById(R.id.value);
      // Clamp the stored value into the seek bar's 0 to 1000 range before it is shown, so -5
      // becomes 0 and 1500 becomes 1000.
      if (property.maxX < 0) property.maxX = 0;
      if (property.maxX > 1000) property.maxX = 1000;
      savedValue = property.maxX;
      // Shown as thousandths: 250 displays as 0.25, with the decimal separator taken from the
      // default locale.
      valueText.setText(String.format(Locale.getDefault(), "%.2f", property.maxX / 1000.0f));
      seekBar = findViewById(R.id.seekbar);
      seekBar.setMax(1000);
      // setMin only exists from API 26; on older versions the minimum is already 0.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         seekBar.setMin(0);
      }
      seekBar.setProgress(property.maxX);
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for programmatic setProgress calls as well as user drags, so the button
            // handlers below also pass through here.
            property.maxX = progress;
            valueText.setText(String.format(Locale.getDefault(), "%.2f", property.maxX / 1000.0f));
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {

         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {

         }
      });
      Button minusButton = findViewById(R.id.btn_minus);
      minusButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {
            // One tap moves 10, which is 0.01 on the display, and the floor is 0: a value of 5
            // becomes 0.
            int appliedValue = property.maxX - 10;
            if (appliedValue < 0) {
               appliedValue = 0;
            }
            seekBar.setProgress(appliedValue);
            valueText.setText(String.format(Locale.getDefault(), "%.2f", appliedValue / 1000.0f));
            property.maxX = appliedValue;
         }
      });
      Button plusButton = findViewById(R.id.btn_plus);
      plusButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            // The ceiling is the seek bar max: a value of 995 becomes 1000.
            int appliedValue = property.maxX + 10;
            if (appliedValue > 1000) {
               appliedValue = 1000;
            }
            seekBar.setProgress(appliedValue);
            valueText.setText(String.format(Locale.getDefault(), "%.2f", appliedValue / 1000.0f));
            property.maxX = appliedValue;
         }
      });
      final Drawable checkedDrawable = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_checked);
      final Drawable uncheckedDrawable = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);
      final TextView launchModePress = findViewById(R.id.launch_mode_press);
      final TextView launchModeRelease = findViewById(R.id.launch_mode_release);
      final TextView launchModeLongPress = findViewById(R.id.launch_mode_long_press);

      launchModePress.setOnClickListener(new OnClickListener() {
         public void onClick(View view) {
            // Reselecting the active mode does nothing. On leaving mode 8, the stash is restored
            // only while the value is still 0; a value the user set during mode 8 is kept.
            if (property.columns == 2) return;
            // 从长按模式切换回来时恢复保存的数值
            if (property.columns == 8 && property.maxX == 0) {
               property.maxX = savedValue;
               seekBar.setProgress(savedValue);
               valueText.setText(String.format(Locale.getDefault(), "%.2f", property.maxX / 1000.0f));
            }
            launchModePress.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
            launchModeRelease.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
            launchModeLongPress.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
            property.columns = 2;
         }
      });
      launchModeRelease.setOnClickListener(new OnClickListener() {
         public void onClick(View view) {
            // Same guard and restore rule as the press row, for mode 3.
            if (property.columns == 3) return;
            // 从长按模式切换回来时恢复保存的数值
            if (property.columns == 8 && property.maxX == 0) {
               property.maxX = savedValue;
               seekBar.setProgress(savedValue);
               valueText.setText(String.format(Locale.getDefault(), "%.2f", property.maxX / 1000.0f));
            }
            launchModePress.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
            launchModeRelease.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
            launchModeLongPress.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
            property.columns = 3;
         }
      });
      launchModeLongPress.setOnClickListener(new OnClickListener() {
         public void onClick(View view) {
            // Without this guard, a second tap would overwrite savedValue with the 0 that was set
            // here before.
            if (property.columns == 8) return;
            // 保存当前数值并将其设置为0
            savedValue = property.maxX;
            property.maxX = 0;
            seekBar.setProgress(0);
            valueText.setText(String.format(Locale.getDefault(), "%.2f", property.maxX / 1000.0f));
            launchModePress.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
            launchModeRelease.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
            launchModeLongPress.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
            property.columns = 8;
         }
      });
      
      // 根据 columns 的值初始化模式显示状态
      if (property.columns == 2) {
         launchModePress.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
         launchModeRelease.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
         launchModeLongPress.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
      } else if (property.columns == 3) {
         launchModePress.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
         launchModeRelease.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
         launchModeLongPress.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
      } else {
         // Any columns value other than 2 or 3 shows long press as checked; maxX and savedValue
         // are left as they are.
         launchModePress.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
         launchModeRelease.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
         launchModeLongPress.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
      }
   }
}
