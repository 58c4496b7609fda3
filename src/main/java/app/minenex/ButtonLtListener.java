package app.minenex;

import android.view.View;

public final class ButtonLtListener implements View.OnClickListener {
    public ButtonLtListener(KeyMappingView keyMappingView) {
        this.keyMappingView = keyMappingView;
    }

    public final KeyMappingView keyMappingView;

    @Override
    public final void onClick(View view) {
        // "LT" is the key name handed to onKeyTapped.
        KeyMappingView.onKeyTapped(keyMappingView, "LT");
    }
}
