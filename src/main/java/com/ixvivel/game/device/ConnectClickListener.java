/*
 * Click handler that asks the shared InputClient instance to connect, passing true, each time the
 * view is tapped.
 */
package com.ixvivel.game.device;

import android.view.View;

public final class ConnectClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View v) {
        final InputClient instance = InputClient.getInstance();
        instance.connect(true);
    }
}
