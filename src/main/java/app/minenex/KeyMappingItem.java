/*
 * Holds one key mapping as mutable public fields: key name, screen position, mode, label, flags
 * and grid settings. Values are copied between instances with copyFrom.
 */
package app.minenex;

import android.graphics.Point;

import com.ixvivel.game.device.InputClient;

public final class KeyMappingItem {
    public String keyName = "1";
    public Point position;
    public int mode = 0;
    public String label = "";
    public int flags = 0;

    public int columns = 3;
    public int maxX = 200;
    public int spacing = 3;
    public int maxY = 200;

    /**
     * The starting point uses half the screen height as x and half the screen width as y, taken
     * from the InputClient singleton.
     */
    public KeyMappingItem() {
        InputClient client = InputClient.getInstance();
        this.position = new Point(client.screenHeight / 2, client.screenWidth / 2);
    }

    /**
     * A null source leaves every field unchanged. The position is copied into a new Point, so
     * later moving one item does not move the other; the strings are shared, which is harmless
     * because strings cannot change.
     */
    public final void copyFrom(KeyMappingItem other) {
        if (other == null) {
            return;
        }

        this.keyName = other.keyName;

        this.position = new Point(other.position);

        this.mode = other.mode;

        this.label = other.label;

        this.flags = other.flags;

        this.columns = other.columns;

        this.maxX = other.maxX;

        this.spacing = other.spacing;

        this.maxY = other.maxY;
    }

    public final int getMode() {
        return this.mode;
    }

    public final int getMaxX() {
        return this.maxX;
    }

    public final int getSpacing() {
        return this.spacing;
    }

    public final int getMaxY() {
        return this.maxY;
    }

    public final int getColumns() {
        return this.columns;
    }
}
