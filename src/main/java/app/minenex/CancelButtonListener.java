/*
 * Click handler that hides the panel's stopKeyGrid with GONE, so the grid takes no layout space;
 * nothing else in the panel changes.
 */
package app.minenex;

import android.view.View;

public final class CancelButtonListener implements View.OnClickListener {

    public final KeySettingPanel dialog;

    public CancelButtonListener(final KeySettingPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.stopKeyGrid.setVisibility(View.GONE);
    }
}
