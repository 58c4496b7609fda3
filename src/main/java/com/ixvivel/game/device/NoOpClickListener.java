/*
 * Dialog button handler with an empty body, so pressing its button triggers nothing extra.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
