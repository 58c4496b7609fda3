/*
 * Callback for the asynchronous config query started by ConfigRefreshListener. It ends the
 * pull-to-refresh animation, reloads the import adapter's configs for the activity's game package,
 * and redraws the list.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.floatview.GameConfig;

public final class ConfigChangedListener implements GameConfig.Callback {
    public ConfigChangedListener(ConfigRefreshListener parent) {
        this.parent = parent;
    }

    public final ConfigRefreshListener parent;

    @Override
    public final void onResult(String key, boolean finished) {
        // Neither key nor finished is read, so the list reloads on every result. The 750 is the
        // delay handed to finishRefresh.
        parent.refreshLayout.finishRefresh(750);
        parent.adapter.items.clear();
        parent.adapter.configs = GameConfig.getInstance().findConfigs("MOUSE_GAME_PACKAGE_NAME", parent.adapter.activity.gamePackage);
        parent.adapter.notifyDataSetChanged();
    }
}
