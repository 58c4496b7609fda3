package app.minenex;

import android.view.View;

public final class ButtonLbListener implements View.OnClickListener {
    public ButtonLbListener(PointerView keyMappingView) {
        this.keyMappingView = keyMappingView;
    }

    public final PointerView keyMappingView;

    @Override
    public final void onClick(View view) {
        // "LB" is the key name handed to onKeyTapped.
        PointerView.onKeyTapped(keyMappingView, "LB");
    }
}
