/*
 * Holds one mouse and macro configuration as public mutable fields, read through getters and
 * changed by a few setters and list helpers. The constructor sets origin from the current
 * InputClient screen size. copyFrom copies another config into this one: it makes new Points,
 * copies macro steps and events element by element, and rebuilds the four slot arrays from Gson
 * JSON. The ensureSlot* methods keep every slot array at exactly five entries, and both the
 * setters and copyFrom call them.
 */
package com.ixvivel.game.device;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;

import app.minenex.KeyMappingItem;
import app.minenex.MacroPoint;
import com.google.gson.Gson;

public final class MouseConfig {

    /**
     * isRepeating tests this string with isVersionTag, and useM2Mode sets it to "M2".
     */
    public String mode = null;
    /**
     * enableMode sets this to 1.
     */
    public int state = 0;
    public String label = "";
    public int selectedIndex = -1;
    /**
     * The constructor fills this in, and copyFrom replaces it with a new Point rather than sharing
     * the source's.
     */
    public Point origin;
    public int speed = 0;

    public int accel = 0;

    public int deadzone = 75;
    public int sensitivity = 0;
    /**
     * getInvert does not read this field; it returns mask.
     */
    public int invert = 0;
    public int smoothing = 0;
    public int buttonMap = 0;
    public int dpi = 63;
    public int delay = 3;
    public int repeat = 0;
    public int repeatLimit = 5;
    public int count = 0;
    public int interval = 3;
    public int offset = 0;
    public int flags = 0;
    public int mask = 2;
    public int cycle = 0;
    public int timeout = 0;
    public int threshold = 0;
    public int level = 1;

    public int hold = 25;
    public String scriptName = null;
    public int curve = 0;
    public int fade = 63;
    public int radius = 16;
    public int lockFlag = 0;
    public int anchor = 0;
    public String macroName = null;
    public String macroTitle = null;
    public String bindName = null;
    /**
     * This is null until addStep creates it. clearSteps turns it back to null only when it holds
     * entries, so an empty list stays an empty list.
     */
    public ArrayList<MacroPoint> macroSteps;
    /**
     * This follows the same lazy rule as macroSteps, through addEvent and clearEvents.
     */
    public ArrayList<KeyMappingItem> macroEvents;
    public int gain = 100;
    public int pace = 0;
    public int wait = 0;
    public String profileName = null;
    public int width = 133;
    public int step = 0;
    public int active = 0;
    public String caption = null;
    public int maxTicks = 750;

    public int minTicks = 0;
    public int lastTick = 0;
    public int tickRate = 100;
    public int tickBias = 0;
    public int holdTicks = 0;
    public int holdLimit = 200;
    public int holdCount = 3;
    public int holdMode = 0;
    public int holdDelay = 200;
    public int pressCount = 10;
    public int pressKeys = 15;
    public String pressCodes = null;
    public int pressNames = 5;
    public int pressMode = 1;
    public String axisName = null;
    public int axisIndex = 0;
    public int axisRate = 60;
    public int axisInvert = 1;
    public int axisScale = 1;
    public int wheelRate = 100;
    public int wheelStep = 0;
    public int wheelMode = 0;
    public int wheelCount = 0;
    public String wheelName = null;
    public int touchCount = 0;
    public int touchMode = 0;
    /**
     * copyFrom assigns this by reference, so after a copy both configs hold the same Rect object.
     */
    public Rect touchBounds = new Rect();
    public int touchSlots = 10;
    public String touchName = null;
    public int startX = 0;
    public int startY = 0;
    public int lastX = -1;
    public int lastY = 0;
    public Point cursor = new Point(-1, -1);
    public int dragMode = 0;
    public int dragLimit = 0;
    public String dragName = "[]";
    public String dragLabel = "";
    public int dragCount = 1;
    /** The finger's speed, ten times what FingerSpeedInputView takes. */
    public int fingerSpeed = 0;
    /**
     * Stays null until an ensureSlot* method or a setter runs. Once filled, this and the other
     * three slot arrays always have length five, independent of slotCount.
     */
    public int[] slotTicks = null;
    public String[] slotNames = null;
    /**
     * When ensureSlotCodes creates or pads this array, empty positions get -1, whereas the tick
     * array pads with 0 and the two string arrays pad with "".
     */
    public int[] slotCodes = null;
    public String[] slotLabels = null;
    public int slotMode = 0;
    public int slotCount = 5;
    public int slotIndex = 0;
    public String slotText = "";
    public int slotFlag = 0;
    public int slotLimit = 0;
    public int slotRate = 0;
    public int slotBias = 0;
    public MacroPoint bindStep = null;
    public KeyMappingItem bindEvent = null;
    /**
     * This requires InputClient.getInstance() to be usable at construction time, because the
     * screen size is read once here and not updated afterwards.
     */
    public MouseConfig() {
        super();
        InputClient inputClient = InputClient.getInstance();
        // x is half of screenHeight and y is half of screenWidth. For example, with screenWidth
        // 1080 and screenHeight 1920 the origin becomes (960, 540).
        this.origin = new Point(inputClient.screenHeight / 2, inputClient.screenWidth / 2);
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHoldCount() {
        return this.holdCount;
    }

    public final int getWait() {
        return this.wait;
    }

    public final int getTouchCount() {
        return this.touchCount;
    }

    public final int getMinTicks() {
        return this.minTicks;
    }

    public final String getTouchName() {
        return this.touchName;
    }

    public final int getPressNames() {
        return this.pressNames;
    }

    public final int getStep() {
        return this.step;
    }

    public final int getGain() {
        return this.gain;
    }
    public final String getCaption() {
        return this.caption;
    }
    
    public final int getTouchMode() {
        return this.touchMode;
    }

    public final int getWheelRate() {
        return this.wheelRate;
    }

    public final String getProfileName() {
        return this.profileName;
    }

    public final boolean isRepeating() {
        return isVersionTag(this.mode);
    }

    /**
     * The string must start with "V", have more than one character, and not start with "V:". For
     * example, "V2" is true, while "V", "V:1", "v2" and null are all false.
     */
    public static boolean isVersionTag(String version) {
        return version != null && version.startsWith("V") && version.length() > 1 && !version.startsWith("V:");
    }

    public final int getAccel() {
        return this.accel;
    }

    public final int getDeadzone() {
        return this.deadzone;
    }

    public final int getSlotLimit() {
        return this.slotLimit;
    }

    public final String getAxisName() {
        return this.axisName;
    }

    public final int getMaxTicks() {
        return this.maxTicks;
    }

    public final String getDragLabel() {
        return this.dragLabel;
    }

    public final int getAxisIndex() {
        return this.axisIndex;
    }

    public final int getHoldMode() {
        return this.holdMode;
    }

    public final int getWheelMode() {
        return this.wheelMode;
    }

    /**
     * This returns axisRate; there is no field named axisStep.
     */
    public final int getAxisStep() {
        return this.axisRate;
    }

    public final int getTickRate() {
        return this.tickRate;
    }

    public final int getHoldDelay() {
        return this.holdDelay;
    }

    public final int getHoldLimit() {
        return this.holdLimit;
    }

    public final int getLastTick() {
        return this.lastTick;
    }

    public final int getSlotRate() {
        return this.slotRate;
    }

    public final int getSmoothing() {
        return this.smoothing;
    }

    public final int getTickBias() {
        return this.tickBias;
    }

    public final int getCurve() {
        return this.curve;
    }

    public final int getState() {
        return this.state;
    }

    public final int getAxisInvert() {
        return this.axisInvert;
    }
    public final int getHoldTicks() {
        return this.holdTicks;
    }

    /**
     * Returns 0 when the list has never been created, so callers need no null check.
     */
    public final int getStepListSize() {
        return (this.macroSteps == null) ? 0 : this.macroSteps.size();
    }

    public final int getStartX() {
        return this.startX;
    }

    public final String getMacroTitle() {
        return this.macroTitle;
    }

    public final int getFade() {
        return this.fade;
    }

    /**
     * This returns the anchor field.
     */
    public final int getAnchorPart() {
        return this.anchor;
    }

    /**
     * The size check means an empty, non-null list is left as is rather than set to null.
     */
    public final void clearSteps() {
        if(this.macroSteps != null && this.macroSteps.size() > 0) {
            this.macroSteps.clear();
            this.macroSteps = null;
        }
    }

    public final void useM2Mode() {
        this.mode = "M2";
    }

    public final void clearEvents() {
        if(this.macroEvents != null && this.macroEvents.size() > 0) {
            this.macroEvents.clear();
            this.macroEvents = null;
        }
    }

    /**
     * Creates the list on first use, so both addEvent and addStep work when the list is null.
     */
    public final void addEvent(KeyMappingItem macroEvent) {
        if(this.macroEvents == null) {
            this.macroEvents = new ArrayList<>();
        }
        this.macroEvents.add(macroEvent);
    }

    public final void addStep(MacroPoint macroPoint) {
        if(this.macroSteps == null) {
            this.macroSteps = new ArrayList<>();
        }
        this.macroSteps.add(macroPoint);
    }

    /**
     * Returns the live list, or null when no step has been added, so changes made by the caller
     * affect this config.
     */
    public final ArrayList<MacroPoint> getSteps() {
        return this.macroSteps;
    }

    public final int getRadius() {
        return this.radius;
    }

    public final ArrayList<KeyMappingItem> getEvents() {
        return this.macroEvents;
    }

    public final void setFade(int fade) {
        this.fade = fade;
    }

    public final int getEventCount() {
        return (this.macroEvents == null) ? 0 : this.macroEvents.size();
    }

    /**
     * Sets curve to 3 rather than to the field's initial 0.
     */
    public final void resetCurve() {
        this.curve = 3;
    }

    /**
     * A null source returns at once and leaves this config untouched. selectedIndex, fingerSpeed,
     * bindStep and bindEvent are never copied, so they keep this config's values.
     */
    public final void copyFrom(MouseConfig source) {
        if(source == null) {
            return;
        }
        this.mode = source.mode;
        // new Point(source.origin) dereferences origin, so the source must not have had
        // setOrigin(null) called on it.
        this.origin = new Point(source.origin);
        this.state = source.state;
        this.label = source.label;
        this.speed = source.speed;
        this.accel = source.accel;
        this.deadzone = source.deadzone;
        this.sensitivity = source.sensitivity;
        this.invert = source.invert;
        this.smoothing = source.smoothing;
        this.buttonMap = source.buttonMap;
        this.dpi = source.dpi;
        this.delay = source.delay;
        this.repeat = source.repeat;
        this.repeatLimit = source.repeatLimit;
        this.count = source.count;
        this.interval = source.interval;
        this.offset = source.offset;
        this.flags = source.flags;
        this.mask = source.mask;
        this.cycle = source.cycle;
        this.timeout = source.timeout;
        this.threshold = source.threshold;
        this.level = source.level;
        this.hold = source.hold;
        this.scriptName = source.scriptName;
        this.curve = source.curve;
        this.fade = source.fade;
        this.radius = source.radius;
        this.lockFlag = source.lockFlag;
        this.anchor = source.anchor;
        this.macroName = source.macroName;
        this.macroTitle = source.macroTitle;
        this.bindName = source.bindName;
        // The existing steps are cleared before the source's steps are appended, so the result
        // matches the source instead of concatenating the two lists.
        this.clearSteps();
        if(source.macroSteps != null && source.macroSteps.size() > 0) {
            for(int i = 0; i < source.macroSteps.size(); ++i) {
                // Each step goes into a new MacroPoint, so editing a step in one config does not
                // alter the other. Events are handled the same way below.
                MacroPoint macroPoint = new MacroPoint();
                macroPoint.copyFrom(source.macroSteps.get(i));
                this.addStep(macroPoint);
            }
        }
        this.clearEvents();
        if(source.macroEvents != null && source.macroEvents.size() > 0) {
            for(int j = 0; j < source.macroEvents.size(); ++j) {
                KeyMappingItem macroEvent = new KeyMappingItem();
                macroEvent.copyFrom(source.macroEvents.get(j));
                this.addEvent(macroEvent);
            }
        }
        this.gain = source.gain;
        this.pace = source.pace;
        this.wait = source.wait;
        this.profileName = source.profileName;
        this.width = source.width;
        this.step = source.step;
        this.active = source.active;
        this.caption = source.caption;
        this.maxTicks = source.maxTicks;
        this.minTicks = source.minTicks;
        this.touchMode = source.touchMode;
        this.touchBounds = source.touchBounds;
        this.axisRate = source.axisRate;
        this.lastTick = source.lastTick;
        this.tickRate = source.tickRate;
        this.tickBias = source.tickBias;
        this.holdTicks = source.holdTicks;
        this.holdLimit = source.holdLimit;
        this.holdCount = source.holdCount;
        this.holdMode = source.holdMode;
        this.holdDelay = source.holdDelay;
        this.pressCount = source.pressCount;
        this.pressKeys = source.pressKeys;
        this.pressCodes = source.pressCodes;
        this.pressNames = source.pressNames;
        this.pressMode = source.pressMode;
        this.axisName = source.axisName;
        this.axisInvert = source.axisInvert;
        this.axisScale = source.axisScale;
        this.wheelRate = source.wheelRate;
        this.wheelStep = source.wheelStep;
        this.wheelMode = source.wheelMode;
        this.wheelCount = source.wheelCount;
        this.wheelName = source.wheelName;
        this.touchCount = source.touchCount;
        this.axisIndex = source.axisIndex;
        this.touchSlots = source.touchSlots;
        this.touchName = source.touchName;
        this.startX = source.startX;
        this.startY = source.startY;
        this.lastX = source.lastX;
        this.lastY = source.lastY;
        this.cursor = new Point(source.cursor);
        this.dragMode = source.dragMode;
        this.dragLimit = source.dragLimit;
        this.dragLabel = source.dragLabel;
        this.dragCount = source.dragCount;
        this.dragName = source.dragName;
        // The source's array is padded to five before it is serialized, which modifies the source
        // as a side effect. The JSON is then passed to setSlotTicks, which parses it and pads it
        // again.
        source.ensureSlotTicks();
        this.setSlotTicks(new Gson().toJson(source.slotTicks));
        this.slotFlag = source.slotFlag;
        this.slotLimit = source.slotLimit;
        // The same serialize-then-parse path is used for names, codes and labels, and each is
        // padded on both sides.
        source.ensureSlotNames();
        this.setSlotNames(new Gson().toJson(source.slotNames));
        source.ensureSlotCodes();
        this.setSlotCodes(new Gson().toJson(source.slotCodes));
        source.ensureSlotLabels();
        this.setSlotLabels(new Gson().toJson(source.slotLabels));
        this.slotMode = source.slotMode;
        this.slotCount = source.slotCount;
        this.slotIndex = source.slotIndex;
        this.slotText = source.slotText;
        this.slotRate = source.slotRate;
        this.slotBias = source.slotBias;
    }

    /**
     * Whatever fromJson returns, including null for unusable JSON, ensureSlotLabels leaves a
     * five-entry array afterwards. The other three setters follow the same pattern.
     */
    public final void setSlotLabels(String json) {
        this.slotLabels = androidx.appcompat.widget.AppHelpers.fromJson(String[].class, json);
        this.ensureSlotLabels();
    }

    public final void setSlotTicks(String json) {
        this.slotTicks = androidx.appcompat.widget.AppHelpers.fromJson(int[].class, json);
        this.ensureSlotTicks();
    }

    public final void setSlotCodes(String json) {
        this.slotCodes = androidx.appcompat.widget.AppHelpers.fromJson(int[].class, json);
        this.ensureSlotCodes();
    }

    public final void setSlotNames(String json) {
        this.slotNames = androidx.appcompat.widget.AppHelpers.fromJson(String[].class, json);
        this.ensureSlotNames();
    }

    public final int getLockFlag() {
        return this.lockFlag;
    }
    public final int getHold() {
        return this.hold;
    }
    /**
     * This returns mask, not invert.
     */
    public final int getInvert() {
        return this.mask;
    }

    public final String getScriptName() {
        return this.scriptName;
    }

    public final String getDragName() {
        return this.dragName;
    }

    public final String getPressCodes() {
        return this.pressCodes;
    }

    public final int getRepeatLimit() {
        return this.repeatLimit;
    }

    public final Point getOrigin() {
        return this.origin;
    }
    public final int getRepeat() {
        return this.repeat;
    }
    public final int getStartY() {
        return this.startY;
    }
    public final int getSlotBias() {
        return this.slotBias;
    }
    /**
     * The Point itself is stored rather than a copy, so later changes made by the caller to that
     * object show through here.
     */
    public final void setOrigin(Point origin) {
        this.origin = origin;
    }
    public final void enableMode() {
        this.state = 1;
    }
    /**
     * ensureSlotTicks must run before indexing, because slotTicks may still be null. After this
     * call all five ticks are 0.
     */
    public final void setSlotTicksCleared() {
        for(int i = 0; i < 5; ++i) {
            this.ensureSlotTicks();
            this.slotTicks[i] = 0;
        }
    }
    public final int getTimeout() {
        return this.timeout;
    }
    public final int getAxisScale() {
        return this.axisScale;
    }

    public final int getActive() {
        return this.active;
    }

    public final int getSlotIndex() {
        return this.slotIndex;
    }

    public final int getDpi() {
        return this.dpi;
    }

    public final int getSlotMode() {
        return this.slotMode;
    }

    public final String getSlotText() {
        return this.slotText;
    }

    public final int getSlotCount() {
        return this.slotCount;
    }

    /**
     * This returns the delay field.
     */
    public final int getRotationSteps() {
        return this.delay;
    }

    public final String getWheelName() {
        return this.wheelName;
    }

    public final int getPressKeys() {
        return this.pressKeys;
    }

    public final String getMode() {
        return this.mode;
    }

    public final int getWheelStep() {
        return this.wheelStep;
    }

    public final int getWheelCount() {
        return this.wheelCount;
    }

    public final int getCycle() {
        return this.cycle;
    }

    public final int getSlotFlag() {
        return this.slotFlag;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final int getPressMode() {
        return this.pressMode;
    }

    public final int getDragCount() {
        return this.dragCount;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final int getPressCount() {
        return this.pressCount;
    }

    public final Rect getTouchBounds() {
        return this.touchBounds;
    }

    public final int getPace() {
        return this.pace;
    }

    public final int getTouchSlots() {
        return this.touchSlots;
    }

    /**
     * This returns the buttonMap field.
     */
    public final int getScrollSpeed() {
        return this.buttonMap;
    }

    public final String getMacroName() {
        return this.macroName;
    }

    public final int getDragLimit() {
        return this.dragLimit;
    }

    public final int getThreshold() {
        return this.threshold;
    }

    public final int getSensitivity() {
        return this.sensitivity;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getLastY() {
        return this.lastY;
    }

    public final Point getCursor() {
        return this.cursor;
    }

    public final int getInterval() {
        return this.interval;
    }

    public final int getCount() {
        return this.count;
    }
    
    // Makes sure slotLabels holds exactly five entries, keeping existing values.
    public final void ensureSlotLabels() {
        if(this.slotLabels == null) {
            this.slotLabels = new String[5];
            Arrays.fill(this.slotLabels, "");
        }
        else if(this.slotLabels.length != 5) {
            String[] previous = this.slotLabels;
            this.slotLabels = new String[5];
            Arrays.fill(this.slotLabels, "");
            for(int i = 0; i < this.slotLabels.length && i < previous.length; ++i) {
                this.slotLabels[i] = previous[i];
            }
        }
    }
    /**
     * This follows the same five-entry rule as ensureSlotLabels, filling empty or added positions
     * with "".
     */
    public final void ensureSlotNames() {
        if(this.slotNames == null) {
            this.slotNames = new String[5];
            Arrays.fill(this.slotNames, "");
        }
        else if(this.slotNames.length != 5) {
            String[] previous = this.slotNames;
            this.slotNames = new String[5];
            Arrays.fill(this.slotNames, "");
            for(int i = 0; i < this.slotNames.length && i < previous.length; ++i) {
                this.slotNames[i] = previous[i];
            }
        }
    }
    /**
     * null becomes five zeros. For example, [4, 9] becomes [4, 9, 0, 0, 0].
     */
    public final void ensureSlotTicks() {
        if(this.slotTicks == null) {
            this.slotTicks = new int[5];
            Arrays.fill(this.slotTicks, 0);
        }
        else if(this.slotTicks.length != 5) {
            int[] previous = this.slotTicks;
            this.slotTicks = new int[5];
            Arrays.fill(this.slotTicks, 0);
            for(int i = 0; i < this.slotTicks.length && i < previous.length; ++i) {
                this.slotTicks[i] = previous[i];
            }
        }
    }
    /**
     * Unlike the tick array, missing codes are filled with -1. For example, [12] becomes [12, -1,
     * -1, -1, -1], and null becomes five -1 values.
     */
    public final void ensureSlotCodes() {
        if(this.slotCodes == null) {
            this.slotCodes = new int[5];
            Arrays.fill(this.slotCodes, -1);
        }
        else if(this.slotCodes.length != 5) {
            int[] previous = this.slotCodes;
            this.slotCodes = new int[5];
            Arrays.fill(this.slotCodes, -1);
            for(int i = 0; i < this.slotCodes.length && i < previous.length; ++i) {
                this.slotCodes[i] = previous[i];
            }
        }
    }
}
