/*
 * Click handler that resets a WeaponSelectView's two-key mapping. It gives the first key view the
 * lib_color_8 text and front background and the second key view the gray text and gray background.
 * Then it sets keyStage back to 0, so the panel's state matches the restored styling.
 */
package app.minenex;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.WeaponSelectView;

public final class MappingResetListener implements View.OnClickListener {
    public final WeaponSelectView panel;

    public MappingResetListener(WeaponSelectView v) {
        panel = v;
    }

    @Override
    public final void onClick(View view) {
        panel.firstKeyView.setTextColor(ContextCompat.getColor(panel.context, R.color.lib_color_8));
        panel.firstKeyView.setBackground(panel.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
        panel.secondKeyView.setTextColor(ContextCompat.getColor(panel.context, R.color.color_gray_80));
        panel.secondKeyView.setBackground(panel.context.getResources().getDrawable(R.drawable.float_mapping_gp_front_gray));
        panel.keyStage = 0;
    }
}
