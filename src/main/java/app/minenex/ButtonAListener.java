package app.minenex;

import android.view.View;

public final class ButtonAListener implements View.OnClickListener {
    public ButtonAListener(KeyMappingView keyMappingView) {
        this.keyMappingView = keyMappingView;
    }

    public final KeyMappingView keyMappingView;

    @Override
    public final void onClick(View view) {
        // "A" is the key name handed to onKeyTapped.
        KeyMappingView.onKeyTapped(keyMappingView, "A");
    }
}
