package app.minenex;

import android.view.View;

/**
 * Turns off sight switcher mode on the shared overlay manager.
 */
public final class DisableModeClickListener implements View.OnClickListener {
  @Override public final void onClick(View v) {
    OverlayManager.getInstance().setSightSwitcherMode(false);
  }
}
