package com.ixvivel.game.device;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.refresh.RefreshCallback;

/**
 * On pull-to-refresh, starts a download under the key "MOUSE_GAME_PACKAGE_NAME". The result goes
 * to DeviceListRefreshCallback, which receives this adapter.
 */
public final class RefreshListenerAdapter implements RefreshCallback {
    public final WeaponDetectorClient client;
    public final SmartRefreshLayout presenter;
    public final DetectorListener listener;

    public RefreshListenerAdapter(WeaponDetectorClient client, SmartRefreshLayout presenter, DetectorListener listener) {
        this.client = client;
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public final void onRefresh(SmartRefreshLayout data) {
        client.startDownload(
            "MOUSE_GAME_PACKAGE_NAME",
            new DeviceListRefreshCallback(this)
        );
    }
}
