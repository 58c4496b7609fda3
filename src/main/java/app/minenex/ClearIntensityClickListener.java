package app.minenex;

import android.view.View;

/**
 * Shows the overlay manager's background overlay. No intensity value is changed here.
 */
public final class ClearIntensityClickListener implements View.OnClickListener {
  @Override public final void onClick(View v) {
    OverlayManager.getInstance().showBackgroundOverlay();
  }
}
