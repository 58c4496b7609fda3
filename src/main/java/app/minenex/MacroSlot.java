/*
 * Ties a label and an index to a MouseConfig, where a null label and index -1 mean unset.
 * setMapping copies into the slot's own MouseConfig and ignores null, so the held instance is
 * never replaced.
 */
package app.minenex;

import com.ixvivel.game.device.MouseConfig;

public final class MacroSlot {
    public String label = null;
    public int index = -1;
    public MouseConfig mapping = new MouseConfig();

    public final void setMapping(MouseConfig mouseConfig) {
        if (mouseConfig != null) {
            this.mapping.copyFrom(mouseConfig);
        }
    }
}
