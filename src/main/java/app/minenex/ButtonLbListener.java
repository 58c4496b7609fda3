package app.minenex;

import android.view.View;

public final class ButtonLbListener implements View.OnClickListener {
    public ButtonLbListener(KeyMappingView keyMappingView) {
        this.keyMappingView = keyMappingView;
    }

    public final KeyMappingView keyMappingView;

    @Override
    public final void onClick(View view) {
        // "LB" is the key name handed to onKeyTapped.
        KeyMappingView.onKeyTapped(keyMappingView, "LB");
    }
}
