/*
 * Click handler for the two ways of entering a key mapping, chosen by action. Action 0 needs a
 * connected PC. It asks the PC to start reporting keys and shows a non-cancelable waiting dialog,
 * kept in activity.waitingDialog, whose dismissal goes to ControllerDismissListener. Without a
 * connection it only shows a prompt. Every other action value turns on local capture.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog.Builder;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.util.PcConnection;

public final class KeyMappingClickListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final int action;

    /**
     * @param action
     * 0 - wait for a key from the connected PC
     * other - start capture
     */
    public KeyMappingClickListener(
            MouseSettingsActivity activity,
            int action
    ) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                PcConnection pc = PcConnection.getInstance();
                // When not connected, nothing is sent to the PC and no waiting dialog is created.
                if (!pc.connected) {
                    new Builder(activity)
                            .setTitle(R.string.mouse_connect_pc_first)
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                } else {
                    // Key reporting is requested before the waiting dialog is built; the four
                    // flags are passed as they stand.
                    pc.sendLogKey(true, false, false, false);
                    // Stored on the activity, replacing any earlier dialog reference there. Cancel
                    // has no listener, so dismissal is handled only by the dismiss listener.
                    activity.waitingDialog = new Builder(activity)
                            .setTitle(R.string.mouse_key_mapping_input_by_keyboard_waiting)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .setOnDismissListener(new ControllerDismissListener(pc))
                            .create();
                    View layout = LayoutInflater.from(activity)
                            .inflate(R.layout.progressbar, null);
                    // The progress layout is attached only when the dialog has a window, with
                    // spacing 50, 25, 50 and 0.
                    if (activity.waitingDialog.getWindow() != null) {
                        activity.waitingDialog.setView(layout, 50, 25, 50, 0);
                    }
                    activity.waitingDialog.show();
                }
                return;
            default:
                // Covers every nonzero action, negative values included; capture starts with flags
                // true and false.
                activity.setCapture(true, false);
        }
    }
}
