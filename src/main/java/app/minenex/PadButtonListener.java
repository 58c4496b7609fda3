package app.minenex;

import android.view.View;

/**
 * General form of the fixed-key listeners: the key name is supplied at construction.
 */
public final class PadButtonListener implements View.OnClickListener {
    public final String button;
    public final PointerView pad;

    public PadButtonListener(PointerView pad, String button) {
        this.pad = pad;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        PointerView.onKeyTapped(pad, button);
    }
}
