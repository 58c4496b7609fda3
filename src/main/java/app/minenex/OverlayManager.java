package app.minenex;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * Owns the overlay windows shown over the running game.
 */
public final class OverlayManager {
    public static OverlayManager instance;

    public Context context;
    public WindowManager windowManager;

    public static OverlayManager getInstance() {
        if (instance == null) {
            instance = new OverlayManager();
        }
        return instance;
    }

    /**
     * The window type of every overlay window and overlay dialog.
     */
    public static int getWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Called once at start; no overlay is shown until a game is in front.
     */
    public final void initOverlays() {
    }
}
