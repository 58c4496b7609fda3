package app.minenex;

import android.view.View;

/** Close on the activation guide overlay: it is taken off the screen. */
public final class GuideCloseClickListener implements View.OnClickListener {
    public final ActiveGuideView view;

    public GuideCloseClickListener(ActiveGuideView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        OverlayManager.getInstance().removeCurrentView();
    }
}
