package app.minenex;

import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.R;

/**
 * Folds or unfolds the target view and switches the label text to match.
 */
public final class ToggleFoldListener
  implements View.OnClickListener
{
  public final TextView label;
  public final View target;
  
  public ToggleFoldListener(View target, TextView label)
  {
    this.target = target;
    this.label = label;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Any state other than VISIBLE (GONE or INVISIBLE) is treated as folded and gets shown
    // on tap.
    if (target.getVisibility() == View.VISIBLE)
    {
      target.setVisibility(View.GONE);
      label.setText(R.string.assist_adjust_unfold);
      return;
    }
    target.setVisibility(View.VISIBLE);
    label.setText(R.string.assist_adjust_fold);
  }
}
