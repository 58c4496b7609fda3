package com.ixvivel.game.device;

import android.view.View;
import android.widget.CompoundButton;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final View view;

    public VisibilityToggleListener(View view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
