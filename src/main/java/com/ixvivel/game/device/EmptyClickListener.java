/*
 * View click handler with an empty body, so a tap has no effect.
 */
package com.ixvivel.game.device;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View v) {
    }
}
