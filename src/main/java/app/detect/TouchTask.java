/*
 * Handles one touch event against the detector's state. Under stateLock, a press (action 0) while
 * the detector is ready is matched in turn against the zone, sight, touch, scope and
 * weapon/driver/detect rectangles, and the first hit sets a cooldown and releases the waiter. A
 * press that misses them all still does so if the overlay is visible and touch is not locked. A
 * press while the detector is not ready only releases the waiter when the game is active; other
 * actions do nothing.
 */
package app.detect;

import android.graphics.Rect;

import java.util.concurrent.Callable;

import app.minenex.OverlayManager;

public final class TouchTask
implements Callable<Object>
{
    public final WeaponDetector target;
    public final int action;
    public final float touchX;
    public final float touchY;
    
    public TouchTask(WeaponDetector target, int action, float touchX, float touchY) {
        this.target = target;
        this.action = action;
        this.touchX = touchX;
        this.touchY = touchY;
    }
    
    @Override
    public final Object call() {
        boolean gameActive;
        // gameActive is read under the callback's own lock, which is released before stateLock is
        // taken, so this method never holds both locks at once.
        synchronized(target.callback) {
            gameActive = target.callback.gameActive;
        }
        synchronized(target.stateLock) {
            if (target.isDetectorReady() && action == 0) {
                // Both coordinates negative counts as a hit without any rect test. Later tests
                // cast to int, truncating toward zero, so 10.9 is tested as 10.
                if (touchX < 0 && touchY < 0) {
                    target.setCooldown(2);
                    target.releaseWaiter();
                    return null;
                }
                //touch inside one of the zone rects
                if (target.zoneEnabled 
                        && ((target.zone1Rect != null && target.zone1Rect.contains((int)touchX, (int)touchY)) 
                        || (target.zone2Rect != null && target.zone2Rect.contains((int)touchX, (int)touchY)) 
                        || (target.bagRect != null && target.bagRect.contains((int)touchX, (int)touchY)))) {
                    target.setCooldown(2);
                    target.releaseWaiter();
                    return null;
                }
                //touch inside the sight rect
                if (target.sightRequired 
                        && target.sightRect != null && target.sightRect.contains((int)touchX, (int)touchY)) {
                    target.setCooldown(2);
                    target.releaseWaiter();
                    return null;
                }
                if (target.touchEnabled && target.isTouchInRects(touchX, touchY)) {
                    target.setCooldown(2);
                    target.releaseWaiter();
                    return null;
                }
                //touch inside the scope rect
                if (target.scopeEnabled 
                        && target.scopeRect != null && target.scopeRect.contains((int)touchX, (int)touchY)) {
                    // Scope hits set cooldown 3, every other hit sets 2. Because checks run in
                    // order, a point inside an earlier enabled rect and inside scopeRect gets 2.
                    target.setCooldown(3);
                    target.releaseWaiter();
                    return null;
                }
                //touch inside the weapon, driver or detect regions
                if ((target.weaponRect != null && target.weaponRect.contains((int)touchX, (int)touchY)) 
                        || (target.driverRect != null && target.driverRect.contains((int)touchX, (int)touchY))
                        || (target.detectRegions != null && ((target.detectRegions[0] != null && target.detectRegions[1] != null 
                        && (target.detectRegions[0].contains((int)touchX, (int)touchY) 
                        || target.detectRegions[1].contains((int)touchX, (int)touchY)))))) {
                    // detectRegions counts only when both of its first two entries are non-null.
                    target.setCooldown(2);
                    target.releaseWaiter();
                    return null;
                }
            } else if (!target.isDetectorReady() && action == 0 && gameActive){
                target.releaseWaiter();
                return null;
            } else {
                return null;
            }
        }
        //touch outside every known rect while the overlay is visible
        if (OverlayManager.getInstance().overlayVisible && !target.callback.touchLocked) {
            // stateLock is taken again because the first block has already released it.
            synchronized(target.stateLock) {
                target.setCooldown(2);
                target.releaseWaiter();
            }
        }
        return null;
    }
}
