package app.minenex;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The info panel the overlay host shows over the game (OverlayManager.infoPanel); the settings
 * dialog drops it when its mini-info bit 32 changes.
 */
public class FloatingPanel extends FrameLayout {
    public FloatingPanel(Context context) {
        super(context);
    }
}
