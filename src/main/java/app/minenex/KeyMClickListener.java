/*
 * Click handler that passes a tap on the M key to its PointerView, which applies that key's stored
 * mapping.
 */
package app.minenex;

import android.view.View;

public final class KeyMClickListener implements View.OnClickListener {
    public final PointerView pointer;

    public KeyMClickListener(PointerView pointer) {
        this.pointer = pointer;
    }

    @Override
    public final void onClick(View view) {
        PointerView.onKeyTapped(pointer, "M");
    }
}
