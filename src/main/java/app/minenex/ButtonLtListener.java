package app.minenex;

import android.view.View;

public final class ButtonLtListener implements View.OnClickListener {
    public ButtonLtListener(PointerView keyMappingView) {
        this.keyMappingView = keyMappingView;
    }

    public final PointerView keyMappingView;

    @Override
    public final void onClick(View view) {
        // "LT" is the key name handed to onKeyTapped.
        PointerView.onKeyTapped(keyMappingView, "LT");
    }
}
