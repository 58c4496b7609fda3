package app.minenex;

import android.view.View;

/**
 * Click handler that only hides the stopKeyGrid; unusedIndex and pendingKeyName stay as they are.
 */
public final class StopKeyGridCancelListener implements View.OnClickListener {
    public final KeySettingPanel dialog;

    public StopKeyGridCancelListener(KeySettingPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.stopKeyGrid.setVisibility(View.GONE);
    }
}
