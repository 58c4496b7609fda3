/*
 * Refresh-state listener for the import dialog that manages only the empty-list view. While the
 * header is pulled, it shows the view when no configs are stored for the game package. It hides
 * the view when the header finishes. Every other callback has an empty body.
 */
package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import refreshlistener.RefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;

public final class ImportStateListener implements RefreshListener {
    public final MouseSettingsActivity activity;
    public final View view;
    public final GameConfig config;

    public ImportStateListener(MouseSettingsActivity activity, View view, GameConfig config) {
        this.activity = activity;
        this.view = view;
        this.config = config;
    }

    @Override
    public final void onStateChanged(SmartRefreshLayout refreshLayout,
                               RefreshState oldState, RefreshState newState) { }

    @Override
    public final void onHeaderPulling() {
        // Rechecked on each pull callback, so the view follows the stored configs as the header is
        // dragged.
        if (config.findConfigs("MOUSE_GAME_PACKAGE_NAME", activity.gamePackage).length == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onHeaderReleased() { }

    @Override
    public final void onHeaderStartAnimator() { }

    @Override
    public final void onHeaderFinish() {
        // Hidden unconditionally, even if the reload found no configs.
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onFooterPulling() { }

    @Override
    public final void onFooterReleased() { }

    @Override
    public final void onFooterStartAnimator() { }

    @Override
    public final void onFooterFinish() { }

    /**
     * Empty here; the query is started by the ConfigRefreshListener registered on the same layout.
     */
    @Override
    public final void onRefresh(SmartRefreshLayout refreshLayout) { }

    @Override
    public final void onLoadMore() { }
}
