package app.minenex;

import android.view.View;

public final class ButtonBListener implements View.OnClickListener {
    public ButtonBListener(KeyMappingView keyMappingView) {
        this.keyMappingView = keyMappingView;
    }

    public final KeyMappingView keyMappingView;

    @Override
    public final void onClick(View view) {
        // "B" is the key name handed to onKeyTapped.
        KeyMappingView.onKeyTapped(keyMappingView, "B");
    }
}
