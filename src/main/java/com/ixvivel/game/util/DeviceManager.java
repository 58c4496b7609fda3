/*
 * Holds the chosen device index as shared singleton state and turns it, through Device's
 * singleton, into an address, a config name and a config. The static helpers answer from that
 * config whether the mouse key is supported, and from the game config whether a game is in front.
 */
package com.ixvivel.game.util;

import com.ixvivel.game.device.MouseConfig;

public final class DeviceManager {
    public MouseConfig device = null;
    /**
     * Stays -1 until setDeviceIndex is called. getDeviceName, getConfigName and getConfig all pass
     * this index to Device, so the index must be set first.
     */
    public int deviceIndex = -1;
    public int profileId = -1;
    /** The macro of the mouse key that MouseMacroActivity edits. */
    public MouseConfig mouseMacro = new MouseConfig();

    public static boolean hasMouse() {
        Device.DeviceConfig config = DeviceManager.getInstance().getConfig();
        return config != null && config.isKeySupported("MOUSE");
    }

    public static DeviceManager getInstance() {
        if (null == instance) {
            instance = new DeviceManager();
        }
        return instance;
    }


    public static DeviceManager instance = null;

    public final String getDeviceName() {
        return Device.getInstance().getAddress(deviceIndex);
    }

    public final Device.DeviceConfig getConfig() {
        String configName = getConfigName();
        return Device.getInstance().getConfig(configName);
    }

    public final String getConfigName() {
        return Device.getInstance().getConfigName(deviceIndex);
    }

    public final void setDeviceIndex(int index) {
        deviceIndex = index;
    }

    /** A game is in front: the device's keys play the game rather than open the app's overlays. */
    public static boolean isGameMode() {
        return !android.text.TextUtils.isEmpty(com.ixvivel.game.floatview.GameConfig.getInstance().currentName);
    }
}
