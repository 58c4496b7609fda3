/*
 * Click handler for the macro quick-setting view. When a key is selected, it broadcasts a result
 * intent flagged more_action and hides the overlay. Otherwise it hides the overlay and opens the
 * primary panel with -1 for all four of its int arguments.
 */
package app.minenex;

import android.content.Intent;
import android.view.View;

import com.ixvivel.game.floatview.MacroQuickSettingView;

/**
 * OnClickListener for the macro quick setting widget.
 */
public final class MacroQuickSettingClickListener implements View.OnClickListener {
    public final MacroQuickSettingView floatView;

    public MacroQuickSettingClickListener(MacroQuickSettingView view) {
        this.floatView = view;
    }

    @Override
    public void onClick(View v) {
        if (floatView.keySelected) {
            // Send intent with "more_action" flag
            Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyMacroQuickSetting.result");
            intent.putExtra("more_action", true);
            // Sent as a plain broadcast through the view's context, so any receiver registered for
            // this action gets it.
            floatView.context.sendBroadcast(intent);
            // Dismiss via OverlayManager
            OverlayManager.getInstance().hideOverlay(true);
        } else {
            OverlayManager.getInstance().hideOverlay(true);
            OverlayManager.getInstance().showPrimaryPanel(false, -1, -1, -1, -1);
        }
    }
}
