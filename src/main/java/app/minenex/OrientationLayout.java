package app.minenex;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.ixvivel.game.device.InputClient;

public class OrientationLayout extends RelativeLayout {
    public final int orientation;
    private int lastOrientation;

    public OrientationLayout(Context context) {
        super(context);
        // Captured once at construction and never updated.
        orientation = getResources().getConfiguration().orientation;
        lastOrientation = orientation;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Compares against the most recently seen orientation, so every rotation fires once.
        if (newConfig.orientation != lastOrientation) {
            lastOrientation = newConfig.orientation;
            OverlayManager.getInstance().onOrientationChanged();
            InputClient.getInstance().refreshOverlay();
        }
    }
}
