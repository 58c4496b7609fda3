/*
 * Click handler that passes a tap on the EXT1 key to its PointerView, which applies that key's
 * stored mapping.
 */
package app.minenex;

import android.view.View;

public final class KeyExt1ClickListener implements View.OnClickListener {
    public final PointerView pointer;

    public KeyExt1ClickListener(PointerView pointer) {
        this.pointer = pointer;
    }

    @Override
    public final void onClick(View view) {
        PointerView.onKeyTapped(pointer, "EXT1");
    }
}
