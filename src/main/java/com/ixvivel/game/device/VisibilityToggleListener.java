/*
 * Switch listener that shows the given view when checked and sets it to GONE when unchecked, so
 * the view takes no layout space while hidden.
 */
package com.ixvivel.game.device;

import android.view.View;
import android.widget.CompoundButton;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final View view;

    VisibilityToggleListener(View view) { this.view = view; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
