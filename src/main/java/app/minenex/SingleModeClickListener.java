/*
 * Click handler for the panel's description tab. It makes that tab look active and greys the key
 * tab, then sets selectedIndex to 0 and clears pending messages, the reverse of
 * DualModeClickListener.
 */
package app.minenex;

import android.view.View;

import androidx.appcompat.widget.AppHelpers;
import com.ixvivel.game.R;

public final class SingleModeClickListener implements View.OnClickListener {
    public final MineNexView panel;

    public SingleModeClickListener(MineNexView panel2) {
        this.panel = panel2;
    }

    public final void onClick(View v) {
        AppHelpers.setTextColorRes(this.panel.context, R.color.lib_color_8, this.panel.descView);
        this.panel.descView.setBackground(this.panel.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
        AppHelpers.setTextColorRes(this.panel.context, R.color.color_gray_80, this.panel.keyView);
        this.panel.keyView.setBackground(this.panel.context.getResources().getDrawable(R.drawable.float_mapping_gp_front_gray));
        // Here the index is set before messages are cleared, while the dual-mode handler clears
        // first.
        this.panel.selectedIndex = 0;
        this.panel.clearPendingMessages();
    }
}
