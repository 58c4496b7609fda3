package app.minenex;

import android.view.View;
import android.widget.TextView;

/** Folds the activation guide's text away, or shows it again. */
public final class FoldClickListener implements View.OnClickListener {
    public final View area;
    public final TextView label;

    public FoldClickListener(View area, TextView label) {
        this.area = area;
        this.label = label;
    }

    @Override
    public final void onClick(View v) {
        boolean folded = area.getVisibility() == View.VISIBLE;
        area.setVisibility(folded ? View.GONE : View.VISIBLE);
        label.setSelected(folded);
    }
}
