/*
 * Pull-to-refresh callback for a config import panel: each refresh asks the panel's game config to
 * query status asynchronously for the current config name, with results going to the panel's own
 * listener.
 */
package app.minenex;

import app.refresh.RefreshCallback;
import com.ixvivel.game.floatview.ConfigImportView;
import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class RefreshListener implements RefreshCallback {
    public final ConfigImportView panel;

    public RefreshListener(ConfigImportView panelView) {
        this.panel = panelView;
    }

    @Override
    public final void onRefresh(SmartRefreshLayout layout) {
        this.panel.gameConfig.queryStatusAsync(this.panel.context, GameConfig.getInstance().currentName, this.panel.configListener);
    }
}
