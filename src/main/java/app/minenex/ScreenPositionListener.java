/*
 * On every global layout pass, reads the owner's anchorView position on screen and stores it in
 * owner.touchPoint. It writes while holding the OverlayManager's monitor, so readers that
 * synchronize on the same owner see x and y change together.
 */
package app.minenex;

import android.view.ViewTreeObserver;

public final class ScreenPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final OverlayManager owner;

    public ScreenPositionListener(OverlayManager overlayManager) {
        this.owner = overlayManager;
    }

    @Override
    public final void onGlobalLayout() {
        OverlayManager overlayManager = this.owner;
        int[] iArr = new int[2];
        overlayManager.anchorView.getLocationOnScreen(iArr);
        synchronized (this.owner) {
            this.owner.touchPoint.x = iArr[0];
            this.owner.touchPoint.y = iArr[1];
        }
    }
}
