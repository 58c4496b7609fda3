/*
 * Click handler that opens OverlayManager's code panel for the Integer in pair.first, with both
 * boolean flags true; the cast throws ClassCastException if first is not an Integer.
 */
package app.minenex;

import android.util.Pair;
import android.view.View;

public final class PairOptionAltClickListener implements View.OnClickListener {
    public final Pair pair;

    public PairOptionAltClickListener(Pair pair) {
        this.pair = pair;
    }

    @Override
    public final void onClick(View v) {
        OverlayManager.getInstance()
            .showCodePanel((Integer) pair.first, true, true);
    }
}
