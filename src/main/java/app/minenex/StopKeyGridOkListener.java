/*
 * OK handler for the stop-key grid that applies pendingKeyName through the same unusedIndex choice
 * as ActionDispatchListener.
 */
package app.minenex;

import android.text.TextUtils;
import android.view.View;

public final class StopKeyGridOkListener implements View.OnClickListener {
    public final KeySettingPanel dialog;

    public StopKeyGridOkListener(KeySettingPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // A null or empty pendingKeyName only closes the grid; in the other branch this handler
        // does not hide the grid itself.
        if (TextUtils.isEmpty(dialog.pendingKeyName)) {
            dialog.stopKeyGrid.setVisibility(View.GONE);
        } else {
            if (dialog.unusedIndex == 2) {
                KeySettingPanel.applySwitchStopKey(dialog, dialog.pendingKeyName);
            } else if (dialog.unusedIndex == 1) {
                KeySettingPanel.applySpeedStopKey(dialog, dialog.pendingKeyName);
            } else {
                KeySettingPanel.applyStopKey(dialog, dialog.pendingKeyName);
            }
        }
    }
}
