package refreshlistener;

import app.refresh.RefreshCallback;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

/**
 * The library's OnMultiListener as the app's listeners implement it: without the header/footer
 * arguments they don't read. Moving while dragging is "pulling".
 */
public interface RefreshListener extends OnMultiListener, RefreshCallback {

    void onStateChanged(SmartRefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
    void onHeaderPulling();
    void onHeaderReleased();
    void onHeaderStartAnimator();
    void onHeaderFinish();
    void onFooterPulling();
    void onFooterReleased();
    void onFooterStartAnimator();
    void onFooterFinish();
    void onLoadMore();

    @Override
    default void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        onStateChanged((SmartRefreshLayout) refreshLayout, oldState, newState);
    }

    @Override
    default void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
        if (isDragging) {
            onHeaderPulling();
        }
    }

    @Override
    default void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {
        onHeaderReleased();
    }

    @Override
    default void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {
        onHeaderStartAnimator();
    }

    @Override
    default void onHeaderFinish(RefreshHeader header, boolean success) {
        onHeaderFinish();
    }

    @Override
    default void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {
        if (isDragging) {
            onFooterPulling();
        }
    }

    @Override
    default void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight) {
        onFooterReleased();
    }

    @Override
    default void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {
        onFooterStartAnimator();
    }

    @Override
    default void onFooterFinish(RefreshFooter footer, boolean success) {
        onFooterFinish();
    }

    @Override
    default void onLoadMore(RefreshLayout refreshLayout) {
        onLoadMore();
    }
}
