package app.minenex;

import android.view.View;

public final class ButtonBListener implements View.OnClickListener {
    public ButtonBListener(PointerView keyMappingView) {
        this.keyMappingView = keyMappingView;
    }

    public final PointerView keyMappingView;

    @Override
    public final void onClick(View view) {
        // "B" is the key name handed to onKeyTapped.
        PointerView.onKeyTapped(keyMappingView, "B");
    }
}
