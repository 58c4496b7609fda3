/*
 * Save button handler that adds a shadow key to the panel from its pending keys. Keys that are
 * null or not supported are skipped, and pending messages are cleared in every case.
 */
package app.minenex;

import android.view.View;

import com.ixvivel.game.util.KeyUtils;

public final class SaveClickListener2 implements View.OnClickListener {
    public final MineNexView panel;

    public SaveClickListener2(MineNexView panel2) {
        this.panel = panel2;
    }

    public final void onClick(View v) {
        // Edit mode 0 saves the single pending key. Any other mode needs both keys valid and joins
        // them with an underscore, so pending A and last B give "A_B".
        if (this.panel.editMode == 0) {
            if (!(this.panel.pendingKey2 == null || !KeyUtils.isKeySupported(null, this.panel.pendingKey2))) {
                MineNexView.addShadowKey(this.panel, this.panel.pendingKey2);
            }
        } else if (!(this.panel.pendingKey2 == null || !KeyUtils.isKeySupported(null, this.panel.pendingKey2) || this.panel.lastKey2 == null || !KeyUtils.isKeySupported(null, this.panel.lastKey2))) {
            MineNexView.addShadowKey(this.panel, this.panel.pendingKey2 + "_" + this.panel.lastKey2);
        }
        this.panel.clearPendingMessages();
    }
}
