/*
 * Pull-to-refresh handler for the import dialog. Each pull starts an asynchronous status query for
 * the mouse-config key and passes a ConfigChangedListener built from this object. That listener
 * later reads refreshLayout and adapter from here to end the animation and reload the list.
 */
package com.ixvivel.game.device;

import android.content.Context;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.refresh.RefreshCallback;

public final class ConfigRefreshListener implements RefreshCallback {
    public final GameConfig config;
    public final Context context;
    public final SmartRefreshLayout refreshLayout;
    public final MouseSettingsActivity.MouseConfigAdapter adapter;

    public ConfigRefreshListener(GameConfig config, Context context, SmartRefreshLayout refreshLayout, MouseSettingsActivity.MouseConfigAdapter adapter) {
        this.config = config; this.context = context;
        this.refreshLayout = refreshLayout; this.adapter = adapter;
    }

    @Override
    public final void onRefresh(SmartRefreshLayout refreshLayout1) {
        // The refreshLayout1 argument is ignored. ConfigChangedListener finishes the stored
        // refreshLayout instead, so both should be the same view.
        config.queryStatusAsync(context, "MOUSE_GAME_PACKAGE_NAME", new ConfigChangedListener(this));
    }
}
