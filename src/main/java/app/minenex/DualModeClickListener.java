/*
 * Click handler for one of a panel's two tabs. It swaps the tabs' text colours and backgrounds so
 * the key tab looks active, and updates the panel's shared selection state.
 */
package app.minenex;

import android.view.View;

import androidx.appcompat.widget.AppHelpers;
import com.ixvivel.game.R;

public final class DualModeClickListener implements View.OnClickListener {
    public final MineNexView panel;

    public DualModeClickListener(MineNexView panel2) {
        this.panel = panel2;
    }

    /**
     * Greys the description tab, highlights the key tab, clears pending messages and then selects
     * index 1. Mirror of SingleModeClickListener.
     */
    public final void onClick(View v) {
        AppHelpers.setTextColorRes(this.panel.context, R.color.color_gray_80, this.panel.descView);
        this.panel.descView.setBackground(this.panel.context.getResources().getDrawable(R.drawable.float_mapping_gp_front_gray));
        AppHelpers.setTextColorRes(this.panel.context, R.color.lib_color_8, this.panel.keyView);
        this.panel.keyView.setBackground(this.panel.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
        this.panel.clearPendingMessages();
        // selectedIndex is shared panel state; SingleModeClickListener sets it back to 0.
        this.panel.selectedIndex = 1;
    }
}
