/*
 * Click handler for a fixed key: it passes that key to one of three KeySettingPanel apply methods,
 * chosen by the panel's unusedIndex when the click happens.
 */
package app.minenex;

import android.view.View;

public final class ActionDispatchListener implements View.OnClickListener {
    public final KeySettingPanel dialog;
    public final String key;

    public ActionDispatchListener(KeySettingPanel dialog, String key) {
        this.dialog = dialog;
        this.key = key;
    }

    @Override
    public final void onClick(View v) {
        // Any value other than 1 or 2, including 0, falls through to applyStopKey.
        if (dialog.unusedIndex == 2) {
            KeySettingPanel.applySwitchStopKey(dialog, key);
        } else if (dialog.unusedIndex == 1) {
            KeySettingPanel.applySpeedStopKey(dialog, key);
        } else {
            KeySettingPanel.applyStopKey(dialog, key);
        }
    }
}
