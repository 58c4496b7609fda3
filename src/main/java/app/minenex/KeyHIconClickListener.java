/*
 * Click handler for the image form of the H key; it sends the same "H" name as the text form.
 */
package app.minenex;

import android.view.View;

public final class KeyHIconClickListener implements View.OnClickListener {
    public final PointerView pointer;

    public KeyHIconClickListener(PointerView pointer) {
        this.pointer = pointer;
    }

    @Override
    public final void onClick(View view) {
        PointerView.onKeyTapped(this.pointer,"H");
    }
}
