package app.minenex;

import android.view.View;

public final class ButtonAListener implements View.OnClickListener {
    public ButtonAListener(PointerView keyMappingView) {
        this.keyMappingView = keyMappingView;
    }

    public final PointerView keyMappingView;

    @Override
    public final void onClick(View view) {
        // "A" is the key name handed to onKeyTapped.
        PointerView.onKeyTapped(keyMappingView, "A");
    }
}
