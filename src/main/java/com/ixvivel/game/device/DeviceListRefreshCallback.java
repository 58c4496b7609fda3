package com.ixvivel.game.device;

/** The presets fetched by pull to refresh: the list shows them, and the refresh ends. */
public final class DeviceListRefreshCallback implements WeaponDetectorClient.ResultCallback {
    public final RefreshListenerAdapter adapter;

    public DeviceListRefreshCallback(RefreshListenerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResult(String result, boolean successful) {
        adapter.listener.reload();
        adapter.presenter.finishRefresh(successful);
    }
}
