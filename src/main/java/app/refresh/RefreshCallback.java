package app.refresh;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * The app's refresh listeners take the SmartRefreshLayout that the library passes as a
 * RefreshLayout.
 */
public interface RefreshCallback extends OnRefreshListener {

    void onRefresh(SmartRefreshLayout refreshLayout);

    @Override
    default void onRefresh(RefreshLayout refreshLayout) {
        onRefresh((SmartRefreshLayout) refreshLayout);
    }
}
