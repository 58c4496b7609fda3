package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.detect.DetectionTest;
import app.detect.DeviceInputManager;
import app.detect.RelayConnection;
import app.shared.EffectMode;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.UsbRelayManager;
import com.ixvivel.game.util.Device;
import dongle.RelayDongle;

/** A relay dongle attached at launch: the splash hands it to the main screen, and the relay connects it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DetectionTest.WithoutActivateApp.class, shadows = RelayDongle.class)
public class UsbRelayTest {

    @Before
    public void freshRelay() {
        // the relay of an earlier test's app still holds that app's USB manager
        UsbRelayManager.instance = null;
    }

    @After
    public void forget() {
        UsbRelayManager.getInstance().disconnect();
        UsbRelayManager.instance = null;
        DeviceInputManager.instance = null;
        Device.getInstance().devices.clear();
    }

    /** The connected device that the in-app side links through the relay. */
    static Device.DeviceState relayDevice() {
        for (Device.DeviceState state : Device.getInstance().getDevicesByState(2, false)) {
            if (DeviceInputManager.getInstance().handlers.get(state.id) instanceof RelayConnection) {
                return state;
            }
        }
        return null;
    }

    @Test
    public void dongleAttachedAtLaunchConnectsThroughTheRelay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UsbDevice dongle = RelayDongle.device("Relay");
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(dongle, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("from_splash", true).putExtra("device", dongle)).setup().get();
        UsbRelayManager relay = UsbRelayManager.getInstance();
        assertSame(dongle, relay.device);

        // the system's answer to the permission request
        app.sendBroadcast(new Intent("com.ixvivel.game.device.action.REQUEST_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, dongle));
        DetectionTest.await(() -> relay.ioThread != null);
        DetectionTest.await(() -> relayDevice() != null);
        int id = relayDevice().id;
        assertTrue(DeviceInputManager.getInstance().handlers.get(id) instanceof RelayConnection);
        assertEquals("RELAY:Relay", DeviceInputManager.getInstance().handlers.get(id).getAddress());

        // what the app writes to the device goes out through the dongle
        assertTrue(InputClient.getInstance().writeDevice(id, "RELAY:Relay", EffectMode.getBytes(1), false));
        DetectionTest.await(() -> Arrays.equals(EffectMode.getBytes(1), RelayDongle.written()));
        assertNotNull(main);
    }
}
