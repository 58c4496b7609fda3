/*
 * Callback for a GameConfig operation that ignores the message and success flag, ends the
 * pull-to-refresh animation and reloads the panel's devices.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;


public final class RefreshFinishListener implements GameConfig.Callback {
    public final DeviceListPanel.RefreshCallback owner;
    public final SmartRefreshLayout refreshLayout;

    public RefreshFinishListener(DeviceListPanel.RefreshCallback panel, SmartRefreshLayout layout) {
        this.owner = panel;
        this.refreshLayout = layout;
    }

    @Override
    public final void onResult(String resultMessage, boolean success) {
        // The argument is a delay in milliseconds, so the refresh indicator closes 750 ms later.
        this.refreshLayout.finishRefresh(750);
        DeviceListPanel panel = owner.outer.outer;
        panel.reloadDevices();
    }
}
