/*
 * Pull-to-refresh callback that reloads the game configs asynchronously each time the layout
 * fires. It passes the quick-setting view's context and its load callback, so the results land
 * back in that view.
 */
package app.minenex;

import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.floatview.MacroQuickSettingView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.refresh.RefreshCallback;

/**
 * Refresh callback for config list.
 */
public final class ConfigRefreshHandler implements RefreshCallback {
    public final MacroQuickSettingView floatView;

    public ConfigRefreshHandler(MacroQuickSettingView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onRefresh(SmartRefreshLayout refreshLayout) {
        // Re-load all configs
        MacroQuickSettingView property = floatView;
        // The current config name is read at refresh time rather than at construction, so a
        // selection changed after this handler was built is still honored.
        GameConfig gameConfig = GameConfig.getInstance();
        String currentName = gameConfig.currentName;
        gameConfig.loadConfigsAsync(property.context, currentName, property.loadCallback);
    }
}
