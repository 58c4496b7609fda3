/*
 * View that remembers the last seen screen orientation. Only when a configuration change flips it
 * does it ask both the overlay manager and the input client to refresh their overlays; other
 * configuration changes are ignored.
 */
package app.minenex;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.ixvivel.game.device.InputClient;

/**
 * Base View that responds to configuration (orientation) changes by refreshing overlays.
 */
public class OrientationAwareView extends View {

    /**
     * Set from resources at construction, so the first change is compared against the real
     * starting orientation.
     */
    public int orientation = getResources().getConfiguration().orientation;

    public OrientationAwareView(Context context) {
        super(context);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != this.orientation) {
            this.orientation = newConfig.orientation;
            // Orientation changed - refresh all overlays
            OverlayManager.getInstance().refreshOverlays();
            InputClient.getInstance().refreshOverlay();
        }
    }
}
