package app.minenex;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.ixvivel.game.device.InputClient;

public class OrientationLayout extends RelativeLayout {
    public final int orientation;

    public OrientationLayout(Context context) {
        super(context);
        // Captured once at construction and never updated.
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Compares against the construction-time orientation. After one rotation, every later
        // configuration change that is not a return to that orientation fires again.
        if (newConfig.orientation != orientation) {
            OverlayManager.getInstance().onOrientationChanged();
            InputClient.getInstance().refreshOverlay();
        }
    }
}
