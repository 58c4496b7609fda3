/*
 * Click handler that opens OverlayManager's code panel for the Integer in pair.first, with the
 * first flag true and the second false; the cast needs an Integer.
 */
package app.minenex;

import android.util.Pair;
import android.view.View;

public final class PairOptionFlagClickListener implements View.OnClickListener {
    public final Pair pair;

    public PairOptionFlagClickListener(Pair pair) {
        this.pair = pair;
    }

    @Override
    public final void onClick(View v) {
        OverlayManager.getInstance()
            .showCodePanel((Integer) pair.first, true, false);
    }
}
