/*
 * Click handler that passes a tap on the text form of the H key to its PointerView, which applies
 * the H mapping.
 */
package app.minenex;

import android.view.View;

public final class KeyHClickListener implements View.OnClickListener {
    public final PointerView pointer;

    public KeyHClickListener(PointerView pointer) {
        this.pointer = pointer;
    }

    @Override
    public final void onClick(View view) {
        PointerView.onKeyTapped(this.pointer,"H");
    }
}
