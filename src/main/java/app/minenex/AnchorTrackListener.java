/*
 * Per animation tick, recentres the area view tagged viewTag over the moving anchor key and then
 * redraws the owner's shadow lines. The three fields are fixed at construction.
 */
package app.minenex;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnchorTrackListener implements  android.animation.ValueAnimator.AnimatorUpdateListener {
    public final MineNexView owner;
    public final String viewTag;
    public final MappingKeyView anchor;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        View shadowHost = owner.areaViews.get(viewTag);
        if (shadowHost != null) {
            // With an anchor at y 200, anchor height 50 and host height 90, the host lands at 200
            // - 20 = 180.
            shadowHost.setX(anchor.getX() - (shadowHost.getWidth() - anchor.getViewWidth()) / 2.0f);
            shadowHost.setY(anchor.getY() - (shadowHost.getHeight() - anchor.getViewHeight()) / 2.0f);
        }
        owner.drawShadowLines();
    }

    public AnchorTrackListener(MineNexView owner, String viewTag, MappingKeyView anchor) {
        this.owner = owner;
        this.viewTag = viewTag;
        this.anchor = anchor;
    }
}
