/*
 * Click handler that moves a WeaponSelectView to its second key step. It greys out the first key
 * label (gray text and gray background), highlights the second, then sets the view's keyStage to
 * 1. It reads the context and both key TextViews straight from the view it was built with.
 */
package app.minenex;

import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.WeaponSelectView;

public final class GpFrontSelectListener implements View.OnClickListener {

   public final WeaponSelectView floatView;

   public GpFrontSelectListener(WeaponSelectView view) {
      floatView = view;
   }

   @Override
   public void onClick(View v) {
      TextView firstKeyView = floatView.firstKeyView;
      androidx.appcompat.widget.AppHelpers.setTextColorRes(floatView.context, R.color.color_gray_80, firstKeyView);
      floatView.firstKeyView.setBackground(floatView.context.getResources().getDrawable(
         R.drawable.float_mapping_gp_front_gray));
      TextView secondKeyView = floatView.secondKeyView;
      androidx.appcompat.widget.AppHelpers.setTextColorRes(floatView.context, R.color.lib_color_8, secondKeyView);
      floatView.secondKeyView.setBackground(floatView.context.getResources().getDrawable(
         R.drawable.float_mapping_gp_front));
      floatView.keyStage = 1;
   }
}
