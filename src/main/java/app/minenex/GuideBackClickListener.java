package app.minenex;

import android.view.View;

/** Back on the activation guide overlay: the app's guide screen opens again. */
public final class GuideBackClickListener implements View.OnClickListener {
    public final ActiveGuideView view;

    public GuideBackClickListener(ActiveGuideView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        ActiveGuideView.launchGuide(view);
    }
}
