package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Utility class in animation package
 */
public final class CircularRevealAnimator {
  /**
   * Creates an animator that reveals the view with a circle
   * @param view which would be revealed
   * @param cx reveal center x
   * @param cy reveal center y
   * @param radius end radius of the reveal
   */
  public static AnimatorSet createRevealAnimator(final KeyNames view, final float cx, final float cy, final float radius) {
    // Animates the view's stored RevealInfo to the target, alongside the platform clip below.
    ObjectAnimator revealInfoAnimator = ObjectAnimator.ofObject(view,
            KeyNames.RevealProperties.REVEAL_INFO,
            KeyNames.RevealEvaluators.REVEAL_INFO_EVALUATOR,
            new KeyNames.RevealInfo(cx, cy, radius));

    // The start radius comes from the current RevealInfo, so the caller must set it first.
    KeyNames.RevealInfo revealInfo = view.getRevealInfo();
    if (revealInfo == null) {
      throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
    }
    // The cast needs the KeyNames instance to be a View. The center is truncated, e.g. 10.7
    // becomes 10.
    Animator circularRevealAnimator = ViewAnimationUtils.createCircularReveal((View) view, (int) cx, (int) cy, revealInfo.radius, radius);
    AnimatorSet set = new AnimatorSet();
    // Played together so the stored info and the visible clip reach the end radius at the same
    // time.
    set.playTogether(revealInfoAnimator, circularRevealAnimator);
    return set;
  }
}
