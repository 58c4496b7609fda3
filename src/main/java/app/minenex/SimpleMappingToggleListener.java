/*
 * Turns simple mapping off by writing false to the simple_mapping_key preference through
 * DialogUtil.putBoolean, then shows the panel's extended view and hides its combo view.
 */
package app.minenex;

import android.view.View;

import com.ixvivel.game.util.GameSettings;

public final class SimpleMappingToggleListener implements  android.view.View.OnClickListener {
    public final MineNexView panel;

    @Override
    public final void onClick(final View v) {
        DialogUtil.putBoolean(GameSettings.getInstance().preferences, "simple_mapping_key", false);
        panel.extendPanel.setVisibility(View.VISIBLE);
        panel.comboPanel.setVisibility(View.GONE);
    }

    public SimpleMappingToggleListener(MineNexView panel) {
        this.panel = panel;
    }
}
