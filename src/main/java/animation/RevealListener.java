package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animation callback that notifies the view when the reveal starts and ends
 */
public final class RevealListener extends AnimatorListenerAdapter {
  public final KeyNames view;

  /**
   * Constructs animation call back with specified view
   * @param view view to notify
   */
  public RevealListener(KeyNames view) {
    this.view = view;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    view.onRevealStart();
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // Also runs after cancel, so the view is notified even when the reveal is cut short.
    view.onRevealEnd();
  }
}
