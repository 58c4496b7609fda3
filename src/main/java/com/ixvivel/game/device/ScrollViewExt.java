/*
 * ScrollView that, after the normal scroll handling, calls one optional listener with no arguments
 * each time the scroll position changes.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/*
滚动位置变化时通过回调通知监听者
 */
public class ScrollViewExt extends ScrollView {

    public ScrollChangeListener scrollListener = null;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener receives no offsets and must read getScrollX or getScrollY itself; while it
        // is null nothing is called.
        if(scrollListener != null) scrollListener.onScroll();
    }

    /**
     * Replaces any earlier listener; passing null stops the calls.
     */
    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        scrollListener = listener;
    }

    public interface ScrollChangeListener {
        void onScroll();
    }
}
