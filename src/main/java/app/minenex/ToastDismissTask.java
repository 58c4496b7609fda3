/*
 * Removes the OverlayManager singleton's current dotHolder toast and clears the field, so a second
 * run finds nothing to do. ToastView posts this task 2000 ms after showing its text.
 */
package app.minenex;

public final class ToastDismissTask implements Runnable {
    @Override
    public final void run() {
        OverlayManager overlayManager = OverlayManager.getInstance();
        if (overlayManager.dotHolder != null) {
            overlayManager.removeToast(overlayManager.dotHolder);
            overlayManager.dotHolder = null;
        }
    }
}
