package com.ixvivel.input.api;

import com.google.gson.annotations.SerializedName;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class WeaponConfig {
    public static class HashInfo {
        public String[] hash;
        public Rect position;
        public float mode2Factor;
    }

    public static class WeaponInfo {
        public String name, shortName, shortcut, tips, color;
        public int shot, id, assistIntensity, assistIntensityLeft, assistIntensityRight;
        public int[][] assistAdjustment, horizontalAssistAdjustment, markers;
        public int[] sight;
        public boolean muzzle, butt, grip, magazine, editable, removable, continuous, switchable, favorite, pinch = false;
        public int[][][][][] accessoryIntensity;
        public float squatFactor, voldemortFactor;
        public float[][][][] squatFactors, voldemortFactors;

        public static final int INVALID_ID = Integer.MAX_VALUE;
        public static final int USER_WEAPON_ID_START = 1000;

        public String macroData;

        /** In an intensity preset: the parts as JSON (accessory intensities, adjustments), and the parts left out. */
        public String intensity, adjustment, horizontalAdjustment;
        public boolean ignoreIntensity, ignoreAdjustment, ignoreFigure;
    }

    public static class AccessoryInfo {
        public String name, shortName;
        public int id;
        private float factor, factor2;

        /**
         * A factor2 of zero counts as unset, so factor is returned even when two factors are
         * requested.
         */
        public float getFactor(boolean two_factors) {
            return two_factors && factor2 != 0.0 ? factor2 : factor;
        }
    }

    public static class PhoneInfo {
        public String res, description;
        public int screenWidth, screenHeight;
        public int scanWidth, scanHeight;
        public int size;
        public int id;
    }

    public static class BagInfo {
        public HashInfo[] first, second;
        public HashInfo title;

        private boolean adjusted = false;
        /**
         * Negative coordinates are offsets from the right edge. Example: left -200 with right_edge
         * 2400 becomes 2200. A right still below left afterwards is shifted once more. The
         * adjusted flag prevents shifting twice; call resetAdjusted before adjusting for another
         * edge. title, first and second must be non-null.
         */
        public void adjust(int right_edge) {
            if(adjusted)
                return;
            if(title.position.left < 0)
                title.position.left += right_edge;
            if(title.position.right < 0)
                title.position.right += right_edge;
            if(title.position.right < title.position.left)
                title.position.right += right_edge;
            for(int ii = 0; ii < first.length; ++ii) {
                if(first[ii].position.left < 0)
                    first[ii].position.left += right_edge;
                if(first[ii].position.right < 0)
                    first[ii].position.right += right_edge;
                if(first[ii].position.right < first[ii].position.left)
                    first[ii].position.right += right_edge;
            }
            for(int ii = 0; ii < second.length; ++ii) {
                if(second[ii].position.left < 0)
                    second[ii].position.left += right_edge;
                if(second[ii].position.right < 0)
                    second[ii].position.right += right_edge;
                if(second[ii].position.right < second[ii].position.left)
                    second[ii].position.right += right_edge;
            }
            adjusted = true;
        }

        public boolean isAdjusted () {
            return adjusted;
        }

        public void resetAdjusted () {
            adjusted = false;
        }

        public int screenWidth, screenHeight;
        public int id;
    }

    public static class DriverInfo {
        public Point up, down, left, right, accelerate, brake, off, horn;
        public int id, screenWidth, screenHeight;

        private boolean adjusted = false;
        /**
         * Same right-edge rule as BagInfo, applied once per instance, with no reset. All eight
         * points must be non-null.
         */
        public void adjust(int right_edge) {
            if(adjusted)
                return;
            if(up.x < 0)
                up.x += right_edge;
            if(down.x < 0)
                down.x += right_edge;
            if(left.x < 0)
                left.x += right_edge;
            if(right.x < 0)
                right.x += right_edge;
            if(accelerate.x < 0)
                accelerate.x += right_edge;
            if(brake.x < 0)
                brake.x += right_edge;
            if(off.x < 0)
                off.x += right_edge;
            if(horn.x < 0)
                horn.x += right_edge;
            adjusted = true;
        }

        public boolean isAdjusted () {
            return adjusted;
        }

    }

    public int versionCode;
    public boolean locked;
    public String deviceType;
    public long expiry;
    public String boundAddress;
    public String[] detectParam;

    /**
     * Filled from "phones", with "devices" as the alternate name.
     */
    @SerializedName(value = "phones", alternate = "devices")
    public PhoneInfo[] phones;
    public WeaponInfo[] weapons;
    public AccessoryInfo[] muzzles, butts, grips, sights, sensitivities;
    public BagInfo[] bags;
    public DriverInfo[] drivers;

    public boolean horizontalAssist;
    public float smallestWidth;
    public float sightOffRatio;

    public boolean isTablet() {
        return "tablet".equals(deviceType);
    }

    /**
     * These lookups are linear scans that return the first match or null. They throw if the array
     * itself is null.
     */
    public PhoneInfo getPhoneInfo(int id) {
        for(PhoneInfo phone: phones) {
            if(phone.id == id)
                return phone;
        }
        return null;
    }

    /**
     * A few widths are remapped before matching. Results are ordered from most to least specific:
     * exact size first, then matching width with a negative height as wildcard, then entries where
     * both are negative.
     */
    public PhoneInfo[] getAllPhoneInfo(int width, int height) {
        switch(width) {
            case 1224:
                width = 1228;
                break;
            case 1128:
                width = 1176;
                break;
            case 1288:
                width = 1344;
                break;
        }
        ArrayList<PhoneInfo> phoneInfos = new ArrayList<>();
        for(PhoneInfo info: phones) {
            if(info.screenWidth == width && info.screenHeight == height)
                phoneInfos.add(info);
        }
        for(PhoneInfo info: phones) {
            if(info.screenWidth == width && info.screenHeight < 0)
                phoneInfos.add(info);
        }
        for(PhoneInfo info: phones) {
            if(info.screenWidth < 0 && info.screenHeight < 0)
                phoneInfos.add(info);
        }
        PhoneInfo[] phoneInfos1 = new PhoneInfo[phoneInfos.size()];
        phoneInfos.toArray(phoneInfos1);
        return phoneInfos1;
    }

    public WeaponInfo getWeaponInfo(int id) {
        for(WeaponInfo weapon: weapons) {
            if(weapon.id == id)
                return weapon;
        }
        return null;
    }

    /**
     * The width argument is compared with id, here and in getDriverInfo.
     */
    public BagInfo getBagInfo(int width) {
        for(BagInfo bag: bags) {
            if(bag.id == width)
                return bag;
        }
        return null;
    }

    public DriverInfo getDriverInfo(int width) {
        for(DriverInfo driver: drivers) {
            if(driver.id == width)
                return driver;
        }
        return null;
    }
}
