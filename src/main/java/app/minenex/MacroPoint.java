/*
 * Holds one macro tap: its screen position, its box size, and the type and timing values that
 * MacroHelper.buildMacroList fills in. The values are read back through getters. The constructor
 * reads the InputClient singleton to place a new point mid-screen, with x as half of screenHeight
 * and y as half of screenWidth. copyFrom duplicates another point field by field.
 */
package app.minenex;

import android.graphics.Point;

import com.ixvivel.game.device.InputClient;

public final class MacroPoint {
    public int count;
    public int delay;
    public int height;
    public int holdTime;
    public String label;
    public int offsetX = 63;
    public int offsetY = 63;
    public int pressTime;
    public Point position;
    public int repeat;
    public int swipeX;
    public int swipeY;
    public int width;
    /**
     * In buildMacroList, type 0 goes with pressTime, offsetX and delay, and type 1 goes with
     * holdTime and offsetY.
     */
    public int type = 0;
    public String note = "";
    public String group = "mapping";

    public MacroPoint() {
        this.label = "1";
        this.width = 150;
        this.height = 75;
        InputClient inputClient = InputClient.getInstance();
        this.position = new Point(inputClient.screenHeight / 2, inputClient.screenWidth / 2);
    }

    /**
     * A null source is ignored. Every field is copied, and position is copied into a new Point, so
     * moving one point later does not move the other.
     */
    public final void copyFrom(MacroPoint macroPoint) {
        if (macroPoint == null) {
            return;
        }
        this.label = macroPoint.label;
        this.position = new Point(macroPoint.position);
        this.group = macroPoint.group;
        this.type = macroPoint.type;
        this.width = macroPoint.width;
        this.height = macroPoint.height;
        this.note = macroPoint.note;
        this.count = macroPoint.count;
        this.pressTime = macroPoint.pressTime;
        this.delay = macroPoint.delay;
        this.offsetX = macroPoint.offsetX;
        this.holdTime = macroPoint.holdTime;
        this.offsetY = macroPoint.offsetY;
        this.repeat = macroPoint.repeat;
        this.swipeX = macroPoint.swipeX;
        this.swipeY = macroPoint.swipeY;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getDelay() {
        return this.delay;
    }

    public final String getGroup() {
        return this.group;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getHoldTime() {
        return this.holdTime;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final Point getPosition() {
        return this.position;
    }

    public final int getPressTime() {
        return this.pressTime;
    }

    public final int getRepeat() {
        return this.repeat;
    }

    public final int getSwipeX() {
        return this.swipeX;
    }

    public final int getSwipeY() {
        return this.swipeY;
    }

    public final int getType() {
        return this.type;
    }

    public final int getWidth() {
        return this.width;
    }
}
