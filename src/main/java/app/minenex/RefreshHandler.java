/*
 * Pull-to-refresh callback that starts the host view's download again for the current config name
 * and passes the results to the host's weaponCallback.
 */
package app.minenex;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.refresh.RefreshCallback;

public final class RefreshHandler implements RefreshCallback {
	public final IntensityImportView host;

	@Override
	public final void onRefresh(SmartRefreshLayout refreshLayout) {
		host.client.startDownload(GameConfig.getInstance().currentName, host.weaponCallback);
	}

	public RefreshHandler(final IntensityImportView host) {
		this.host = host;
	}
}
