/*
 * Hides the name-taken cover that ApplyClickListener shows, using GONE so it no longer takes
 * layout space.
 */
package app.minenex;

import android.view.View;

public final class HideClickListener implements View.OnClickListener {
    public final SaveConfigView saveView;

    public HideClickListener(SaveConfigView saveView) {
        this.saveView = saveView;
    }

    @Override
    public final void onClick(View view) {
        this.saveView.coverLayout.setVisibility(View.GONE);
    }
}
