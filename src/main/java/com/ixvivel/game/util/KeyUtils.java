/*
 * Maps key names to what a device's config says about them: labels, colors, whether a key is
 * supported, simulated or used for navigation, and the protocol bytes the key sends. Helpers that
 * take a config treat null as the config DeviceManager resolves for its current device index. When
 * no config is found they return a neutral value: fallback color, empty label, false or an empty
 * list.
 */
package com.ixvivel.game.util;

import java.util.ArrayList;
import java.util.List;

public final class KeyUtils {
    /**
     * Returns the first protocol byte for the key on the device found by index. It returns 0 when
     * the device is unknown or its config lists no bytes for the key; getKeyBytes returns the
     * whole list instead.
     */
    public static byte getKeyByte(int deviceIndex, String key) {
        byte byteKey = 0;
        Device.DeviceState state = Device.getInstance().findDevice(deviceIndex);
        if (state != null) {
            List<Byte> list = getProtocolKeys(state.name, key);
            if (!list.isEmpty()) {
                byteKey = list.get(0);
            }
        }
        return byteKey;
    }

    public static int getColor(int fallback, Device.DeviceConfig config, String key) {
        if (config == null) {
            config = DeviceManager.getInstance().getConfig();
        }
        if (config != null && config.isKeySupported(key)) {
            return config.getColor(key, fallback);
        }
        return fallback;
    }

    public static String getKeyLabel(Device.DeviceConfig config, String key) {
        // Arrow keys and NONE get fixed labels before any config lookup, so they are labelled even
        // when no device is selected.
        if ("UP".equals(key)) return "↑";
        if ("DOWN".equals(key)) return "↓";
        if ("LEFT".equals(key)) return "←";
        if ("RIGHT".equals(key)) return "→";
        if ("NONE".equals(key)) return "NONE";
        if (config == null) {
            config = DeviceManager.getInstance().getConfig();
        }
        if (config != null && config.isKeySupported(key)) {
            return config.getLabel(key);
        }
        return "";
    }

    public static boolean isKeySupported(Device.DeviceConfig config, String key) {
        if (config == null) {
            config = DeviceManager.getInstance().getConfig();
        }
        return config != null && config.isKeySupported(key);
    }

    public static List<Byte> getProtocolKeys(String device, String key) {
        // Starts as an empty list, so an unknown device name yields an empty list rather than
        // null. When a config exists, whatever getProtocolKeyList returns is passed through.
        List<Byte> list = new ArrayList<>();
        Device.DeviceConfig config = Device.getInstance().getConfig(device);
        if (config != null) {
            list = config.getProtocolKeyList(key);
        }
        return list;
    }

    public static boolean isSimulated(String key) {
        Device.DeviceConfig config = DeviceManager.getInstance().getConfig();
        return config != null && config.isSimulated(key);
    }

    public static List<Byte> getKeyBytes(int deviceIndex, String key) {
        Device.DeviceState state = Device.getInstance().findDevice(deviceIndex);
        if (state != null) {
            return getProtocolKeys(state.name, key);
        }
        return new ArrayList<>();
    }

    public static boolean isNavigate(int deviceIndex, String key) {
        Device.DeviceConfig config = DeviceManager.getInstance().getConfig();
        return config != null && config.isNavigate(deviceIndex, key);
    }

    /** A key of a peripheral (the mouse's keys), not of the controller itself. */
    public static boolean isPeriKey(String key) {
        return key != null && key.startsWith("MOUSE");
    }
}
