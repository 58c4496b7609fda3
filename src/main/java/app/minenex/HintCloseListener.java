/*
 * Click handler that hides a SaveConfigView's hint panel by setting its hintLayout to GONE, which
 * also removes it from layout.
 */
package app.minenex;

import android.view.View;

public final class HintCloseListener implements View.OnClickListener {
    public final SaveConfigView saveView;

    public HintCloseListener(SaveConfigView saveView) {
        this.saveView = saveView;
    }

    @Override
    public final void onClick(View v) {
        saveView.hintLayout.setVisibility(View.GONE);
    }
}
