package app.minenex;

import android.view.View;

/**
 * Shows the overlay manager's upload panel, passing the flags true and false.
 */
public final class EnableModeClickListener implements View.OnClickListener {
  @Override public final void onClick(View v) {
    OverlayManager.getInstance().showUploadPanel(true, false);
  }
}
