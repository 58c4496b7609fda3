package app.minenex;

/**
 * Wraps updateOverlay() in a Runnable so it can be posted or scheduled.
 */
public final class ScreenRefreshTask implements Runnable {
    @Override
    public final void run() {
        OverlayManager.getInstance().updateOverlay();
    }
}
